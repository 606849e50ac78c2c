/*
 * Draws a level briefing or other text screen over the menu background and returns to the host
 * menu on a key press. paint gets its text from getText, which subclasses may override, wraps it
 * with GfxUtil.wrapText, and stamps a cached translucent bar behind it and behind the soft-key
 * labels. setStartScript must be called before painting for a level to be shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The briefing of the chosen level: its number, the map's name and its story in the saved
 * language, over the menu background. A soft key, fire or 5 returns to the menu.
 */
public class OptionsScreen extends Canvas
{
    private MIDlet midlet = null;
    private MenuCanvas2 host = null;
    private int startScript = -1;
    private Image barImage = null;
    private int margin = 5;

    public OptionsScreen(MIDlet midlet, MenuCanvas2 host, int maxItems)
    {
        this.midlet = midlet;
        this.host = host;
        setFullScreenMode(true);
    }

    public final void setStartScript(int startScript)
    {
        this.startScript = startScript;
    }

    /**
     * The text shown in the language; no story before a level is chosen.
     */
    protected String getText(int language)
    {
        // With no level set, the empty text still wraps to one empty line, so the top band stays
        // margin-tall.
        if (startScript < 0) return "";
        final MapRecord map = new MapRecord();
        // The shown level number is one-based: startScript 0 gives the LEVEL word followed by "1".
        // Map name and label are added only when load succeeds.
        String text = Texts.LEVEL[language] + (startScript + 1);
        if (map.load(startScript)) text += "\n" + map.name + "\n\n" + map.getLabel(language);
        return text;
    }

    public final void paint(Graphics g)
    {
        int language = SaveData.getLanguage();
        // This is the same fallback to language 1 that startApp uses for an out-of-range saved
        // value.
        if (language < 0 || language >= 7) language = 1;
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        final Image background = host.getBackgroundImage();
        if (background != null)
            g.drawImage(background, (getWidth() - background.getWidth()) / 2, (getHeight() - background.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

        if (barImage == null)
        {
            // One half-transparent red row, stamped line by line, as on the other menu screens.
            final int width = (getWidth() > getHeight()) ? getWidth() : getHeight();
            final int[] buffer = new int[width];
            for (int i = 0; i < width; i++) buffer[i] = 0x7FFF0000;
            barImage = Image.createRGBImage(buffer, width, 1, true);
        }
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        final int fontHeight = font.getHeight();
        final String[] lines = GfxUtil.wrapText(getText(language));
        // For example, 3 lines with fontHeight 12 and margin 5 stamp 46 rows, from y=5 to y=50.
        for (int i = 0; i < (lines.length * fontHeight) + 2 * margin; i++)
            g.drawImage(barImage, 0, margin + i, Graphics.LEFT | Graphics.TOP);
        // The band starts fontHeight plus twice the margin above the bottom and runs 3 font
        // heights, so rows past the screen edge are clipped.
        for (int i = 0; i < 3 * fontHeight; i++)
            g.drawImage(barImage, 0, getHeight() - fontHeight - 2 * margin + i, Graphics.LEFT | Graphics.TOP);

        g.setColor(0xFFFFFF);
        g.setFont(font);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], margin, 2 * margin + i * fontHeight, Graphics.LEFT | Graphics.TOP);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString(Texts.ACCEPT[language], margin, getHeight() - margin, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(Texts.BACK[language], getWidth() - margin, getHeight() - margin, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public final void keyPressed(int keyCode)
    {
        // Any other key leaves this screen showing.
        if (keyCode == -6 || keyCode == -7 || keyCode == -21 || keyCode == -22 || keyCode == KEY_NUM5 || getGameAction(keyCode) == FIRE)
            Display.getDisplay(midlet).setCurrent(host);
    }
}
