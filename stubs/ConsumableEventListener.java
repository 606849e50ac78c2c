/*
 * Part of the small replacement, in stubs/, for the widget toolkit that the script editor was
 * built on (outside code that no package registry serves). Receives a widget's commands; a
 * listener that handles one marks it with setFlag, and later listeners no longer get it.
 */
public interface ConsumableEventListener {
    void onCommand(Symbol ev);
}
