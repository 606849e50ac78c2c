/*
 * Part of the widget toolkit replacement in stubs/: a dialog that opens over the form on the
 * toolkit's canvas. A dialog in the "South" slot takes the lower half of the screen, any other
 * is as high as its content.
 */
public class Screen extends Panel {
    private static boolean fullScreen = true;
    private static String defaultSlot = null;
    public Style style = EventBus.getInstance().style;
    public String slot = defaultSlot;
    boolean shown = false;

    public static void setFullScreen(boolean fullScreen) {
        Screen.fullScreen = fullScreen;
    }

    public static void setDefaultSlot(String slot) {
        defaultSlot = slot;
    }

    public void show() {
        shown = true;
        EventQueue queue = EventQueue.getInstance();
        if (queue.canvas != null) queue.canvas.setFullScreenMode(fullScreen);
        queue.show(this);
    }

    public void hide() {
        shown = false;
        EventQueue.getInstance().hide(this);
    }

    /** A dialog with the title, the text and one button that closes it. */
    public static void showMessage(String title, String text, String ok, final ConsumableEventListener listener) {
        final Screen dialog = new Screen();
        dialog.slot = null;
        TextEditor body = new TextEditor(4, 30);
        body.setText(text);
        body.focusable = false;
        body.wrapText = true;
        ButtonWidget button = new ButtonWidget(ok);
        button.setListener(new ConsumableEventListener() {
            public void onCommand(Symbol ev) {
                ev.setFlag();
                dialog.hide();
                if (listener != null) listener.onCommand(ev);
            }
        });
        dialog.add(new Widget(title));
        dialog.add(body);
        dialog.add(button);
        dialog.show();
    }
}
