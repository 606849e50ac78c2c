/*
 * Part of the widget toolkit replacement in stubs/: an image held as ARGB pixels, so that it can
 * be cut, scaled and tinted without a display. Nothing here makes an animated image.
 */
public class Node2 {
    private final int[] pixels;
    private final int width;
    private final int height;

    public Node2(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The ARGB pixels, row by row. */
    public int[] getPixels() {
        return pixels;
    }

    /** The area as a new image; copy false shares nothing either, as the pixels are copied anyway. */
    public Node2 subImage(int x, int y, int w, int h, boolean copy) {
        int[] out = new int[w * h];
        for (int row = 0; row < h; row++) System.arraycopy(pixels, (y + row) * width + x, out, row * w, w);
        return new Node2(out, w, h);
    }

    public Node2 scaled(int w, int h) {
        if (w == width && h == height) return this;
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) out[y * w + x] = pixels[(y * height / h) * width + x * width / w];
        return new Node2(out, w, h);
    }

    /** Scales every pixel's own alpha by alpha / 255. */
    public Node2 withAlpha(byte alpha) {
        int a = alpha & 0xff;
        int[] out = pixels.clone();
        for (int i = 0; i < out.length; i++) out[i] = ((((out[i] >>> 24) * a) / 255) << 24) | (out[i] & 0xffffff);
        return new Node2(out, width, height);
    }

    /** Paints every visible pixel in the colour, keeping its alpha. */
    public Node2 withColor(int color) {
        int[] out = pixels.clone();
        for (int i = 0; i < out.length; i++) out[i] = (out[i] & 0xff000000) | (color & 0xffffff);
        return new Node2(out, width, height);
    }

    public boolean isAnimated() {
        return false;
    }

    /** Moves to the next frame; true when the picture changed, which a still image never does. */
    public boolean animate() {
        return false;
    }

    public void advance() {
    }

    public void restart() {
    }
}
