import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps records in the phone's record store: one store for each record class, named by the
 * record's store key.
 */
public final class PersistenceManager
{
    private static PersistenceManager instance = null;

    public static synchronized PersistenceManager getInstance()
    {
        if (instance == null) instance = new PersistenceManager();
        return instance;
    }

    /**
     * Creates the store of the class when it does not exist yet.
     */
    public final void register(Class cls) throws ScriptException
    {
        close(open(newRecord(cls)));
    }

    /**
     * The ids stored for the class, in the store's order; a non-null filter keeps only the
     * records for which it answers true, after each has been read into it, when it is a record
     * itself, or else into a new record of the class. The order argument is not used.
     */
    public final RecordSet find(Class cls, RecordPredicate filter, Object order) throws ScriptException
    {
        final Persistable reader = newRecord(cls);
        final RecordStore store = open(reader);
        try
        {
            RecordEnumeration e = store.enumerateRecords(filter == null ? null : new StoredRecordFilter(filter instanceof RecordConsumer ? (RecordConsumer) filter : reader, filter), null, false);
            int[] ids = new int[e.numRecords()];
            for (int i = 0; e.hasNextElement(); i++) ids[i] = e.nextRecordId();
            e.destroy();
            return new RecordSet(ids, cls, this);
        }
        catch (Exception ex)
        {
            throw new ScriptException(ex.toString());
        }
        finally
        {
            close(store);
        }
    }

    /**
     * A record whose index is -1 is added and takes its new id; any other is overwritten.
     */
    public final void save(Persistable record) throws ScriptException
    {
        final RecordStore store = open(record);
        try
        {
            byte[] bytes = record.serialize();
            if (record.getSelectedIndex() == -1)
                record.setSelectedIndex(store.addRecord(bytes, 0, bytes.length));
            else
                store.setRecord(record.getSelectedIndex(), bytes, 0, bytes.length);
        }
        catch (Exception ex)
        {
            throw new ScriptException(ex.toString());
        }
        finally
        {
            close(store);
        }
    }

    /**
     * Deletes every stored record of the class.
     */
    public final void delete(Class cls)
    {
        try
        {
            RecordStore.deleteRecordStore(newRecord(cls).getStoreKey().key);
        }
        catch (RecordStoreNotFoundException ex) {}
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the record from the bytes stored under the id and sets its index to that id.
     */
    public static void load(Persistable record, int id) throws ScriptException
    {
        final RecordStore store = open(record);
        try
        {
            record.deserialize(store.getRecord(id));
            record.setSelectedIndex(id);
        }
        catch (Exception ex)
        {
            throw new ScriptException(ex.toString());
        }
        finally
        {
            close(store);
        }
    }

    public static Persistable newRecord(Class cls) throws ScriptException
    {
        try
        {
            return (Persistable) cls.newInstance();
        }
        catch (Exception ex)
        {
            throw new ScriptException(ex.toString());
        }
    }

    private static RecordStore open(Persistable record) throws ScriptException
    {
        try
        {
            return RecordStore.openRecordStore(record.getStoreKey().key, true);
        }
        catch (Exception ex)
        {
            throw new ScriptException(ex.toString());
        }
    }

    private static void close(RecordStore store)
    {
        try
        {
            store.closeRecordStore();
        }
        catch (Exception ex) {}
    }
}
