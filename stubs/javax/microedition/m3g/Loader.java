/*
 * Stand-in for the JSR 184 (M3G) class of this name, which no package registry serves. The game's
 * .m3g files are blank placeholders: the resource must exist, and it loads as one empty World
 * whose active camera is a default one.
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {

    public static Object3D[] load(String name) throws IOException {
        InputStream in = name == null ? null : Loader.class.getResourceAsStream(name);
        if (in == null) throw new IOException("resource not found: " + name);
        in.close();
        World world = new World();
        Camera camera = new Camera();
        world.addChild(camera);
        world.setActiveCamera(camera);
        return new Object3D[] {world};
    }
}
