/*
 * Part of the widget toolkit replacement in stubs/: places children left to right, columns to a
 * row, each row as high as its highest child; the last row takes the height that is left.
 */
public class RowLayout {
    final int columns;
    boolean equalRows = false;

    public RowLayout(int columns) {
        this.columns = Math.max(1, columns);
    }

    void layout(Panel p) {
        int n = p.children.size();
        int rows = (n + columns - 1) / columns;
        int cell = (p.width - 2 * p.padX) / (n == 1 ? 1 : columns);
        int top = p.y + p.padY;
        int bottom = p.y + p.height - p.padY;
        int y = top;
        for (int r = 0; r < rows; r++) {
            int h = equalRows ? (bottom - top) / rows : r == rows - 1 ? bottom - y : rowHeight(p, r);
            for (int c = 0; c < columns && r * columns + c < n; c++)
                ((Widget) p.children.elementAt(r * columns + c)).setBounds(p.x + p.padX + c * cell, y, cell, h);
            y += h;
        }
    }

    private int rowHeight(Panel p, int row) {
        int h = 0;
        for (int i = row * columns; i < Math.min(p.children.size(), (row + 1) * columns); i++)
            h = Math.max(h, ((Widget) p.children.elementAt(i)).getBinding().height);
        return h;
    }

    Binding preferred(Panel p) {
        Binding size = new Binding(0, 2 * p.padY);
        for (int r = 0; r * columns < p.children.size(); r++) {
            int w = 0;
            for (int i = r * columns; i < Math.min(p.children.size(), (r + 1) * columns); i++)
                w += ((Widget) p.children.elementAt(i)).getBinding().width;
            size.width = Math.max(size.width, w + 2 * p.padX);
            size.height += rowHeight(p, r);
        }
        return size;
    }
}
