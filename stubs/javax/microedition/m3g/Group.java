/*
 * Stand-in for the JSR 184 (M3G) class of this name, which no package registry serves. The
 * stand-in has no geometry, so pick finds nothing. A search for a user ID that no descendant has
 * makes an empty node with that ID and attaches it here, because the game's placeholder scenes
 * hold none of the nodes it looks for.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    private final Vector children = new Vector();

    public void addChild(Node child) {
        if (child == null || child == this) throw new IllegalArgumentException();
        if (child.parent != null) throw new IllegalArgumentException("node has a parent");
        child.parent = this;
        children.addElement(child);
    }

    public void removeChild(Node child) {
        if (child != null && children.removeElement(child)) child.parent = null;
    }

    public int getReferences(Object3D[] references) {
        if (references != null)
            for (int i = 0; i < children.size(); i++) references[i] = (Object3D) children.elementAt(i);
        return children.size();
    }

    public Object3D find(int userID) {
        Object3D found = search(userID);
        if (found == null) {
            Camera empty = new Camera();
            empty.setUserID(userID);
            addChild(empty);
            found = empty;
        }
        return found;
    }

    private Object3D search(int userID) {
        if (this.userID == userID) return this;
        for (int i = 0; i < children.size(); i++) {
            Object3D child = (Object3D) children.elementAt(i);
            Object3D found = child instanceof Group ? ((Group) child).search(userID) : child.find(userID);
            if (found != null) return found;
        }
        return null;
    }

    public boolean pick(int scope, float x, float y, Camera camera, RayIntersection ri) {
        return false;
    }
}
