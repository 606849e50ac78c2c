/*
 * Part of the widget toolkit replacement in stubs/: the form, the screen that the toolkit's canvas
 * shows under its dialogs. Its command is shown on the soft keys; a command that no button
 * listener took goes to the form's own listeners.
 */
public class Controller extends Screen {
    ItemModel option = null;
    private boolean optionMenu = false;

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

    /** Takes a widget whose picture animates; nothing here animates. */
    public void register(Widget widget) {
    }

    public void onItemPressed(ItemModel item, Symbol event) {
        fire(new Symbol(item));
    }
}
