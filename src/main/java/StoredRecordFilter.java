/*
 * Lets a record-store enumeration pick records by deserializing each stored byte array into one
 * shared reader and then asking the predicate whether it matches.
 */
import javax.microedition.rms.RecordFilter;

public final class StoredRecordFilter implements RecordFilter
{
    private final RecordConsumer reader;
    private final RecordPredicate predicate;
    
    public StoredRecordFilter(final RecordConsumer reader, final RecordPredicate predicate) {
        this.reader = reader;
        this.predicate = predicate;
    }
    
    /**
     * The same reader object is refilled on every call.
     */
    public final boolean matches(final byte[] array) {
        try {
            this.reader.deserialize(array);
        }
        // A record that cannot be read back matches nothing.
        catch (Exception ex) { return false; }
        return this.predicate.test();
    }
}
