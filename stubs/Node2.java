/*
 * Part of the widget toolkit replacement in stubs/: an image held as ARGB pixels, so that it can
 * be cut, scaled and tinted without a display. An animated image is a strip of equal frames.
 */
public class Node2 {
    private final int[] pixels;
    private final int width;
    private final int height;
    private final int frames;
    private int frame = 0;

    public Node2(int[] pixels, int width, int height) {
        this(pixels, width, height, 1);
    }

    /** An animation: frames equal frames side by side in a width x height strip. */
    public Node2(int[] pixels, int width, int height, int frames) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.frames = Math.max(1, frames);
    }

    public int getWidth() {
        return width / frames;
    }

    public int getHeight() {
        return height;
    }

    /** The ARGB pixels of the current frame, row by row. */
    public int[] getPixels() {
        if (frames == 1) return pixels;
        int w = getWidth();
        int[] out = new int[w * height];
        for (int y = 0; y < height; y++) System.arraycopy(pixels, y * width + frame * w, out, y * w, w);
        return out;
    }

    /** The area as a new image; copy false shares nothing either, as the pixels are copied anyway. */
    public Node2 subImage(int x, int y, int w, int h, boolean copy) {
        int[] source = getPixels();
        int[] out = new int[w * h];
        for (int row = 0; row < h; row++) System.arraycopy(source, (y + row) * getWidth() + x, out, row * w, w);
        return new Node2(out, w, h);
    }

    public Node2 scaled(int w, int h) {
        if (w == getWidth() && h == height) return this;
        int[] source = getPixels();
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) out[y * w + x] = source[(y * height / h) * getWidth() + x * getWidth() / w];
        return new Node2(out, w, h);
    }

    /** Scales every pixel's own alpha by alpha / 255. */
    public Node2 withAlpha(byte alpha) {
        int a = alpha & 0xff;
        int[] out = getPixels().clone();
        for (int i = 0; i < out.length; i++) out[i] = ((((out[i] >>> 24) * a) / 255) << 24) | (out[i] & 0xffffff);
        return new Node2(out, getWidth(), height);
    }

    /** Paints every visible pixel in the colour, keeping its alpha. */
    public Node2 withColor(int color) {
        int[] out = getPixels().clone();
        for (int i = 0; i < out.length; i++) out[i] = (out[i] & 0xff000000) | (color & 0xffffff);
        return new Node2(out, getWidth(), height);
    }

    public boolean isAnimated() {
        return frames > 1;
    }

    /** Moves to the next frame; true when the picture changed. */
    public boolean animate() {
        if (!isAnimated()) return false;
        advance();
        return true;
    }

    public void advance() {
        frame = (frame + 1) % frames;
    }

    public void restart() {
        frame = 0;
    }
}
