/*
 * Part of the widget toolkit replacement in stubs/: what the widgets draw on, over an lcdui
 * Graphics.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Graphics2 {
    public final Graphics g;

    public Graphics2(Graphics g) {
        this.g = g;
    }

    public void drawNode(Node2 node, int x, int y) {
        g.drawRGB(node.getPixels(), 0, node.getWidth(), x, y, node.getWidth(), node.getHeight(), true);
    }

    public void setColor(int color) {
        g.setColor(color);
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    /** Text with its top left corner at x, y. */
    public void drawString(String s, int x, int y, Font font) {
        g.setFont(font);
        g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
    }
}
