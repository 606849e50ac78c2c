import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * String fields that may be null: a marker byte (0 = present, 1 = null), then the UTF text.
 */
public final class StreamUtil
{
    public static String readString(DataInputStream in) throws IOException
    {
        if (in.readByte() != 0) return null;
        return in.readUTF();
    }

    public static void writeString(DataOutputStream out, String s) throws IOException
    {
        if (s == null)
        {
            out.writeByte(1);
            return;
        }
        out.writeByte(0);
        out.writeUTF(s);
    }
}
