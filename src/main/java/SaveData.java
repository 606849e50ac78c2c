import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Settings and progress: the chosen language, the number of maps (mapCount), the index of the last
 * unlocked level (stage), and the melody and vibration switches. One record is kept.
 */
public class SaveData implements Persistable
{
    public int language = 1;
    public int mapCount = 0;
    public int stage = 0;
    public boolean soundEnabled = true;
    public boolean vibrationOn = true;
    public int index = -1;

    private static final StoreKey storeKey = new StoreKey("JBrDBConfig");

    public final StoreKey getStoreKey()
    {
        return storeKey;
    }

    public final int getSelectedIndex()
    {
        return index;
    }

    public final void setSelectedIndex(int index)
    {
        this.index = index;
    }

    public final void deserialize(byte[] bytes) throws Exception
    {
        final DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));
        language = stream.readInt();
        mapCount = stream.readInt();
        stage = stream.readInt();
        soundEnabled = stream.readBoolean();
        vibrationOn = stream.readBoolean();
        stream.close();
    }

    public final byte[] serialize() throws Exception
    {
        final ByteOutput stream = new ByteOutput();
        stream.writeInt(language);
        stream.writeInt(mapCount);
        stream.writeInt(stage);
        stream.writeBoolean(soundEnabled);
        stream.writeBoolean(vibrationOn);
        stream.flush();
        return stream.toByteArray();
    }

    /**
     * The first stored record, or null when there is none.
     */
    private static SaveData first()
    {
        try
        {
            RecordSet records = PersistenceManager.getInstance().find(SaveData.class, null, null);
            if (records.size() > 0) return (SaveData) records.getRecord(0);
        }
        catch (ScriptException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public static boolean hasRecord()
    {
        return first() != null;
    }

    /**
     * The saved language, -1 when nothing is saved.
     */
    public static int getLanguage()
    {
        final SaveData saved = first();
        return saved == null ? -1 : saved.language;
    }
}
