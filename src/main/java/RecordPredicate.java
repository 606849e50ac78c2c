/**
 * Tells whether the record that its filter just read is wanted.
 */
public interface RecordPredicate
{
    boolean test();
}
