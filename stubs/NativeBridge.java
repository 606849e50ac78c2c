/*
 * Part of the widget toolkit replacement in stubs/: the bridge to a phone's own font engine.
 * MicroEmulator has none, so there is no native font to hand out.
 */
public class NativeBridge {
    public static boolean isSupported() {
        return false;
    }

    public static boolean isAvailable() {
        return false;
    }

    public static Object createStreamHandle() {
        return null;
    }

    public static Object createDefaultHandle() {
        return null;
    }
}
