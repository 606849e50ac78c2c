/**
 * Checked exception that can carry a message or be thrown without one.
 */
public final class ScriptException extends Exception {
    public ScriptException() {
        super();
    }

    public ScriptException(String msg) {
        super(msg);
    }

}
