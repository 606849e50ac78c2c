/*
 * Part of the widget toolkit replacement in stubs/: the form, the screen that the toolkit's canvas
 * shows under its dialogs. Its command is shown on the soft keys; a command that no button
 * listener took goes to the form's own listeners.
 */
import java.util.Vector;

public class Controller extends Screen {
    ItemModel option = null;
    private boolean optionMenu = false;
    private final Vector animated = new Vector();

    public Controller(String title) {
        setText(title);
    }

    public void setOption(boolean optionMenu) {
        this.optionMenu = optionMenu;
    }

    /** The command shown on the soft keys. */
    public void setOption(ItemModel item) {
        option = item;
        repaint();
    }

    /** Keeps a widget whose picture animates. */
    public void register(Widget widget) {
        if (!animated.contains(widget)) animated.addElement(widget);
    }

    public void onItemPressed(ItemModel item, Symbol event) {
        fire(new Symbol(item));
    }
}
