import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Map data record.
 */
public class MapRecord implements Persistable, RecordConsumer {    	
	/** Map ID. **/
	public int mapId = 0;
	/** Map name string. **/
	public String name = "";
	/** File of the map's 3D world, under /res. **/
	public String fileName = "";
	/** Map type. **/
	public int type = 0;
	/** Map radius: units stay within it on each axis. **/
	public int radius = 0;
	/** 1 turns on the debug keys. **/
	public int debugMode = 0;
	/** How the level is won. **/
	public int goalType = 0;
	/** Goal position X. **/
	public float goalX = +0.0f;
	/** Goal position Y. **/
	public float goalY = +0.0f;
	/** Goal position Z. **/
	public float goalZ = +0.0f;
	/** Map labels. **/
	private String labels[] = {"", "", "", "", "", "", ""};
	/** Is visible? **/
	private boolean visible = false; 
	/** Number of agents placed on the map. **/
	public int agentCount = 0;
	
	/** Agent ids 6 elements length. **/
	public int agentIds[];
	/** Indices 6 elements length. **/
	private int indices[];
	/** Teams 6 elements length. **/
	public int teams[];
	/** Flags 6 elements length. **/
	public int flags[];
	/** Start positions X 6 elements length. **/
	public float startX[];
	/** Start positions Y 6 elements length. **/
	public float startY[];
	/** Start positions Z 6 elements length. **/
	public float startZ[];
	/** Thresholds 6 elements length. **/
	public float thresholds[];
	/** Limits 6 elements length. **/
	public float limits[];
	/** Scales 6 elements length. **/
	public float scales[];
	/** Texts 6 elements length. **/
	public String texts[];	
	/** Weights 6 elements length. **/
	private float weights[];
	/** Heights 6 elements length. **/
	private float heights[];
	/** Sizes 6 elements length. **/
	private float sizes[];
	/** Codes 6 elements length. **/
	private int codes[];
	/** Extras 6 elements length. **/
	private int extras[];
	/** Masks 6 elements length. **/
	private int masks[];	
	
	/**
	 * The record index, -1 by default.
	 **/
	public int selectedIndex = -1;
	/**
	 * The store key.
	 */
	private static final StoreKey storeKey = new StoreKey("JBrDBMapas-1688748746");
	
