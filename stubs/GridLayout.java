/*
 * Part of the widget toolkit replacement in stubs/: equal cells, columns to a row.
 */
public class GridLayout extends RowLayout {
    public GridLayout(int rows, int columns) {
        super(columns);
        equalRows = true;
    }
}
