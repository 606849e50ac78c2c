/*
 * Stand-in for the JSR 184 (M3G) class of this name, which no package registry serves.
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {

    private int blending = 0;

    public void setBlending(int mode) {
        blending = mode;
    }
}
