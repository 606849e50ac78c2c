/**
 * A record kept in the phone's record store: one store per record class, named by its key. The
 * selected index is the record id in that store, -1 until the record is first saved.
 */
public interface Persistable extends RecordConsumer
{
    StoreKey getStoreKey();

    int getSelectedIndex();

    void setSelectedIndex(int index);

    byte[] serialize() throws Exception;
}
