/*
 * Part of the widget toolkit replacement in stubs/: the source of a command event. Widget
 * implements it.
 */
public interface AlertEvent {
}
