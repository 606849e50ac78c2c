/*
 * Stand-in for the JSR 184 (M3G) class of this name, which no package registry serves. It keeps
 * a user ID; animation does nothing, since the stand-in has no animation tracks.
 */
package javax.microedition.m3g;

public abstract class Object3D {

    int userID = 0;

    public void setUserID(int userID) {
        this.userID = userID;
    }

    /** This object when it has the ID, else null; a Group also searches its descendants. */
    public Object3D find(int userID) {
        return this.userID == userID ? this : null;
    }

    /** Number of objects this one refers to; fills the array when it is not null. */
    public int getReferences(Object3D[] references) {
        return 0;
    }

    public int animate(int time) {
        return 0;
    }
}
