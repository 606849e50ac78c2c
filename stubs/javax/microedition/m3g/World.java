/*
 * Stand-in for the JSR 184 (M3G) class of this name, which no package registry serves.
 */
package javax.microedition.m3g;

public class World extends Group {

    private Camera activeCamera = null;

    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }

    public Camera getActiveCamera() {
        return activeCamera;
    }
}
