/*
 * Stand-in for the JSR 184 (M3G) renderer, which no package registry serves: rendering fills the
 * viewport of the bound lcdui Graphics with one colour.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

    private static Graphics3D instance = null;
    private Graphics target = null;
    private int x, y, width, height;

    public static Graphics3D getInstance() {
        if (instance == null) instance = new Graphics3D();
        return instance;
    }

    public void bindTarget(Object target) {
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void render(World world) {
        target.setColor(0x203850);
        target.fillRect(x, y, width, height);
    }
}
