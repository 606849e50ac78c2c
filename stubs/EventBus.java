/*
 * Part of the widget toolkit replacement in stubs/: holds the registered style and the renderer
 * that draws buttons with it.
 */
import javax.microedition.lcdui.Font;

public class EventBus {
    private static EventBus instance = null;
    public Style style = new Style();
    public final Renderer renderer = new Renderer();

    public static synchronized EventBus getInstance() {
        if (instance == null) instance = new EventBus();
        return instance;
    }

    public void register(Style style) {
        this.style = style;
    }

    public class Renderer {
        /** A button by its state: pressed, focused or normal. */
        public void paint(Graphics2 g, ButtonWidget button) {
            int fill = button.isPressed() ? style.pressed
                : EventQueue.getInstance().isFocused(button) ? style.focused : style.button;
            g.setColor(fill);
            g.fillRect(button.x, button.y, button.width, button.height);
            g.setColor(style.foreground);
            g.drawRect(button.x, button.y, button.width - 1, button.height - 1);
            Font font = Widget.font();
            g.drawString(button.getText(), button.x + (button.width - font.stringWidth(button.getText())) / 2,
                button.y + (button.height - font.getHeight()) / 2, font);
        }

        /** Room for the text with a margin around it. */
        public Binding getBinding(ButtonWidget button) {
            Font font = Widget.font();
            return new Binding(font.stringWidth(button.getText()) + 8, font.getHeight() + 6);
        }
    }
}
