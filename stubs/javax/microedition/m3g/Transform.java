/*
 * Stand-in for the JSR 184 (M3G) class of this name, which no package registry serves: a 4x4
 * matrix, row-major, used by the stand-in scene graph. Only what the game calls is here.
 */
package javax.microedition.m3g;

public class Transform {

    final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
    }

    /** Copies the matrix out in row-major order. */
    public void get(float[] matrix) {
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    /** this = this * other */
    void postMultiply(float[] other) {
        float[] r = new float[16];
        for (int row = 0; row < 4; row++)
            for (int col = 0; col < 4; col++)
                for (int k = 0; k < 4; k++)
                    r[row * 4 + col] += m[row * 4 + k] * other[k * 4 + col];
        System.arraycopy(r, 0, m, 0, 16);
    }

    /** Rotation of angle degrees about the axis; a zero axis gives no rotation. */
    static float[] rotation(float angle, float ax, float ay, float az) {
        Transform t = new Transform();
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0.0f || angle == 0.0f) return t.m;
        ax /= len; ay /= len; az /= len;
        double rad = Math.toRadians(angle);
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad), d = 1.0f - c;
        float[] r = t.m;
        r[0] = ax * ax * d + c;      r[1] = ax * ay * d - az * s; r[2] = ax * az * d + ay * s;
        r[4] = ay * ax * d + az * s; r[5] = ay * ay * d + c;      r[6] = ay * az * d - ax * s;
        r[8] = az * ax * d - ay * s; r[9] = az * ay * d + ax * s; r[10] = az * az * d + c;
        return r;
    }
}
