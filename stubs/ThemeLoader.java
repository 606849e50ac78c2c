/*
 * Part of the widget toolkit replacement in stubs/: reads a theme file. The file is plain text:
 * a line "[name]" starts a theme, then lines "colour=RRGGBB" (hex) set its colours.
 */
import java.io.IOException;
import java.io.InputStream;

public class ThemeLoader {
    private final String text;

    private ThemeLoader(String text) {
        this.text = text;
    }

    public static ThemeLoader open(String path) throws IOException {
        InputStream in = ThemeLoader.class.getResourceAsStream(path);
        if (in == null) throw new IOException("theme not found: " + path);
        StringBuffer text = new StringBuffer();
        for (int c = in.read(); c != -1; c = in.read()) text.append((char) c);
        in.close();
        return new ThemeLoader(text.toString());
    }

    /** The theme of that name; colours it does not set keep their defaults. */
    public Style read(String name) throws IOException {
        Style style = new Style();
        boolean inTheme = false;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) end = text.length();
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.startsWith("[")) {
                inTheme = line.equals("[" + name + "]");
            } else if (inTheme && line.indexOf('=') > 0) {
                int eq = line.indexOf('=');
                style.set(line.substring(0, eq).trim(), Integer.parseInt(line.substring(eq + 1).trim(), 16));
            }
        }
        return style;
    }
}
