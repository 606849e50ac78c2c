/*
 * Part of the widget toolkit replacement in stubs/: the side of a widget that EventDispatcher
 * reports shown or hidden and sends messages to. Widget implements it.
 */
public interface Alert {
    boolean isShown();

    void onMessage(String message, MessageData data);
}
