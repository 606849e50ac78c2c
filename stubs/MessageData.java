/*
 * Part of the widget toolkit replacement in stubs/: what a message carries. Style implements it.
 */
public interface MessageData {
}
