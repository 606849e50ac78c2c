import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * A data stream that writes into a byte buffer.
 */
public final class ByteOutput extends DataOutputStream
{
    public ByteOutput()
    {
        super(new ByteArrayOutputStream());
    }

    public final byte[] toByteArray()
    {
        return ((ByteArrayOutputStream) out).toByteArray();
    }
}
