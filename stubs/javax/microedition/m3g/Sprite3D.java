/*
 * Stand-in for the JSR 184 (M3G) class of this name, which no package registry serves: a node
 * holding its image and appearance.
 */
package javax.microedition.m3g;

public class Sprite3D extends Node {

    private final boolean scaled;
    private Image2D image;
    private final Appearance appearance;

    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
        this.scaled = scaled;
        this.image = image;
        this.appearance = appearance;
    }

    public Appearance getAppearance() {
        return appearance;
    }

    public void setImage(Image2D image) {
        this.image = image;
    }
}
