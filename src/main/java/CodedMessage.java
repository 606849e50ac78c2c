/**
 * Error value holding an int code, passed to ErrorBase, and a message.
 */
public final class CodedMessage extends ErrorBase
{
    public String message;
    
    public CodedMessage(final int n, final String message) {
        super(n);
        this.message = message;
    }
}
