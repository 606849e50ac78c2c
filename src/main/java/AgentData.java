/*
 * Holds one agent record: a set of scalars plus five indexed tables, which are frame starts, frame
 * ends, image names and sound names with 11 slots each, and dialog texts with 70 slots.
 * PersistenceManager stores and restores the record. save unescapes the dialog texts and hands the
 * record to PersistenceManager.save, which calls serialize and either adds or overwrites by index.
 * PersistenceManager.load calls deserialize and then sets index to the record id. serialize and
 * deserialize share one layout: the scalars in declaration order, then each table as a flag byte
 * followed, for flag 0, by an int length and the entries. registerClass makes sure the store
 * exists before records are found or loaded.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Persistent record with numeric values and indexed
 * int and string tables.
 */
public class AgentData implements Persistable, RecordConsumer
{
    /**
     * These scalars are written by serialize and read by deserialize in this declaration order.
     */
    public int agentId                 = 0;
    /**
     * setAgentName ignores null, so after reset this is "" unless a non-null name is set.
     */
    public String agentName            = "";
    public int headGroupId             = 0;
    public int bodyGroupId             = 0;
    public int renderMode              = 0;
    public int moveMode                = 0;
    public int parentId                = 0;
    
    public int firstPersonCameraId     = 0;
    public int thirdPersonCameraId     = 0;
    public int fireRefPlaneId          = 0;
    public float moveSpeed             = 0;
    public float acceleration          = 0;

    /**
     * Each 11-slot table is addressed by the same slot number through its setter and getter, which
     * check the slot against 11 rather than the array's length.
     */
    private int[] frameStarts          = new int[11];
    private int[] frameEnds            = new int[11];
    private String[] imageNames        = new String[11];
    private String[] soundNames        = new String[11];
    /**
     * Unlike the name tables, whose slots reset to "", these slots reset to null.
     */
    private String[] dialogTexts       = new String[70];
    
	/**
	 * index stays -1 until setSelectedIndex is called.
	 */
	public int index                = -1;
	/**
	 * Static, so every AgentData instance opens the same record store through this key.
	 */
	private static final StoreKey storeKey = new StoreKey("JBrDBAgentes-1288008933");
    