	/**
	 * Constructs the record with the default values.
	 */
	public MapRecord() {
	    // Labels get 7 entries and every other array 6, matching the index bounds that the
	    // setters, getters and unescape loops use.
	    try {
	        // Simple initialization values
		    mapId = 0;
		    name = "";
		    fileName = "";
		    type = 0;
		    radius = 0;
		    debugMode = 0;
		    goalType = 0;
		    goalX = +0.0f;
		    goalY = +0.0f;
		    goalZ = +0.0f;
		    labels = new String[] {"", "", "", "", "", "", ""};
		    visible = false;
		    agentCount = 0;
		    
		    // Complex initialization values
		    agentIds = new int[6];
		    indices = new int[6];
		    teams = new int[6];
		    flags = new int[6];
		    startX = new float[6];
		    startY = new float[6];
		    startZ = new float[6];
		    thresholds = new float[6];
		    limits = new float[6];
		    scales = new float[6];
		    // Text entries start as null, not "", and setText can store null; the unescape pass
		    // skips null and empty entries.
		    texts = new String[6];
		    weights = new float[6];
		    heights = new float[6];
		    sizes = new float[6];
		    codes = new int[6];
		    extras = new int[6];
		    masks  = new int[6];
		} catch (OutOfMemoryError memoryError) {
			memoryError.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Returns null, this class has no
	 * string representation.
	 */	
	public String toString() {
		return null;
	}
		
	/**
	 * Unescapes the texts and labels and hands
	 * this record to the store manager.
	 */
	public final void register() {
	    // Unescaping rewrites texts and labels in place before the save, so the record keeps the
	    // unescaped strings even when saving fails. If texts is null or has fewer than 6 entries,
	    // or labels fewer than 7, the exception is printed and save is never reached.
	    try {
	    	// Unescaping characters...
	    	this.unescapeAngleBrackets();
	    	this.unescapeApostrophes();
	
	        PersistenceManager.getInstance().save(this);
	    } catch (ScriptException scriptException) {
	        scriptException.printStackTrace();
	    } catch (Exception exception) {
	        exception.printStackTrace();
	    }		
	}
	
	/**
	 * Sets the file of this map's 3D world.
	 * @param fileName String with the file name.
	 */
	public final void setFileName(String fileName) {
		// A null argument keeps the previous file name.
		if (fileName != null) {
			this.fileName = fileName;
		}
	}
	
	/**
	 * Sets the name for this map.
	 * @param name String with the name.
	 */
	public final void setName(String name) {
		// Same null rule as setFileName.
		if (name != null) {
			this.name = name;
		}
	}
	
	/**
	 * Sets the label for this map.
	 * @param label String with the label.
	 * @param index Position of the label in the array 
	 * <br>(from 0 to 6, see getLabel() method).
	 * @see getLabel(int index).
	 */	
	public final void setLabel(String label, int index) {
		// Null labels and indices outside 0..6 are ignored without any signal to the caller.
		if (label != null)
			if (0 <= index && index < 7)
				labels[index] = label;
	}
	/**
	 * Sets the threshold for this map.
	 * @param threshold The float value to set.
	 * @param index Position of the value in the array 
	 * <br>(from 0 to 5).
	 */	
    public final void setThreshold(float threshold, int index) {
		// This and the other array setters ignore indices outside 0..5.
		if (0 <= index && index < 6) thresholds[index] = threshold;    		
    }
	/**
	 * Sets the limit for this map.
	 * @param limit The float value to set.
	 * @param index Position of the value in the array 
	 * <br>(from 0 to 5).
	 */		
    public final void setLimit(float limit, int index) {
		if (0 <= index && index < 6) limits[index] = limit;    		    	
    }
	/**
	 * Sets the scale for this map.
	 * @param scale The float value to set.
	 * @param index Position of the value in the array 
	 * <br>(from 0 to 5).
	 */		    
    public final void setScale(float scale, int index) {
		if (0 <= index && index < 6) scales[index] = scale;    		    	    	
    }
	/**
	 * Sets an agent id for this map.
	 * @param agentId The int value to set.
	 * @param index Position of the value in the array 
	 * <br>(from 0 to 5, see getAgentId() method).
	 * @see getAgentId(int index).
	 */		
    public final void setAgentId(int agentId, int index) {
		if (0 <= index && index < 6) agentIds[index] = agentId;    		
    }
	/**
	 * Sets an agent's team for this map.
	 * @param team The int value to set.
	 * @param index Position of the value in the array 
	 * <br>(from 0 to 5, see getTeam() method).
	 * @see getTeam(int index).
	 */		    
    public final void setTeam(int team, int index) {
		if (0 <= index && index < 6) teams[index] = team;        	
    }
	/**
	 * Sets the flag for this map.
	 * @param flag The int value to set.
	 * @param index Position of the value in the array 
	 * <br>(from 0 to 5).
	 */		       
    public final void setFlag(int flag, int index) {
		if (0 <= index && index < 6) flags[index] = flag;        		
    }
	/**
	 * Sets an agent's start position X for this map.
	 * @param x The float value to set.
	 * @param index Position of the value in the array 
	 * <br>(from 0 to 5).
	 */		       
    public final void setStartX(float x, int index) {
		if (0 <= index && index < 6) startX[index] = x;        		    	    	    	    	    	
    }
	/**
	 * Sets an agent's start position Y for this map.
	 * @param y The float value to set.
	 * @param index Position of the value in the array 
	 * <br>(from 0 to 5).
	 */		       
    public final void setStartY(float y, int index) {
		if (0 <= index && index < 6) startY[index] = y;        		    	    	    	    	    	
    }
    /**
	 * Sets an agent's start position Z for this map.
	 * @param z The float value to set.
	 * @param index Position of the value in the array 
	 * <br>(from 0 to 5).
	 */	
    public final void setStartZ(float z, int index) {
		if (0 <= index && index < 6) startZ[index] = z;        		    	    	    	    	    	    	
    }
    /**
	 * Sets a text for this map.
	 * @param text String with the text.
	 * @param index Position of the value in the array 
	 * <br>(from 0 to 5).
	 */	
    public final void setText(String text, int index) {
		// Unlike setName and setLabel, a null text is stored.
		if (0 <= index && index < 6) texts[index] = text;        		        	    	        
    }
    /**
	 * Sets an index for this map.
	 * @param offset The int value to set.
	 * @param index Position of the value in the array 
	 * <br>(from 0 to 5, see getIndex() method).
	 * @see getIndex(int index).
	 */	
    public final void setIndex(int offset, int index) {
    	if (0 <= index && index < 6) indices[index] = offset;
    }      
    /**
	 * Returns a label in the array 
	 * <br>(from 0 to 6, see setLabel() method).
	 * @param index Position of the label in the array.
	 * @see setLabel(String label, int index).
	 * @return String with the map label.
	 */	    
    public final String getLabel(int index) {
    	// Out-of-range indices yield "" rather than throwing. After deserialize, labels may be
    	// shorter or null, and then an in-range index can still throw.
    	if (0 <= index && index < 7) return labels[index];
    	return "";
    }
    /**
	 * Returns the stored agent id (if it exists).
	 * @param index Position of the value in the array 
	 * <br>(from 0 to 5, see setAgentId() method).
	 * @see setAgentId(int agentId, int index).
	 * @return Agent id if found.
	 */	        
    public final int getAgentId(int index) {
    	// Out-of-range indices yield 0, which cannot be told apart from a stored 0.
    	if (0 <= index && index < 6) return agentIds[index];
    	return 0;
    }
    /**
	 * Returns the stored team (if it exists).
	 * @param index Position of the team in the array 
	 * <br>(from 0 to 5, see setTeam() method).
	 * @see setTeam(int team, int index).
	 * @return Team if found.
	 */	            
    public final int getTeam(int index) {
    	if (0 <= index && index < 6) return teams[index];
    	return 0;    	
    }
    
    /**
	 * Returns the stored index (if it exists).
	 * @param index Position of the index in the array 
	 * <br>(from 0 to 5, see setIndex() method).
	 * @see setIndex(int offset, int index).
	 * @return Index if found.
	 */	            
    public final int getIndex(int index) {
	    if (0 <= index && index < 6) return indices[index];
		return 0;    
    }
    /**
     * Calls the store manager for registering the class.
     */
    public static void registerSelf() {
	   try {
            // ScriptException is printed and swallowed; unchecked exceptions still propagate to
            // the caller.
            PersistenceManager.getInstance().register(MapRecord.class);
	   } catch (ScriptException scriptException) {
	       scriptException.printStackTrace();
	   }
    }
    
    /**
     * Loads data from the record store.
     * @return true if a record with the given id was found.
     */
    public final boolean load(int id) {
	   // Any exception makes load return false, but fields already copied before the failure stay
	   // overwritten.
	   try {
		RecordSet things;
		int iterations;
		  
		// Fetch the stored records
		things = PersistenceManager.getInstance().find(MapRecord.class, null, null);
		// Every stored record is fetched and scanned linearly, so the cost grows with the size of
		// the store.
		iterations = things.size();
		
		if (iterations > 0) {
			MapRecord thing;
					
	        // The first record whose mapId matches wins; later duplicates of the same id are never
	        // read.
	        for (int i = 0; i < iterations; i++) {
	            // Record at the current position
	            thing = (MapRecord) things.getRecord(i);
	            
	            if (thing.mapId == id) {
	            	this.mapId = thing.mapId;
	            	this.name = thing.name;
	            	this.fileName = thing.fileName;
		            this.type = thing.type;
		            this.radius = thing.radius;
		            this.debugMode = thing.debugMode;
		            this.goalType = thing.goalType;
		            this.goalX = thing.goalX;
		            this.goalY = thing.goalY;
		            this.goalZ = thing.goalZ;
		            this.agentCount = thing.agentCount;
		            // These arrays are assigned by reference, so this record and the fetched one
		            // share them afterwards and a write through either shows in both.
		            this.startX = thing.startX;
		            this.startY = thing.startY;	            
		            this.startZ = thing.startZ;	            
		            this.thresholds = thing.thresholds;	            
		            this.limits = thing.limits;	            
		            this.scales = thing.scales;	    
		            this.texts = thing.texts;	
		            this.flags = thing.flags;
		            
		            // Labels are copied element by element into this record's own array, which
		            // needs at least 7 entries. visible, selectedIndex, weights, heights, sizes,
		            // codes, extras and masks are not taken from the stored record.
		            for (int j = 0; j < 7; j++) {
		            	this.labels[j] = thing.getLabel(j);
		            }
	
		            for (int j = 0; j < 6; j++) {
		            	// Positions whose stored agent id is 0 are skipped and keep this record's
		            	// current agent id, index and team. A nonzero agent id brings its index and
		            	// team along even when those are 0.
		            	if (thing.getAgentId(j) != 0) {
		            		this.agentIds[j] = thing.getAgentId(j);
		            		this.indices[j] = thing.getIndex(j);
		            		this.teams[j] = thing.getTeam(j);            		
		            	}
		            }
		            
		            return true;
	            }
	    	}
	        
	        return false;	            
		}
	    
	    // An empty store also returns false.
	    return false;
	   } catch (ScriptException scriptException) {
	       scriptException.printStackTrace();
	       return false;
	   } catch (Exception exception) {
		   exception.printStackTrace();
		   return false;
	   }
    }

    /**
	 * Reemplaza &lt; y &gt; por < y > en los textos
	 * para que se pueden leer los datos reales
	 */    
    private void unescapeAngleBrackets() {
    	String s[];
    	int i;
		  
        s = new String[6];

		// Only the first 6 texts are processed, whatever the array length.
		for (int j = 0; j < 6; j++) {
			if (texts[j] != null && !texts[j].equalsIgnoreCase("")) {
				i = 0;
				
				// Each pass searches again from position 0, and the loop ends only once no "&lt;"
				// remains. For example, "a&lt;b&lt;c" becomes "a<b<c" after two passes. Because
				// the search restarts, "&&lt;lt;" turns into "&lt;" and then into "<".
				while(i != -1) {
					i = texts[j].indexOf("&lt;", 0);
					
					if(i >= 0) {
						s[0] = texts[j].substring(0, i);
						// Adding 4 skips the entity; its single-character replacement shortens the
						// text by 3 each time.
						s[1] = texts[j].substring(i + 4);
						texts[j] = null;
						texts[j] = s[0] + "<" + s[1];
					}
				}

				// The "&gt;" pass starts only after every "&lt;" is gone, so the order of the two
				// passes can change the result for overlapping input.
				i = 0;
		        	     
				while(i != -1) {
					i = texts[j].indexOf("&gt;", 0);
					
					if(i >= 0) {
						s[0] = texts[j].substring(0, i);
						s[1] = texts[j].substring(i + 4);
						texts[j] = null;
						texts[j] = s[0] + ">" + s[1];
					}
				}			
			}
		}		
    }
    
    
    /**
	 * Reemplaza &apos; por ' en las etiquetas
	 * para que se pueden leer los datos reales
	 */    
    private void unescapeApostrophes() {
    	String[] s;

    	int i;
    	
        s = new String[6];

		// All 7 label slots are processed; a labels array with fewer entries throws here.
		for (int j = 0; j < 7; j++) {
			if (labels[j] != null && !labels[j].equalsIgnoreCase("")) {
				i = 0;

				while (i != -1) {
					i = labels[j].indexOf("&apos;", 0);
					
					if(i >= 0) {
						s[0] = labels[j].substring(0, i);
						// Adding 6 skips "&apos;". For example, "it&apos;s" becomes "it's".
						s[1] = labels[j].substring(i + 6);
						labels[j] = null;
						labels[j] = s[0] + "'" + s[1];
					}
				}
			}
		}	
    }

	/**
	 * selectedIndex is neither serialized nor copied by load, so it resets to -1 in every new
	 * instance.
	 */
	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Drops the text tables of a record that is no longer used.
	 */
	public final void release() {
		this.texts = null;
		this.labels = null;
	}

	/**
	 * Returns the store key.
	 */
	public final StoreKey getStoreKey() {
		// One static key is shared by every instance of this class.
		return storeKey;
	}

	/**
	 * The read order must mirror serialize field for field; any change to one side needs the same
	 * change to the other, or every field after it is misread.
	 */
	public final void deserialize(byte[] serialized) throws Exception {
			DataInputStream stream;

			stream = new DataInputStream(new ByteArrayInputStream(serialized));
			
			this.mapId = stream.readInt();
		    this.name = StreamUtil.readString(stream);
		    this.fileName = StreamUtil.readString(stream);
		    this.type = stream.readInt();
		    this.radius = stream.readInt();
		    this.debugMode = stream.readInt();
		    this.goalType = stream.readInt();
		    this.goalX = stream.readFloat();
		    this.goalY = stream.readFloat();
		    this.goalZ = stream.readFloat();
		    // Each array is a marker byte, where 0 means present followed by an int count and the
		    // elements. Any other marker value yields null.
		    if(stream.readByte()==0){

		        // The count comes from the data, so after deserializing, arrays can have any
		        // length rather than 6 or 7. A negative count throws NegativeArraySizeException.
		        int labels_size = stream.readInt();;
		        this.labels = new String[labels_size];
		        for(int i = 0; i < labels_size; i++){
		            this.labels[i] = StreamUtil.readString(stream);
		        }
		    } else
		    	this.labels = null;
		    
		    // visible sits between labels and agentIds in the layout, not next to the other scalars.
		    this.visible = stream.readBoolean();
		    
		    if(stream.readByte()==0){
		        int agentIds_size = stream.readInt();;
		        this.agentIds = new int[agentIds_size];
		        for(int i = 0; i < agentIds_size; i++){
		            // With DataInputStream, a present 6-element int array takes 1 + 4 + 6 * 4 = 29
		            // bytes; float arrays take the same.
		            this.agentIds[i] = stream.readInt();
		        }
		    } else
		    	this.agentIds = null;
		    
		    
		    if(stream.readByte()==0){
		        int indices_size = stream.readInt();;
		        this.indices = new int[indices_size];
		        for(int i = 0; i < indices_size; i++){
		            this.indices[i] = stream.readInt();
		        }
		    } else
		    	this.indices = null;

		    if(stream.readByte()==0){
		        int teams_size = stream.readInt();;
		        this.teams = new int[teams_size];
		        for(int i = 0; i < teams_size; i++){
		            this.teams[i] = stream.readInt();
		        }
		    } else
		    	this.teams = null;

		    if(stream.readByte()==0){
		        int flags_size = stream.readInt();;
		        this.flags = new int[flags_size];
		        for(int i = 0; i < flags_size; i++){
		            this.flags[i] = stream.readInt();
		        }
		    } else
		    	this.flags = null;

		    if(stream.readByte()==0){
		        int startX_size = stream.readInt();;
		        this.startX = new float[startX_size];
		        for(int i = 0; i < startX_size; i++){
		            this.startX[i] = stream.readFloat();
		        }
		    } else
		    	this.startX = null;

		    if(stream.readByte()==0){
		        int startY_size = stream.readInt();;
		        this.startY = new float[startY_size];
		        for(int i = 0; i < startY_size; i++){
		            this.startY[i] = stream.readFloat();
		        }
		    } else
		    	this.startY = null;

		    if(stream.readByte()==0){
		        int startZ_size = stream.readInt();;
		        this.startZ = new float[startZ_size];
		        for(int i = 0; i < startZ_size; i++){
		            this.startZ[i] = stream.readFloat();
		        }
		    } else
		    	this.startZ = null;

		    if(stream.readByte()==0){
		        int thresholds_size = stream.readInt();;
		        this.thresholds = new float[thresholds_size];
		        for(int i = 0; i < thresholds_size; i++){
		            this.thresholds[i] = stream.readFloat();
		        }
		    } else
		    	this.thresholds = null;

		    if(stream.readByte()==0){
		        int limits_size = stream.readInt();;
		        this.limits = new float[limits_size];
		        for(int i = 0; i < limits_size; i++){
		            this.limits[i] = stream.readFloat();
		        }
		    } else
		    	this.limits = null;

		    if(stream.readByte()==0){
		        int scales_size = stream.readInt();;
		        this.scales = new float[scales_size];
		        for(int i = 0; i < scales_size; i++){
		            this.scales[i] = stream.readFloat();
		        }
		    } else
		    	this.scales = null;

		    if(stream.readByte()==0){
		        int texts_size = stream.readInt();;
		        this.texts = new String[texts_size];
		        for(int i = 0; i < texts_size; i++){
		            this.texts[i] = StreamUtil.readString(stream);
		        }
		    } else
		    	this.texts = null;
		    
		    if(stream.readByte()==0){
		        int weights_size = stream.readInt();;
		        this.weights = new float[weights_size];
		        for(int i = 0; i < weights_size; i++){
		            this.weights[i] = stream.readFloat();
		        }
		    } else
		    	this.weights = null;
	
		    if(stream.readByte()==0){
		        int heights_size = stream.readInt();;
		        this.heights = new float[heights_size];
		        for(int i = 0; i < heights_size; i++){
		            this.heights[i] = stream.readFloat();
		        }
		    } else
		    	this.heights = null;
	
		    if(stream.readByte()==0){
		        int sizes_size = stream.readInt();;
		        this.sizes = new float[sizes_size];
		        for(int i = 0; i < sizes_size; i++){
		            this.sizes[i] = stream.readFloat();
		        }
		    } else
		    	this.sizes = null;
	
		    if(stream.readByte()==0){
		        int codes_size = stream.readInt();;
		        this.codes = new int[codes_size];
		        for(int i = 0; i < codes_size; i++){
		            this.codes[i] = stream.readInt();
		        }
		    } else
		    	this.codes = null;

		    if(stream.readByte()==0){
		        int extras_size = stream.readInt();;
		        this.extras = new int[extras_size];
		        for(int i = 0; i < extras_size; i++){
		            this.extras[i] = stream.readInt();
		        }
		    } else
		    	this.extras = null;
		    
		    if(stream.readByte()==0){
		        int masks_size = stream.readInt();;
		        this.masks = new int[masks_size];
		        for(int i = 0; i < masks_size; i++){
		            this.masks[i] = stream.readInt();
		        }
		    } else
		    	this.masks = null;
		    
		    // priority comes last in the layout even though it is declared among the scalars.
		    this.agentCount = stream.readInt();

		    // Fields are assigned as they are read, so truncated input throws an EOFException
		    // partway and leaves the earlier fields already replaced.
		    stream.close();
	}
	
	/**
	 * Writes fields in exactly the order deserialize reads them. A null array is written as the
	 * single marker byte 1.
	 */
	public final byte[] serialize() throws Exception {
			ByteOutput output;
			int index;
	
			output = new ByteOutput();
			
			 // Writing serialized data...
	        output.writeInt(this.mapId);
	
	        StreamUtil.writeString(output, this.name);
	
	        StreamUtil.writeString(output, this.fileName);
	        
	        output.writeInt(this.type);
	        output.writeInt(this.radius);
	        output.writeInt(this.debugMode);
	        output.writeInt(this.goalType);
	        output.writeFloat(this.goalX);
	        output.writeFloat(this.goalY);
	        output.writeFloat(this.goalZ);
	        
	        if(this.labels == null)
	        	output.writeByte(1);
	        else {
	            // Marker 0, then the count, then each element; deserialize relies on this exact
	            // sequence.
	            output.writeByte(0);
	            index = this.labels.length;
	            output.writeInt(index);
	            
	            for(int i=0; i<index; i++) {
	                StreamUtil.writeString(output, this.labels[i]);
	            }
	        }
	        
	        output.writeBoolean(this.visible);
	        
	        if(this.agentIds == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.agentIds.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeInt(this.agentIds[i]);
	            }
	        }
	
	        if(this.indices == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.indices.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeInt(this.indices[i]);
	            }
	        }
	
	        if(this.teams == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.teams.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeInt(this.teams[i]);
	            }
	        }
	
