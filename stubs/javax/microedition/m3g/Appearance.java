/*
 * Stand-in for the JSR 184 (M3G) class of this name, which no package registry serves.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D {

    private CompositingMode compositingMode = null;
    private int layer = 0;

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }
}
