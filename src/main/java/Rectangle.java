/**
 * Integer rectangle given by a top-left corner (posX, posY) and a Binding holding width and
 * height, with containment and overlap tests. The instance methods take right and bottom as
 * position plus size and compare with inclusive bounds, and rectContainsRect and areDisjoint run
 * the same tests on plain coordinates.
 */
public final class Rectangle
{
    public int posX;
    public int posY;
    public Binding size;

    public Rectangle()
    {
        // posX and posY start at 0 and the size is whatever a new Binding() holds.
        size = new Binding();
    }

    public Rectangle(int x, int y, Binding sizeBind)
    {
        posX = x;
        posY = y;
        // Keeps the given Binding object itself, so changes made through sizeBind also change this
        // rectangle.
        size = sizeBind;
    }

    public Rectangle(Rectangle rect)
    {
        // Builds a new Binding from the other rectangle's width and height, so the copy does not
        // share its size object.
        this(rect.posX, rect.posY, rect.size.width, rect.size.height);
    }

    public Rectangle(int x, int y, int width, int height)
    {
        posX = x;
        posY = y;
        size = new Binding(width, height);
    }

    public final String toString()
    {
        return (new StringBuffer()).append("x = ").append(posX).append(" y = ").append(posY).append(" size = ").append(size).toString();
    }

    public final boolean containsRect(int x2, int y2, int x2w, int y2h)
    {
        int x1 = posX;
        int y1 = posY;
        int x1w = posX + size.width;
        int y1h = posY + size.height;
        int x1r = x1w;
        int y1r = y1h;
        int x1l = x1;
        int y1t = y1;
        // Edges count as inside: (0, 0, 10, 10) contains (2, 2, 8, 8) because 0 + 10 >= 2 + 8.
        return x1l <= x2 && y1t <= y2 && x1r >= x2 + x2w && y1r >= y2 + y2h;
    }

    public static boolean rectContainsRect(int x1, int y1, int x1w, int y1h, int x2, int y2, int x2w, int y2h)
    {
        int x1l = x1;
        int y1t = y1;
        int x1r = x1 + x1w;
        int y1r = y1 + y1h;
        return x1l <= x2 && y1t <= y2 && x1r >= x2 + x2w && y1r >= y2 + y2h;
    }

    public final boolean containsPoint(int x, int y)
    {
        int rectLeft = posX;
        int rectTop = posY;
        int rectRight = posX + size.width;
        int rectBottom = posY + size.height;
        int xMin = rectRight;
        int yMin = rectBottom;
        int xTest = rectLeft;
        int yTest = rectTop;
        // Bounds are inclusive on all four sides, so for (0, 0, 10, 10) the point (10, 10) counts
        // as inside.
        return xTest <= x && yTest <= y && xMin >= x && yMin >= y;
    }

    public final boolean isDisjoint(int x2, int y2, int x2w, int y2h)
    {
        int x1w = size.width;
        int y1h = size.height;
        return areDisjoint(posX, posY, x1w, y1h, x2, y2, x2w, y2h);
    }

    // true only when both sizes are positive and the two rectangles overlap
    public static boolean areDisjoint(int x1, int y1, int x1w, int y1h, int x2, int y2, int x2w, int y2h)
    {
        // A zero or negative width or height on either rectangle gives false.
        if (x2w > 0 && y2h > 0 && x1w > 0 && y1h > 0)
        {
            int x2r = x2w + x2;
            int y2b = y2h + y2;
            int x1r = x1w + x1;
            int y1b = y1h + y1;
            // the lower bound checks also catch edges that overflowed
            if (x2r >= x2 && x2r <= x1 || y2b >= y2 && y2b <= y1 || x1r >= x1 && x1r <= x2 || y1b >= y1 && y1b <= y2)
                return false;
            // Rectangles that only touch give false: for (0, 0, 10, 10) and (10, 0, 5, 5), x1r =
            // 10 is not above x2 = 10.
            return true;
        } else
        {
            return false;
        }
    }
}