	        if(this.flags == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.flags.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeInt(this.flags[i]);
	            }
	        }
	        
	        if(this.startX == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.startX.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeFloat(this.startX[i]);
	            }
	        }
	
	        if(this.startY == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.startY.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeFloat(this.startY[i]);
	            }
	        }
	
	        if(this.startZ == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.startZ.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeFloat(this.startZ[i]);
	            }
	        }
	
	        if(this.thresholds == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.thresholds.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeFloat(this.thresholds[i]);
	            }
	        }
	
	        if(this.limits == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.limits.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeFloat(this.limits[i]);
	            }
	        }
	
	        if(this.scales == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.scales.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeFloat(this.scales[i]);
	            }
	        }
	
	        if(this.texts == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.texts.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	            	StreamUtil.writeString(output, this.texts[i]);
	            }
	        }
	        
	        if(this.weights == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.weights.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeFloat(this.weights[i]);
	            }
	        }
	
	        if(this.heights == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.heights.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeFloat(this.heights[i]);
	            }
	        }
	
	        if(this.sizes == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.sizes.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeFloat(this.sizes[i]);
	            }
	        }
	
	        if(this.codes == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.codes.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeInt(this.codes[i]);
	            }
	        }
	        
	        if(this.extras == null)
	        	output.writeByte(1);
	        else {	
	            output.writeByte(0);
	            index = this.extras.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeInt(this.extras[i]);
	            }
	        }
	        
	        if(this.masks == null)
	        	output.writeByte(1);
	        else {
	            output.writeByte(0);
	            index = this.masks.length;
	            output.writeInt(index);
	            for (int i = 0; i < index; i++) {
	                output.writeInt(this.masks[i]);
	            }
	        }
	        
	        // Written last to match the position where deserialize reads priority.
	        output.writeInt(this.agentCount);
	        
	        output.flush();
		
			return output.toByteArray();                    
	}
}
