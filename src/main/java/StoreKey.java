/**
 * Wraps a single key string; AgentData hands out one shared instance from getStoreKey.
 */
public final class StoreKey
{
	public StoreKey(String key)
	{
		this.key = key;
	}
	
	public String key;
}
