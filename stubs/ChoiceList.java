/*
 * Part of the widget toolkit replacement in stubs/: a list of strings; up and down move the
 * selection, wrapping at the ends, and a scrollable list keeps it in view.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public class ChoiceList extends Widget {
    public boolean scrollable = false;
    private final String[] items;
    private int selected = 0;

    public ChoiceList(String[] items) {
        super("");
        this.items = items == null ? new String[0] : items;
        focusable = true;
    }

    public Object selectedValue() {
        return items.length == 0 ? "" : items[selected];
    }

    public void keyPressed(int keyCode) {
        int action = EventQueue.getInstance().getGameAction(keyCode);
        if (items.length == 0) return;
        if (action == Canvas.UP) selected = (selected + items.length - 1) % items.length;
        else if (action == Canvas.DOWN) selected = (selected + 1) % items.length;
        else if (action == Canvas.FIRE) fire(new Symbol(selectedValue()));
        repaint();
    }

    public Binding getBinding() {
        return new Binding(60, Math.min(items.length, 5) * font().getHeight());
    }

    public void paint(Graphics2 g) {
        Style style = EventBus.getInstance().style;
        Font font = font();
        int visible = Math.max(1, height / font.getHeight());
        int first = scrollable ? Math.max(0, selected - visible + 1) : 0;
        for (int i = first; i < items.length && i < first + visible; i++) {
            int top = y + (i - first) * font.getHeight();
            if (i == selected) {
                g.setColor(EventQueue.getInstance().isFocused(this) ? style.focused : style.button);
                g.fillRect(x, top, width, font.getHeight());
            }
            g.setColor(style.foreground);
            g.drawString(items[i], x + 2, top, font);
        }
    }
}
