/*
 * Part of the widget toolkit replacement in stubs/: makes images from the PNG resources in a
 * folder.
 */
import javax.microedition.lcdui.Image;

public class ImageSource {
    private final String folder;

    public ImageSource(String folder) {
        this.folder = folder;
    }

    /** The image folder/name.png, or null when there is none. */
    public Node2 createNode(String name) {
        try {
            Image image = Image.createImage(folder + "/" + name + ".png");
            int[] pixels = new int[image.getWidth() * image.getHeight()];
            image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            return new Node2(pixels, image.getWidth(), image.getHeight());
        } catch (Exception e) {
            return null;
        }
    }
}
