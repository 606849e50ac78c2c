/*
 * Part of the widget toolkit replacement in stubs/: told when a widget's screen is shown or hidden.
 */
public interface AlertListener {
    void onShown(Alert alert);

    void onHidden(Alert alert);
}
