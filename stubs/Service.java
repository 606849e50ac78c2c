/*
 * Part of the widget toolkit replacement in stubs/: what ServiceFactory hands out.
 */
public interface Service {
}
