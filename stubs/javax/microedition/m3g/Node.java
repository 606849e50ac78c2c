/*
 * Stand-in for the JSR 184 (M3G) class of this name, which no package registry serves: a node of
 * the scene graph with a parent and a rendering switch.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {

    Node parent = null;
    private boolean renderingEnabled = true;

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }

    /**
     * The transform from this node's coordinates to the target's, which the game always gives as
     * the root; false when the target is not above this node.
     */
    public boolean getTransformTo(Node target, Transform transform) {
        Transform mine = new Transform();
        if (chain(this, target, mine) != target) return false;
        System.arraycopy(mine.m, 0, transform.m, 0, 16);
        return true;
    }

    /** Composes the transforms from node up to stop (exclusive) or the root; returns where it ended. */
    private static Node chain(Node node, Node stop, Transform result) {
        Transform local = new Transform();
        Node last = node;
        for (Node n = node; n != null && n != stop; n = n.parent) {
            n.getCompositeTransform(local);
            local.postMultiply(result.m);
            System.arraycopy(local.m, 0, result.m, 0, 16);
            last = n;
        }
        return last.parent == stop && stop != null ? stop : last;
    }
}
