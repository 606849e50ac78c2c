/*
 * Stand-in for the JSR 184 (M3G) class of this name, which no package registry serves. It
 * extends Group here, so that a node the stand-in makes on a search passes both casts the game
 * uses. Its projection is GENERIC.
 */
package javax.microedition.m3g;

public class Camera extends Group {

    public static final int GENERIC = 48;

    public int getProjection(float[] params) {
        return GENERIC;
    }
}
