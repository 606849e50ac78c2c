/*
 * Part of the widget toolkit replacement in stubs/: a widget that holds others, placed by its
 * layout.
 */
import java.util.Vector;

public class Panel extends Widget {
    final Vector children = new Vector();
    RowLayout layout = new RowLayout(1);
    int padX = 0;
    int padY = 0;

    public Panel() {
        super("");
    }

    public void setLayout(RowLayout layout) {
        this.layout = layout;
    }

    public void add(Widget widget) {
        widget.parent = this;
        children.addElement(widget);
    }

    /** The slot is not used: every layout here gives a lone child the whole panel. */
    public void add(Object slot, Widget widget) {
        add(widget);
    }

    public void setPadX(int padX) {
        this.padX = padX;
    }

    public void setPadY(int padY) {
        this.padY = padY;
    }

    public Binding getBinding() {
        return layout.preferred(this);
    }

    public void paint(Graphics2 g) {
        layout.layout(this);
        for (int i = 0; i < children.size(); i++) ((Widget) children.elementAt(i)).paint(g);
    }

    void collectFocusable(Vector list) {
        for (int i = 0; i < children.size(); i++) ((Widget) children.elementAt(i)).collectFocusable(list);
    }
}
