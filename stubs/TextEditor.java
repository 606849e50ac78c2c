/*
 * Part of the widget toolkit replacement in stubs/: shows a text, wrapped to its width; fire
 * opens the phone's own TextBox to edit it, and Ok there takes the new text and its caret.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextEditor extends Widget implements CommandListener {
    public int alignment = 0;
    public boolean wrapText = false;
    public boolean modal = false;
    public String text = "";
    private final int rows;
    private final int cols;
    private int inputMode = 0;
    private int caret = 0;
    private TextBox box = null;

    public TextEditor(int rows, int cols) {
        super("");
        this.rows = rows;
        this.cols = cols;
        focusable = true;
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    /** The caret goes to the end of the new text. */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        caret = this.text.length();
        repaint();
    }

    public int caretIndex() {
        return caret;
    }

    public void keyPressed(int keyCode) {
        EventQueue queue = EventQueue.getInstance();
        if (queue.getGameAction(keyCode) != Canvas.FIRE) return;
        box = new TextBox(getScreen() == null ? "" : getScreen().getText(), text, Math.max(4096, text.length()), TextField.ANY);
        box.addCommand(new Command("Ok", Command.OK, 1));
        box.addCommand(new Command("Cancel", Command.CANCEL, 2));
        box.setCommandListener(this);
        Display.getDisplay(queue.midlet).setCurrent(box);
    }

    public void commandAction(Command command, Displayable displayable) {
        EventQueue queue = EventQueue.getInstance();
        if (command.getCommandType() == Command.OK) {
            int position = box.getCaretPosition();
            setText(box.getString());
            caret = position;
            fire(new Symbol(this));
        }
        Display.getDisplay(queue.midlet).setCurrent(queue.canvas);
    }

    public Binding getBinding() {
        Font font = font();
        return new Binding(cols * font.charWidth('m'), rows * font.getHeight());
    }

    public void paint(Graphics2 g) {
        Style style = EventBus.getInstance().style;
        Font font = font();
        g.setColor(EventQueue.getInstance().isFocused(this) ? style.focused : style.button);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(style.foreground);
        Vector lines = lines(font, width - 4);
        for (int i = 0; i < lines.size() && (i + 1) * font.getHeight() <= height; i++)
            g.drawString((String) lines.elementAt(i), x + 2, y + i * font.getHeight(), font);
    }

    /** The text cut at its line breaks and, when wrapText is set, at the width. */
    private Vector lines(Font font, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            String line = text.substring(start, end < 0 ? text.length() : end);
            while (wrapText && line.length() > 1 && font.stringWidth(line) > maxWidth) {
                int cut = line.length() - 1;
                while (cut > 1 && font.substringWidth(line, 0, cut) > maxWidth) cut--;
                lines.addElement(line.substring(0, cut));
                line = line.substring(cut);
            }
            lines.addElement(line);
            if (end < 0) break;
            start = end + 1;
        }
        return lines;
    }
}
