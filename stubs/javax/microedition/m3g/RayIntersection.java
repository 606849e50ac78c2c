/*
 * Stand-in for the JSR 184 (M3G) class of this name, which no package registry serves. Picking in
 * the stand-in never hits, so the ray stays empty.
 */
package javax.microedition.m3g;

public class RayIntersection {

    private final float[] ray = new float[6];
    private float distance = 0.0f;

    public void getRay(float[] result) {
        System.arraycopy(ray, 0, result, 0, 6);
    }

    public float getDistance() {
        return distance;
    }
}