	/**
	 * Creates an empty record with the default table sizes.
	 */
	public AgentData()
	{
	    super();

	    try
	    {
	        // Free memory
	        frameStarts = null;
	        frameEnds = null;
	        imageNames = null;
	        soundNames = null;
	        dialogTexts = null;

	    	frameStarts = new int[11];
	    	frameEnds = new int[11];
	        imageNames = new String[11];
	        soundNames = new String[11];             
	        dialogTexts = new String[70];
	        
	    }
	    catch (OutOfMemoryError err) { err.printStackTrace(); }
		catch (Exception ex){ex.printStackTrace();}
		// reset writes slots 0 to 10 and 0 to 69, so it needs the freshly allocated tables above.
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
			// save rewrites "&apos;" in this instance's dialogTexts before storing, so the stored text
			// holds plain apostrophes.
			unescapeDialogTexts();
			// With index -1 the record is added and index takes the new id; otherwise the record
			// under index is overwritten. A ScriptException is only printed here, so the caller is
			// not told when storing fails.
			PersistenceManager.getInstance().save(this);
		}
		catch (ScriptException ex){ ex.printStackTrace(); }
		catch (Exception ex){ ex.printStackTrace(); }
	}

    // Replaces every "&apos;" in the dialogTexts with an apostrophe
    private void unescapeDialogTexts()
    {
	    for (int i = 0; i < dialogTexts.length; i++)
	    {
	    	// Null and empty entries are left untouched.
	    	if ((dialogTexts[i] != null) && (!dialogTexts[i].equalsIgnoreCase("")))
		    	for (int escape = 0; escape != -1; )    	
		    	{
					// Each pass searches from index 0 and replaces the first match; the loop ends
					// when none remain. Example: "it&apos;s" becomes "it's", skipping the 6
					// characters of "&apos;".
					escape = dialogTexts[i].indexOf("&apos;", 0);
					if (escape >= 0)
					{
						final String left = dialogTexts[i].substring(0, escape);
						final String right = dialogTexts[i].substring(escape + 6);  
						dialogTexts[i] = null;               		
						dialogTexts[i] = left + '\'' + right;
					}                          	
		    	}
	    }    	
    }
    
	public static final void registerClass()
	{
		try
		{
		    // register opens the store with creation allowed and closes it again, building a
		    // throwaway instance through the no-argument constructor to get the key.
		    PersistenceManager.getInstance().register(AgentData.class);
		}
		catch (ScriptException ex){ ex.printStackTrace(); }
		catch (Exception ex){ ex.printStackTrace(); }
	}

    /**
     * index is not touched, so a reset record that is saved again overwrites its existing stored
     * id instead of adding a new one.
     */
    public final void reset()
    {
        agentId             = 0;
        agentName           = "";
        headGroupId         = 0;
        bodyGroupId         = 0;
        renderMode          = 0;
        moveMode            = 0;
        parentId            = 0;
        
        firstPersonCameraId = 0;
        thirdPersonCameraId = 0;
        fireRefPlaneId      = 0;
        moveSpeed           = 0;
        acceleration        = 0;
        
		for (int i = 0; i < 11; i++)
		{
			frameStarts[i] = 0;
			frameEnds[i] = 0;
			imageNames[i] = "";   
			soundNames[i] = "";
		}
        
		for (int i = 0; i < 70; i++)
		    dialogTexts[i] = null;    	
    }

	public final void setAgentName(String s)
	{
	    if (s != null) this.agentName = s;
	}

	public final void setImageName(String s, int i)
	{
	    // An out-of-range slot or a null string is ignored and the old value stays.
	    if (0 <= i && i < 11)
	    	if (s != null)	imageNames[i] = s;
	}

	public final void setSoundName(String s, int i)
	{
	    if (0 <= i && i < 11)
	    	if (s != null)	soundNames[i] = s;
	}
    
	/**
	 * The value comes first and the slot second, as in the other setters.
	 */
	public final void setFrameEnd(int k, int i)
	{
		if (0 <= i && i < 11)
			frameEnds[i] = k;    
	}   
    
	public final void setFrameStart(int start, int i)
	{
		if (0 <= i && i < 11)
			frameStarts[i] = start;    
	}        

	public final void setDialogText(String s, int i)
	{
	    if (0 <= i && i < 70)
	    	if (s != null) dialogTexts[i] = s;
	}

	public final String getImageName(int i)
	{
	    // An out-of-range slot gives "" for the name tables and 0 for the frame tables instead of
	    // throwing.
	    return (0 <= i && i < 11) ? imageNames[i] : "";
	}
	
	public final String getSoundName(int i)
	{
	    return (0 <= i && i < 11) ? soundNames[i] : "";
	}
	
	public final int getFrameEnd(int i)
	{
	    return (0 <= i && i < 11) ? frameEnds[i] : 0;
	}  
	
	public final int getFrameStart(int i)
	{
	    return (0 <= i && i < 11) ? frameStarts[i] : 0;
	}    
    
	public final String getDialogText(int i)
	{
	    // An in-range entry is null after reset until setDialogText stores a value.
	    return (0 <= i && i < 70) ? dialogTexts[i] : "";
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
		// The bytes are the ones serialize produced, read back from the record store by
		// PersistenceManager.load.
		final DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));

		agentId = stream.readInt();
		agentName = StreamUtil.readString(stream);
		headGroupId = stream.readInt();
		bodyGroupId = stream.readInt();
		renderMode = stream.readInt();
		moveMode = stream.readInt();
		parentId = stream.readInt();
		firstPersonCameraId = stream.readInt();
		thirdPersonCameraId = stream.readInt();
		fireRefPlaneId = stream.readInt();
		moveSpeed = stream.readFloat();
		acceleration = stream.readFloat();  
				      
		// frameStarts			
		if (stream.readByte() == 0x00) 
		{
			final int length = stream.readInt();
			frameStarts = new int[length];     
			for (int i = 0; i < length; i++)    	
			      frameStarts[i] = stream.readInt();
		}
		else frameStarts = null;

		// frameEnds			
		if (stream.readByte() == 0x00) 
		{
			final int length = stream.readInt();
			frameEnds = new int[length];     
			for (int i = 0; i < length; i++)    	
			      frameEnds[i] = stream.readInt();
		}
		else frameEnds = null;

		// imageNames			
		if (stream.readByte() == 0x00) 
		{
			final int length = stream.readInt();
			imageNames = new String[length];     
			for (int i = 0; i < length; i++)    	
			      imageNames[i] = StreamUtil.readString(stream);
		}
		else imageNames = null;

		// soundNames			
		if (stream.readByte() == 0x00) 
		{
			final int length = stream.readInt();
			soundNames = new String[length];     
			for (int i = 0; i < length; i++)    	
			      soundNames[i] = StreamUtil.readString(stream);
		}
		else soundNames = null;
		           
		// dialogTexts			
		if (stream.readByte() == 0x00) 
		{
			final int length = stream.readInt();
			dialogTexts = new String[length];     
			for (int i = 0; i < length; i++)    	
			      dialogTexts[i] = StreamUtil.readString(stream);
		}
		else dialogTexts = null;

		// Any bytes after the last table are ignored.
		stream.close();
	}
    
	/**
	 * Serializes the data structure to a byte array using the custom format.
	 */
	public final byte[] serialize() throws Exception
	{
		// Layout: agentId, agentName, headGroupId, bodyGroupId, renderMode, moveMode, parentId,
		// firstPersonCameraId, thirdPersonCameraId, fireRefPlaneId, two floats, then frameStarts,
		// frameEnds, imageNames, soundNames and dialogTexts. deserialize reads the same order, so
		// both must change together.
		final ByteOutput stream = new ByteOutput();
	
		// Ints and floats take 4 bytes each, so the ten ints and two floats make 48 bytes, plus
		// whatever StreamUtil.writeString writes for the name.
		stream.writeInt(agentId);
		StreamUtil.writeString(stream, agentName);
		stream.writeInt(headGroupId);
		stream.writeInt(bodyGroupId);
		stream.writeInt(renderMode);
		stream.writeInt(moveMode);
		stream.writeInt(parentId);
		stream.writeInt(firstPersonCameraId);
		stream.writeInt(thirdPersonCameraId);
		stream.writeInt(fireRefPlaneId);
		stream.writeFloat(moveSpeed);
		stream.writeFloat(acceleration);                        	

		// frameStarts
		if (frameStarts == null)    	
			stream.writeByte((byte)1);
		else
		{
			// For an 11-slot int table this writes 1 flag byte, 4 length bytes and 11 × 4 entry
			// bytes, 49 bytes in all.
			stream.writeByte((byte)0);
			final int length = frameStarts.length;
			stream.writeInt(length);    	
		    for (int i = 0; i < length; i++)
		    	stream.writeInt(frameStarts[i]);             
		}
		
		// frameEnds
		if (frameEnds == null)    	
			stream.writeByte((byte)1);
		else
		{
			stream.writeByte((byte)0);
			final int length = frameEnds.length;
			stream.writeInt(length);    	
		    for (int i = 0; i < length; i++)
		    	stream.writeInt(frameEnds[i]);             
		}    
		
		// imageNames
		if (imageNames == null)    	
			stream.writeByte((byte)1);
		else
		{
			stream.writeByte((byte)0);
			final int length = imageNames.length;
			stream.writeInt(length);    	
		    for (int i = 0; i < length; i++)
		    	StreamUtil.writeString(stream, imageNames[i]);             
		}    
		
		// soundNames
		if (soundNames == null)    	
			stream.writeByte((byte)1);
		else
		{
			stream.writeByte((byte)0);
			final int length = soundNames.length;
			stream.writeInt(length);    	
		    for (int i = 0; i < length; i++)
		    	StreamUtil.writeString(stream, soundNames[i]);             
		}    
	
		// dialogTexts
		if (dialogTexts == null)    	
			stream.writeByte((byte)1);
		else
		{
			stream.writeByte((byte)0);
			final int length = dialogTexts.length;
			stream.writeInt(length);    	
		    for (int i = 0; i < length; i++)
		    	StreamUtil.writeString(stream, dialogTexts[i]);             
		}
		// Flushing passes any pending output to the underlying byte buffer before its contents are
		// taken.
		stream.flush();
        
		// ByteArrayOutputStream.toByteArray returns a new array, so later writes to the stream
		// would not change what the caller got.
		return stream.toByteArray();
	}
}
