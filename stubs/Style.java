/*
 * Part of the widget toolkit replacement in stubs/: the colours the widgets are drawn in, read by
 * ThemeLoader.
 */
public class Style implements MessageData {
    public int background = 0x000000;
    public int foreground = 0xffffff;
    public int button = 0x404040;
    public int focused = 0x7f0000;
    public int pressed = 0xff0000;

    /** Sets a colour by its name in the theme file; unknown names are ignored. */
    public void set(String name, int value) {
        if (name.equals("background")) background = value;
        else if (name.equals("foreground")) foreground = value;
        else if (name.equals("button")) button = value;
        else if (name.equals("focused")) focused = value;
        else if (name.equals("pressed")) pressed = value;
    }
}
