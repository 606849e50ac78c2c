/*
 * Part of the small replacement, in stubs/, for the widget toolkit that the script editor was
 * built on (outside code that no package registry serves): the base of every widget. It has a
 * text, bounds set by its panel's layout, a focus flag and its own listeners.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class Widget implements Alert, AlertEvent {
    public int x, y, width, height;
    public Node2 target = null;
    public boolean focusable = false;
    public boolean dragged = false;
    Panel parent = null;
    private String text;
    private String styleClass = "";
    private boolean enabled = true;
    private boolean changed = true;
    private int flags = 0;
    private int color = -1;
    private Widget label = null;
    private final EventDispatcher listeners = new EventDispatcher();

    public Widget(String text) {
        this.text = text == null ? "" : text;
    }

    static Font font() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        repaint();
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public void setTarget(Node2 target) {
        this.target = target;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isToggle() {
        return false;
    }

    public void focusGained() {
        changed = true;
        repaint();
    }

    public void focusLost() {
        changed = true;
        repaint();
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void refresh() {
    }

    public void repaint() {
        EventQueue.getInstance().repaint();
    }

    /** The form this widget lies in, or null. */
    public Controller getController() {
        for (Widget w = this; w != null; w = w.parent) if (w instanceof Controller) return (Controller) w;
        return null;
    }

    /** The form or dialog this widget lies in, or null. */
    public Screen getScreen() {
        for (Widget w = this; w != null; w = w.parent) if (w instanceof Screen) return (Screen) w;
        return null;
    }

    public boolean isShown() {
        Screen screen = getScreen();
        return screen != null && screen.shown;
    }

    public void onMessage(String message, MessageData data) {
    }

    public void onActivate() {
    }

    public void setColor(int color) {
        this.color = color;
        repaint();
    }

    /** The widget that shows this one's text. */
    public Widget getLabel() {
        if (label == null) label = new Widget(text);
        return label;
    }

    public boolean animate() {
        return target != null && target.isAnimated() && target.animate();
    }

    public Binding getBinding() {
        Font font = font();
        return new Binding(font.stringWidth(text) + 4, font.getHeight() + 4);
    }

    public void paint(Graphics2 g) {
        g.setColor(color == -1 ? EventBus.getInstance().style.foreground : color);
        g.drawString(text, x + 2, y + 2, font());
    }

    public void setListener(ConsumableEventListener listener) {
        addListener(listener);
    }

    public void addListener(ConsumableEventListener listener) {
        listeners.addListener(listener);
    }

    /** Hands the event to this widget's listeners until one marks it. */
    protected void fire(Symbol event) {
        listeners.fireEvent(event);
    }

    void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    void collectFocusable(Vector list) {
        if (focusable) list.addElement(this);
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void capturePointer() {
    }

    public void cancelPointer() {
    }

    public void pointerDragged(int x, int y) {
        dragged = true;
    }
}
