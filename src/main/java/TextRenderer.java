/*
 * Wraps a font handle and answers text-metric queries by passing that handle to the fonts object
 * of the EventQueue singleton. The face/style/size path builds a handle through fonts.createFont,
 * while fromStream and fromDefault take handles from NativeBridge. A static Hashtable maps string
 * keys to renderers stored by createAndRegister and read back by lookup.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class TextRenderer
{
    public Object handle;
    
    /**
     * Built with a null handle, so metric calls on it pass null through to the fonts object.
     */
    private static TextRenderer defaultInstance = new TextRenderer(null);
    /**
     * Key-to-renderer map filled only by createAndRegister; Hashtable rejects null keys and
     * values.
     */
    private static Hashtable registry = new Hashtable();
    private static boolean enabled = true;
    
    public TextRenderer() {
	}
    
    public TextRenderer(int face, int style, int size) {
		this.handle = EventQueue.getInstance().fonts.createFont(face, style, size);
	}
	
	public TextRenderer(Object naeHandle) {
		this.handle = naeHandle;
	}
	
	public static TextRenderer lookup(final String key) {
        return (TextRenderer) registry.get(key);
    }
    
    public static boolean isSupported() {
        return NativeBridge.isSupported();
    }
    
    public static boolean isAvailable() {
        return NativeBridge.isAvailable();
    }
    
    public static TextRenderer fromStream(final InputStream inputStream) throws IOException {
        return new TextRenderer(NativeBridge.createStreamHandle());
    }
    
    public static TextRenderer fromDefault(final String s) {
        final Object handle;
        // When there is no native default handle, null is returned instead of a renderer with an
        // empty handle.
        if ((handle = NativeBridge.createDefaultHandle()) == null) {
            return null;
        }
        return new TextRenderer(handle);
    }
    
    public void writeByte(final byte b) {
    }
    
    public static TextRenderer createAndRegister(final String key, final Node2 node2, final int[] array, final int[] array2, final String s) {
        final TextRenderer create = create(node2, array, array2, s);
        // A second registration under the same key replaces the earlier renderer.
        registry.put(key, create);
        return create;
    }
    
    public static TextRenderer create(final Node2 node2, final int[] array, final int[] array2, final String s) {
        return new NativeTextRenderer(node2, array, array2, s);
    }
    
    public static TextRenderer createFrom(final int face, final int style, final int size) {
        return new TextRenderer(face, style, size);
    }
    
    public int measure(final char[] array, final int n, final int n2) {
        return EventQueue.getInstance().fonts.measureChars(this.handle, array, n, n2);
    }
    
    public int measureSubstring(final String s, final int start, final int length) {
        // Measures length chars from start: for example, start 2 and length 3 measure indices 2 to
        // 4, and bounds outside the string throw from substring.
        return EventQueue.getInstance().fonts.measureString(this.handle, s.substring(start, start + length));
    }
    
    public int measureString(final String s) {
        // Null or empty text gives width 0 without calling the fonts object.
        if (s == null || s.length() == 0) {
            return 0;
        }
        return EventQueue.getInstance().fonts.measureString(this.handle, s);
    }
    
    public int measureChar(final char c) {
        return EventQueue.getInstance().fonts.measureChar(this.handle, c);
    }
    
    public int getHeight() {
        return EventQueue.getInstance().fonts.getHeight(this.handle);
    }
    
    public static TextRenderer getDefault() {
        return TextRenderer.defaultInstance;
    }
    
    public void draw(final Graphics2 graphics2, final char[] array, final int n, final int n2, final int n3, final int n4) {
    }
    
    public int getAscent() {
        return EventQueue.getInstance().fonts.getAscent(this.handle);
    }
    
    public int getDescent() {
        return EventQueue.getInstance().fonts.getDescent(this.handle);
    }
    
    public int getAdvance() {
        return EventQueue.getInstance().fonts.getAdvance(this.handle);
    }
    
    public static boolean isEnabled() {
        return TextRenderer.enabled;
    }
    
    public boolean equals(final Object o) {
        // Requires the exact same class, so a NativeTextRenderer never equals a plain
        // TextRenderer.
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }
        final TextRenderer textRenderer = (TextRenderer)o;
        // Equality rests on metrics, not handles: renderers whose ascent, descent and advance all
        // match count as equal.
        return textRenderer.getAscent() == this.getAscent() && textRenderer.getDescent() == this.getDescent() && textRenderer.getAdvance() == this.getAdvance();
    }
}
