import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing, text and key helpers shared by the screens.
 */
public final class GfxUtil
{
    /**
     * Longest line, in characters, that wrapText makes.
     */
    public static final int LINE_CHARS = 24;

    /**
     * The game action of an arrow or fire key (UP to FIRE), whatever code the handset gives it;
     * number keys and all other keys keep their own code.
     */
    public static int menuKey(Canvas canvas, int keyCode)
    {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) return keyCode;
        final int action = canvas.getGameAction(keyCode);
        return action != 0 && action <= Canvas.FIRE ? action : keyCode;
    }

    /**
     * A bar along the bottom of the screen, filled to percent (0 to 100).
     */
    public static void drawProgressBar(Graphics g, int width, int height, int percent)
    {
        final int barWidth = width * 3 / 4;
        final int x = (width - barWidth) / 2;
        final int y = height - 20;
        g.setColor(0x000000);
        g.drawRect(x, y, barWidth, 8);
        g.setColor(0xcc0000);
        g.fillRect(x + 1, y + 1, (barWidth - 1) * Math.min(percent, 100) / 100, 7);
    }

    /**
     * The load screen's progress: a band across the bottom that brightens from black to red as
     * percent grows.
     */
    public static void drawFade(Graphics g, int width, int height, int percent)
    {
        final int p = Math.max(0, Math.min(percent, 100));
        g.setColor((0xff * p / 100) << 16);
        g.fillRect(0, height - 6, width * p / 100, 6);
    }

    /**
     * Nearest-neighbour scaling to width x height, keeping alpha.
     */
    public static Image scaleImage(Image source, int width, int height)
    {
        final int sw = source.getWidth();
        final int sh = source.getHeight();
        final int[] in = new int[sw * sh];
        source.getRGB(in, 0, sw, 0, 0, sw, sh);
        final int[] out = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                out[y * width + x] = in[(y * sh / height) * sw + x * sw / width];
        return Image.createRGBImage(out, width, height, true);
    }

    /**
     * Splits text into lines of at most LINE_CHARS characters, breaking at spaces where it can
     * and always at '\n'. Null gives one empty line.
     */
    public static String[] wrapText(String text)
    {
        final Vector lines = new Vector();
        String rest = text == null ? "" : text;
        do
        {
            final int newline = rest.indexOf('\n');
            String line = newline >= 0 ? rest.substring(0, newline) : rest;
            rest = newline >= 0 ? rest.substring(newline + 1) : null;
            while (line.length() > LINE_CHARS)
            {
                int cut = line.lastIndexOf(' ', LINE_CHARS);
                if (cut <= 0) cut = LINE_CHARS;
                lines.addElement(line.substring(0, cut).trim());
                line = line.substring(cut).trim();
            }
            lines.addElement(line);
        }
        while (rest != null);
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Text read with a one-byte charset keeps each UTF-8 byte as its own character; this joins
     * such byte runs back into their characters. Text that holds no such run is returned as it is.
     */
    public static String decode(String text)
    {
        if (text == null) return "";
        final StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            final char c = text.charAt(i);
            final int extra = c >= 0xc2 && c <= 0xdf ? 1 : c >= 0xe0 && c <= 0xef ? 2 : c >= 0xf0 && c <= 0xf4 ? 3 : 0;
            int code = extra == 1 ? c & 0x1f : extra == 2 ? c & 0x0f : c & 0x07;
            int j = 1;
            while (j <= extra && i + j < text.length() && (text.charAt(i + j) & 0xffc0) == 0x80)
            {
                code = (code << 6) | (text.charAt(i + j) & 0x3f);
                j++;
            }
            if (extra == 0 || j <= extra)
            {
                out.append(c);
            }
            else
            {
                if (code >= 0x10000)
                {
                    out.append((char) (0xd800 + ((code - 0x10000) >> 10)));
                    out.append((char) (0xdc00 + ((code - 0x10000) & 0x3ff)));
                }
                else out.append((char) code);
                i += extra;
            }
        }
        return out.toString();
    }
}
