/*
 * Part of the widget toolkit replacement in stubs/: a command as a button or a soft key shows it.
 * It does not handle its own command, so the command goes on to the form.
 */
public class ItemModel implements ConsumableEventListener {
    public String label;
    public Node2 target;
    public int flags;
    public Node2 leftTarget;
    public Node2 rightTarget;
    public Node2 defaultTarget;

    public ItemModel(String label) {
        this.label = label;
    }

    public void onCommand(Symbol ev) {
    }
}
