/*
 * Part of the widget toolkit replacement in stubs/: a bitmap font. The image holds the glyphs
 * side by side; glyph i of chars starts at offsets[i] and is widths[i] wide.
 */
public class NativeTextRenderer extends TextRenderer {
    private final Node2 glyphs;
    private final int[] offsets;
    private final int[] widths;
    private final String chars;

    public NativeTextRenderer(Node2 glyphs, int[] offsets, int[] widths, String chars) {
        this.glyphs = glyphs;
        this.offsets = offsets;
        this.widths = widths;
        this.chars = chars;
    }

    /** Width of one character; a character the font lacks has none. */
    public int measureChar(char c) {
        int i = chars.indexOf(c);
        return i < 0 ? 0 : widths[i];
    }

    public int measure(char[] text, int offset, int length) {
        int width = 0;
        for (int i = offset; i < offset + length; i++) width += measureChar(text[i]);
        return width;
    }

    public int measureString(String s) {
        return s == null ? 0 : measure(s.toCharArray(), 0, s.length());
    }

    public int measureSubstring(String s, int start, int length) {
        return measure(s.toCharArray(), start, length);
    }

    public int getHeight() {
        return glyphs.getHeight();
    }

    public int getAscent() {
        return glyphs.getHeight();
    }

    public int getDescent() {
        return 0;
    }

    public int getAdvance() {
        int max = 0;
        for (int i = 0; i < widths.length; i++) max = Math.max(max, widths[i]);
        return max;
    }

    public void draw(Graphics2 g, char[] text, int offset, int length, int x, int y) {
        for (int i = offset; i < offset + length; i++) {
            int glyph = chars.indexOf(text[i]);
            if (glyph < 0) continue;
            if (widths[glyph] > 0) g.drawNode(glyphs.subImage(offsets[glyph], 0, widths[glyph], glyphs.getHeight(), false), x, y);
            x += widths[glyph];
        }
    }
}
