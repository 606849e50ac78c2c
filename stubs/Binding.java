/*
 * Part of the widget toolkit replacement in stubs/: a width and a height.
 */
public class Binding {
    public int width;
    public int height;

    public Binding() {
    }

    public Binding(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String toString() {
        return width + "x" + height;
    }
}
