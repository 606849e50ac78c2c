/*
 * Stand-in for the JSR 184 (M3G) class of this name, which no package registry serves:
 * translation, orientation and scale, composed as T * R * S.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    private final float[] translation = new float[3];
    private float[] orientation = new Transform().m;
    private final float[] scale = {1.0f, 1.0f, 1.0f};

    /**
     * A zero axis with a nonzero angle gives no rotation here; M3G throws
     * IllegalArgumentException.
     */
    public void setOrientation(float angle, float ax, float ay, float az) {
        orientation = Transform.rotation(angle, ax, ay, az);
    }

    /** orientation = rotation * orientation */
    public void preRotate(float angle, float ax, float ay, float az) {
        Transform t = new Transform();
        System.arraycopy(Transform.rotation(angle, ax, ay, az), 0, t.m, 0, 16);
        t.postMultiply(orientation);
        orientation = t.m;
    }

    public void translate(float tx, float ty, float tz) {
        translation[0] += tx;
        translation[1] += ty;
        translation[2] += tz;
    }

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void getTranslation(float[] xyz) {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void setScale(float sx, float sy, float sz) {
        scale[0] = sx;
        scale[1] = sy;
        scale[2] = sz;
    }

    /**
     * This stub lacks M3G's general matrix M, so the result is T R S, not T R S M.
     */
    public void getCompositeTransform(Transform transform) {
        transform.setIdentity();
        transform.m[3] = translation[0];
        transform.m[7] = translation[1];
        transform.m[11] = translation[2];
        transform.postMultiply(orientation);
        float[] s = new Transform().m;
        s[0] = scale[0];
        s[5] = scale[1];
        s[10] = scale[2];
        transform.postMultiply(s);
    }
}
