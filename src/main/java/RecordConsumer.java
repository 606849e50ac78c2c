/**
 * Takes back the bytes that a record wrote.
 */
public interface RecordConsumer
{
    void deserialize(byte[] bytes) throws Exception;
}
