import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Persistent record with numeric values and indexed
 * int and string tables.
 */
public class di implements Persistable, RecordConsumer
{
    /**
     * These scalars are written by serialize and read by deserialize in this declaration order.
     */
    public int kind             = 0;
    public String title         = "";  
    public int level            = 0; 
    public int score            = 0;
    public int lives            = 0;    
    public int coins            = 0;         
    public int stage            = 0;
    
    public int hp               = 0;    
    public int mana             = 0;     
    public int timer            = 0;   
    public float speedScale     = 0;   
    public float gravity        = 0;

    private int[] counters         = new int[11]; 	
    private int[] thresholds       = new int[11];         	    	
    private String[] labels        = new String[11];
    private String[] descriptions  = new String[11];             
    private String[] entries       = new String[70];
    
	/**
	 * index stays -1 until setSelectedIndex is called.
	 */
	public int index                = -1;
	/**
	 * One key instance is shared by every record of this type.
	 */
	private static final StoreKey storeKey = new StoreKey("JBrDBAgentes-1288008933");
    
	/**
	 * Creates an empty record with the default table sizes.
	 */
	public di()
	{
	    super();

	    try
	    {
	        // Free memory
	        counters = null;
	        thresholds = null;
	        labels = null;
	        descriptions = null;
	        entries = null;

	    	counters = new int[11];
	    	thresholds = new int[11];
	        labels = new String[11];
	        descriptions = new String[11];             
	        entries = new String[70];
	        
	    }
	    catch (OutOfMemoryError err) { err.printStackTrace(); }
		catch (Exception ex){ex.printStackTrace();}
		// reset fills the tables by the fixed sizes 11 and 70.
		reset();
	}

    public String toString()
    {
        return null;
    }

    // Save datastructure to device
    public final void save()
	{
		try
		{
			// save rewrites "&apos;" in this instance's entries before storing, so the stored text
			// holds plain apostrophes.
			unescapeEntries();
			PersistenceManager.getInstance().save(this);
		}
		catch (ScriptException ex){ ex.printStackTrace(); }
		catch (Exception ex){ ex.printStackTrace(); }
	}

    // Replaces every "&apos;" in the entries with an apostrophe
    private void unescapeEntries()
    {
	    for (int i = 0; i < entries.length; i++)
	    {
	    	if ((entries[i] != null) && (!entries[i].equalsIgnoreCase("")))
		    	for (int escape = 0; escape != -1; )    	
		    	{
					// Each pass searches from index 0 and replaces the first match; the loop ends
					// when none remain. Example: "it&apos;s" becomes "it's", skipping the 6
					// characters of "&apos;".
					escape = entries[i].indexOf("&apos;", 0);
					if (escape >= 0)
					{
						final String left = entries[i].substring(0, escape);
						final String right = entries[i].substring(escape + 6);  
						entries[i] = null;               		
						entries[i] = left + '\'' + right;
					}                          	
		    	}
	    }    	
    }
    
	public static final void registerClass()
	{
		try
		{
		    PersistenceManager.getInstance().register(di.class);
		}
		catch (ScriptException ex){ ex.printStackTrace(); }
		catch (Exception ex){ ex.printStackTrace(); }
	}

    public final void reset()
    {
        kind	   	= 0;
        title		= ""; 
        level		= 0;        
        score		= 0;        
        lives		= 0;
        coins       = 0;    	
        stage		= 0;
        
        hp 			= 0;
        mana 		= 0;
        timer 		= 0;
        speedScale  = 0;
        gravity     = 0;
        
		for (int i = 0; i < 11; i++)
		{
			counters[i] = 0;
			thresholds[i] = 0;
			labels[i] = "";   
			descriptions[i] = "";
		}
        
		for (int i = 0; i < 70; i++)
		    entries[i] = null;    	
    }

	public final void setTitle(String s)
	{
	    if (s != null) this.title = s;
	}

	public final void setLabel(String s, int i)
	{
	    // Out-of-range indexes and null strings are ignored, keeping the old value.
	    if (0 <= i && i < 11)
	    	if (s != null)	labels[i] = s;
	}

	public final void setDescription(String s, int i)
	{
	    if (0 <= i && i < 11)
	    	if (s != null)	descriptions[i] = s;
	}
    
	public final void setThreshold(int k, int i)
	{
		if (0 <= i && i < 11)
			thresholds[i] = k;    
	}   
    
	public final void setCounter(int counter, int i)
	{
		if (0 <= i && i < 11)
			counters[i] = counter;    
	}        

	public final void setEntry(String s, int i)
	{
	    if (0 <= i && i < 70)
	    	if (s != null) entries[i] = s;
	}

	public final String getLabel(int i)
	{
	    // An out-of-range index yields "" or 0 rather than throwing.
	    return (0 <= i && i < 11) ? labels[i] : "";
	}
	
	public final String getDescription(int i)
	{
	    return (0 <= i && i < 11) ? descriptions[i] : "";
	}
	
