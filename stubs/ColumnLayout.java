/*
 * Part of the widget toolkit replacement in stubs/: children one under the other.
 */
public class ColumnLayout extends RowLayout {
    public ColumnLayout() {
        super(1);
    }
}
