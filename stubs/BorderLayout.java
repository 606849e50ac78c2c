/*
 * Part of the widget toolkit replacement in stubs/: only the "Center" slot is used here, and it
 * takes the whole panel.
 */
public class BorderLayout extends RowLayout {
    public BorderLayout() {
        super(1);
    }
}