	public final int getThreshold(int i)
	{
	    return (0 <= i && i < 11) ? thresholds[i] : 0;
	}  
	
	public final int getCounter(int i)
	{
	    return (0 <= i && i < 11) ? counters[i] : 0;
	}    
    
	public final String getEntry(int i)
	{
	    // An in-range entry is null after reset until setEntry stores a value.
	    return (0 <= i && i < 70) ? entries[i] : "";
	}
	
	public final int getSelectedIndex()
	{
	    return index;
	}
	
	public final void setSelectedIndex(int newIndex)
	{
		index = newIndex;
	}
	
	public final StoreKey getStoreKey()
	{
	    return storeKey;
	}

	/**
	 * Loads the data structure from a byte array using the custom format.
	 */
	public final void deserialize(byte[] bytes) throws Exception
	{
		final DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));

		kind = stream.readInt();
		title = StreamUtil.readString(stream);
		level = stream.readInt();
		score = stream.readInt();
		lives = stream.readInt();
		coins = stream.readInt();
		stage = stream.readInt();
		hp = stream.readInt();
		mana = stream.readInt();
		timer = stream.readInt();
		speedScale = stream.readFloat();
		gravity = stream.readFloat();  
				      
		// counters			
		if (stream.readByte() == 0x00) 
		{
			final int length = stream.readInt();
			counters = new int[length];     
			for (int i = 0; i < length; i++)    	
			      counters[i] = stream.readInt();
		}
		else counters = null;

		// thresholds			
		if (stream.readByte() == 0x00) 
		{
			final int length = stream.readInt();
			thresholds = new int[length];     
			for (int i = 0; i < length; i++)    	
			      thresholds[i] = stream.readInt();
		}
		else thresholds = null;

		// labels			
		if (stream.readByte() == 0x00) 
		{
			final int length = stream.readInt();
			labels = new String[length];     
			for (int i = 0; i < length; i++)    	
			      labels[i] = StreamUtil.readString(stream);
		}
		else labels = null;

		// descriptions			
		if (stream.readByte() == 0x00) 
		{
			final int length = stream.readInt();
			descriptions = new String[length];     
			for (int i = 0; i < length; i++)    	
			      descriptions[i] = StreamUtil.readString(stream);
		}
		else descriptions = null;
		           
		// entries			
		if (stream.readByte() == 0x00) 
		{
			final int length = stream.readInt();
			entries = new String[length];     
			for (int i = 0; i < length; i++)    	
			      entries[i] = StreamUtil.readString(stream);
		}
		else entries = null;

		stream.close();
	}
    
	/**
	 * Serializes the data structure to a byte array using the custom format.
	 */
	public final byte[] serialize() throws Exception
	{
		// Layout: kind, title, level, score, lives, coins, stage, hp, mana, timer, two floats,
		// then counters, thresholds, labels, descriptions and entries. deserialize reads the same order,
		// so both must change together.
		final ByteOutput stream = new ByteOutput();
	
		stream.writeInt(kind);
		StreamUtil.writeString(stream, title);
		stream.writeInt(level);
		stream.writeInt(score);
		stream.writeInt(lives);
		stream.writeInt(coins);
		stream.writeInt(stage);
		stream.writeInt(hp);
		stream.writeInt(mana);
		stream.writeInt(timer);
		stream.writeFloat(speedScale);
		stream.writeFloat(gravity);                        	

		// counters
		if (counters == null)    	
			stream.writeByte((byte)1);
		else
		{
			stream.writeByte((byte)0);
			final int length = counters.length;
			stream.writeInt(length);    	
		    for (int i = 0; i < length; i++)
		    	stream.writeInt(counters[i]);             
		}
		
		// thresholds
		if (thresholds == null)    	
			stream.writeByte((byte)1);
		else
		{
			stream.writeByte((byte)0);
			final int length = thresholds.length;
			stream.writeInt(length);    	
		    for (int i = 0; i < length; i++)
		    	stream.writeInt(thresholds[i]);             
		}    
		
		// labels
		if (labels == null)    	
			stream.writeByte((byte)1);
		else
		{
			stream.writeByte((byte)0);
			final int length = labels.length;
			stream.writeInt(length);    	
		    for (int i = 0; i < length; i++)
		    	StreamUtil.writeString(stream, labels[i]);             
		}    
		
		// descriptions
		if (descriptions == null)    	
			stream.writeByte((byte)1);
		else
		{
			stream.writeByte((byte)0);
			final int length = descriptions.length;
			stream.writeInt(length);    	
		    for (int i = 0; i < length; i++)
		    	StreamUtil.writeString(stream, descriptions[i]);             
		}    
	
		// entries
		if (entries == null)    	
			stream.writeByte((byte)1);
		else
		{
			stream.writeByte((byte)0);
			final int length = entries.length;
			stream.writeInt(length);    	
		    for (int i = 0; i < length; i++)
		    	StreamUtil.writeString(stream, entries[i]);             
		}
		stream.flush();
        
		return stream.toByteArray();
	}
}
