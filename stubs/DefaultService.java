/*
 * Part of the widget toolkit replacement in stubs/: the only Service there is.
 */
public class DefaultService implements Service {
}
