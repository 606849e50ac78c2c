/*
 * Part of the widget toolkit replacement in stubs/: the one lcdui Canvas that the toolkit draws on.
 * It shows a form with the dialogs open over it, routes keys to the focused widget on the event
 * thread (up/down/left/right move the focus, fire presses) and shows the form's command on the
 * soft keys.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class EventQueue {
    private static EventQueue instance = null;
    public final Fonts fonts = new Fonts();
    MIDlet midlet = null;
    View canvas = null;
    private Controller form = null;
    private final Vector dialogs = new Vector();
    private Widget focused = null;
    /** The widget that got the last key press: only it gets the release. */
    private Widget pressedWidget = null;

    public static synchronized EventQueue getInstance() {
        if (instance == null) instance = new EventQueue();
        return instance;
    }

    public static void init(MIDlet midlet) {
        EventQueue queue = getInstance();
        queue.midlet = midlet;
        if (queue.canvas == null) queue.canvas = queue.new View();
    }

    public boolean isFocused(Widget widget) {
        return widget != null && widget == focused;
    }

    public int getGameAction(int keyCode) {
        return canvas == null ? 0 : canvas.getGameAction(keyCode);
    }

    public boolean isSoundEnabled() {
        return false;
    }

    public void playSound(String name) {
    }

    public void repaint() {
        if (canvas != null) canvas.repaint();
    }

    /** The screen that keys go to: the last dialog opened, else the form. */
    Screen top() {
        return dialogs.isEmpty() ? form : (Screen) dialogs.lastElement();
    }

    void show(Screen screen) {
        if (screen instanceof Controller) {
            form = (Controller) screen;
            dialogs.removeAllElements();
        } else {
            dialogs.removeElement(screen);
            dialogs.addElement(screen);
        }
        focusFirst();
        if (midlet != null) Display.getDisplay(midlet).setCurrent(canvas);
        repaint();
    }

    void hide(Screen screen) {
        if (dialogs.removeElement(screen)) focusFirst();
        repaint();
    }

    private void focusFirst() {
        Vector list = new Vector();
        if (top() != null) top().collectFocusable(list);
        focus(list.isEmpty() ? null : (Widget) list.elementAt(0));
    }

    void focus(Widget widget) {
        if (widget == focused) return;
        Widget old = focused;
        focused = widget;
        if (old != null) old.focusLost();
        if (widget != null) widget.focusGained();
    }

    /** Handles a key on the event thread. */
    void key(int keyCode, boolean pressed) {
        Screen screen = top();
        if (screen == null) return;
        if (keyCode == -6 || keyCode == -7 || keyCode == -21 || keyCode == -22) {
            if (pressed && screen == form && form.option != null) form.onItemPressed(form.option, new Symbol(form.option));
            return;
        }
        int action = getGameAction(keyCode);
        if (action == Canvas.FIRE || (focused instanceof ChoiceList && (action == Canvas.UP || action == Canvas.DOWN))) {
            if (focused != null && pressed) {
                pressedWidget = focused;
                focused.keyPressed(keyCode);
            } else if (focused != null && focused == pressedWidget) {
                pressedWidget = null;
                focused.keyReleased(keyCode);
            }
        } else if (pressed && action != 0) {
            Vector list = new Vector();
            screen.collectFocusable(list);
            if (!list.isEmpty()) {
                int i = list.indexOf(focused);
                i += (action == Canvas.UP || action == Canvas.LEFT) ? -1 : 1;
                focus((Widget) list.elementAt((i + list.size()) % list.size()));
            }
        }
        repaint();
    }

    class View extends Canvas {
        View() {
            setFullScreenMode(true);
        }

        protected void paint(Graphics g) {
            Style style = EventBus.getInstance().style;
            Font font = Widget.font();
            int bar = font.getHeight() + 4;
            g.setColor(style.background);
            g.fillRect(0, 0, getWidth(), getHeight());
            Graphics2 g2 = new Graphics2(g);
            if (form != null) {
                g.setColor(style.foreground);
                g2.drawString(form.getText(), 2, 2, font);
                form.setBounds(0, bar, getWidth(), getHeight() - 2 * bar);
                form.paint(g2);
                if (form.option != null) g2.drawString(form.option.label, getWidth() - 2 - font.stringWidth(form.option.label), getHeight() - bar + 2, font);
            }
            for (int i = 0; i < dialogs.size(); i++) {
                Screen dialog = (Screen) dialogs.elementAt(i);
                int h = "South".equals(dialog.slot) ? getHeight() / 2 : dialog.getBinding().height;
                dialog.setBounds(0, getHeight() - bar - h, getWidth(), h);
                g.setColor(style.background);
                g.fillRect(dialog.x, dialog.y, dialog.width, dialog.height);
                g.setColor(style.foreground);
                g.drawRect(dialog.x, dialog.y, dialog.width - 1, dialog.height - 1);
                dialog.paint(g2);
            }
        }

        protected void keyPressed(final int keyCode) {
            EventThread.getInstance().invokeLater(new Runnable() {
                public void run() {
                    key(keyCode, true);
                }
            });
        }

        protected void keyReleased(final int keyCode) {
            EventThread.getInstance().invokeLater(new Runnable() {
                public void run() {
                    key(keyCode, false);
                }
            });
        }
    }

    /** Font metrics for TextRenderer; a handle is an lcdui Font, null meaning the default one. */
    public static class Fonts {
        public Object createFont(int face, int style, int size) {
            return Font.getFont(face, style, size);
        }

        private static Font of(Object handle) {
            return handle == null ? Font.getDefaultFont() : (Font) handle;
        }

        public int measureChars(Object handle, char[] chars, int offset, int length) {
            return of(handle).charsWidth(chars, offset, length);
        }

        public int measureString(Object handle, String s) {
            return of(handle).stringWidth(s);
        }

        public int measureChar(Object handle, char c) {
            return of(handle).charWidth(c);
        }

        public int getHeight(Object handle) {
            return of(handle).getHeight();
        }

        public int getAscent(Object handle) {
            return of(handle).getBaselinePosition();
        }

        public int getDescent(Object handle) {
            return of(handle).getHeight() - of(handle).getBaselinePosition();
        }

        public int getAdvance(Object handle) {
            return of(handle).charWidth('M');
        }
    }
}
