/**
 * Materialises stored records from an array of ids. getRecord asks PersistenceManager.newRecord
 * for an empty instance of recordClass, then storeRecord fills it through PersistenceManager.load
 * using the id at that position. Each call returns a new object, and idAt rejects any index
 * outside 0 to recordCount - 1.
 */
public final class RecordSet
{

	public RecordSet(int ids[], Class cls, PersistenceManager store)
	{
		recordIds = ids;
		recordClass = cls;
		// A null id array gives a size of zero, so every index then fails in idAt.
		recordCount = ids != null ? ids.length : 0;
		recordStore = store;
	}

	private int idAt(int i)
	 {
	         if(i >= 0 && i < recordCount) {
	             return recordIds[i];
	         }
	         else {
	             throw new IndexOutOfBoundsException();
	         }
	 }

	private void storeRecord(int i, Persistable persistable)
	        throws ScriptException
	 {
	         if(persistable == null) {
	             throw new IllegalArgumentException("The persistable object cannot be null!");
	         }
	         PersistenceManager.load(persistable, idAt(i));
	 }

	public final Persistable getRecord(int i)
	        throws ScriptException
	 {
	        Persistable persistable = PersistenceManager.newRecord(recordClass);
	        storeRecord(i, persistable);
	        return persistable;
	 }

	public final int size()
	 {
	     return recordCount;
	 }

	private int recordIds[];
	private int recordCount;
	public Class recordClass;
	public PersistenceManager recordStore;
}
