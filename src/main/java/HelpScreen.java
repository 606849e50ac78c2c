/*
 * Shows a full-screen settings menu with three toggle rows for sound, vibration and language,
 * drawn over the host's background image with a translucent band behind the soft-key labels. The
 * row texts and the labels are refreshed from the first SaveData record at construction and again
 * on every paint. A key press moves the wrapping selection, toggles the selected row and writes it
 * back through saveSettings, opens the language screen, or saves and returns to the host. Rows are
 * recognised by their text, and comparisons use the variant index into the Texts arrays, so a
 * toggle only works when the row text was produced with that same variant.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class HelpScreen extends Canvas
{
	/**
	 * The soft-key labels and row texts start at index 1 of each Texts array, which matches the
	 * initial variant, until loadSettings replaces them.
	 */
	private String leftLabel        = Texts.SELECT[1];
	private String rightLabel       = Texts.BACK[1];
	private String[] items          = {Texts.MELODY[1], Texts.VIBRATION_ON[1], Texts.LANGUAGE[1]};
    private Font font               = null;
    private int fontHeight          = 0;
    /**
     * One-pixel-high translucent strip, itemWidth pixels wide, drawn again and again to fill the
     * menu rows; it is rebuilt whenever rowsBuilt is false.
     */
    private Image rowImage          = null;   
	/**
	 * One-pixel-high translucent strip across the screen, drawn again and again behind the
	 * soft-key labels; it is created once, on the first paint.
	 */
	private Image backgroundImage   = null;   
	/**
	 * Cleared by invalidateRows, so the next paint rebuilds rowImage at the current text width.
	 */
	private boolean rowsBuilt       = false;     
    private int margin              = 5;   
    /**
     * Row under the cursor, kept in the range 0 to 2 by the wrap-around in keyPressed.
     */
    private int selectedIndex       = 0;
    /**
     * Index into every Texts array; loadSettings sets it from the stored language.
     */
    private int variant             = 1;
    private MenuCanvas2 host        = null;
    private MIDlet midlet           = null;
    private MenuCanvas settingsScreen = null;
public HelpScreen(MIDlet midlet, MenuCanvas2 host) 
{
    super();
	this.midlet = midlet; 
    this.host = host;
	setFullScreenMode(true);
	init();
}

private void init()
{
	// Loads the stored state first, so the rows and labels already match the saved language before
	// anything is drawn.
	loadSettings();
	repaint();
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    fontHeight = font.getHeight();
    // Language sub-screen, created once with this canvas passed as its parent; activateRow
    // switches the display to it.
    settingsScreen = new MenuCanvas(midlet, this, 0, true);
}

public final void paint(Graphics g)
{
	try
	{
		// Re-reads the store on every paint, so the texts follow whatever the store holds at that
		// moment, at the cost of one store lookup per frame.
		loadSettings();
        g.setColor(0x000000); 
        g.fillRect(0, 0, getWidth(), getHeight());
		if (host.getBackgroundImage() != null)
		{
			// Vertically and horizontally center the background
			g.drawImage(	host.getBackgroundImage(), 
						(getWidth()-host.getBackgroundImage().getWidth())/2, 
						(getHeight()-host.getBackgroundImage().getHeight())/2, 
						Graphics.TOP|Graphics.LEFT);
		}

        // Draw soft keys background items                
        final Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        final int bottom = getHeight();        
		final int fontHeight = labelFont.getHeight();
        // Baseline for the menu, and the three rows stack upward from it. Example: height 320,
        // font height 15 and margin 5 give 320 - 15 - 10 = 295.
        final int yPosition = getHeight() - fontHeight - 2 * margin;
		final int totalHeight = 3 * this.fontHeight;
		
		// Create the background image if needed
        if (backgroundImage == null)
        {
        	// Uses the longer screen side, so the cached strip still covers the width if width and
        	// height swap.
        	final int width = (getWidth() > getHeight()) ? getWidth() : getHeight();
	        int [] buffer   = new int[width];
    	    // Fill with semi-transparent red
        	for (int i = 0; i < buffer.length; i++) {buffer[i] = 0x7FFF0000;}
        	backgroundImage = Image.createRGBImage(buffer, width, 1, true);
        }
        // Stacks totalHeight copies of the strip, one pixel apart, starting at bottom - fontHeight
        // - 2 * margin; a font height of 15 gives 45 rows.
        if (backgroundImage != null)        
            for (int i = 0; i < totalHeight; i++)
                g.drawImage(backgroundImage, 0, bottom - this.fontHeight - 2 * margin + i, Graphics.LEFT|Graphics.TOP);        
                                
        // Draw soft keys labels        
        final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(boldFont);
        g.setColor(0xFFFFFF);
        // Both labels are anchored by their bottom edge, margin pixels above the screen bottom, at
        // opposite corners.
        g.drawString(leftLabel, margin, getHeight() - margin, Graphics.LEFT|Graphics.BOTTOM);
        g.drawString(rightLabel, getWidth() - margin, getHeight() - margin, Graphics.RIGHT|Graphics.BOTTOM);        
                
        // Draw the menu        
        if (items != null)
        {
	        int biggestWidth    = 0;	          
    	    int xPosition       = 0;	          
		 
			// Calculate the biggest of all rows width
			for (int i = 0; i < 3 ; i++)
			{
				// Widths are measured with the medium bold font, so itemWidth fits the widest of
				// the three texts in that font.
				final int sWidth = boldFont.stringWidth(items[i]);
				if (sWidth > biggestWidth) biggestWidth = sWidth;
			}
			// Example: font height 15 and margin 5 give rows 20 pixels high, and a widest text of
			// 60 gives an itemWidth of 70.
			final int itemHeight 	= fontHeight + margin;
			final int itemWidth 	= biggestWidth + (2 * margin);
            				
			if (!rowsBuilt)
			{
				// The flag is set before building, so the strip is made only once until
				// invalidateRows clears the flag again.
				rowsBuilt = true;
    	        int [] buffer   = new int[itemWidth];
    	        // Fill with semi-transparent red
        	    for (int i = 0; i < buffer.length; i++) {buffer[i] = 0x7FFF0000;}
        	    rowImage = null;
        	    rowImage = Image.createRGBImage(buffer, itemWidth, 1, true);
        	}
            if (rowImage != null)
            {
				final int baseY = yPosition;
				for (int row = 0; row < 3; row++)
				{
					// The row blocks sit above yPosition. With yPosition 295 and itemHeight 20
					// they start at 275, 255 and 235, and each is filled with itemHeight strips.
					final int bndY = baseY - (itemHeight * (row+1));
					for (int i = 0; i < itemHeight; i++)
	            		g.drawImage(rowImage, xPosition, bndY+i, Graphics.LEFT|Graphics.TOP);
				}
            }
            
        	// The first text top sits margin pixels below the top block: 295 - 60 + 5 = 240, then
        	// 260 and 280 after each itemHeight step.
        	int cellY = yPosition - itemHeight * 3 + margin;
        	int margin = this.margin;

        	// Draw the rows
			for (byte i = 0; i < 3; i++)
			{
			    if (i == selectedIndex)
				{
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
					g.setColor(0xFFFFFF);     
				    // The outline starts 3 pixels above the text top and is one row high, which
				    // marks the selected row.
				    g.drawRect(0, cellY - 3, itemWidth - 1, itemHeight);
				}
				else
				{
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					g.setColor(0xFFFFFF);						
				}		
			    g.drawString(items[i], margin, cellY, Graphics.LEFT|Graphics.TOP);
			
				cellY += itemHeight;
			}            	        	    						
		}
    }
    catch (Exception ex) {ex.printStackTrace();}
}

/**
 * Handles MIDP and mapping canvas events
 */
public final void keyPressed(int keyCode)
{
	// Arrows and fire are also matched by game action, whatever codes the handset gives them.
	keyCode = GfxUtil.menuKey(this, keyCode);
   	// Both game-action constants and raw key codes are matched against the value GfxUtil.menuKey
   	// returns; a value that matches nothing only triggers the repaint at the end.
   	switch (keyCode)
	{
    	case Canvas.UP:
    	case Canvas.KEY_NUM2:
    	case -1:
    	{
			// Moving up from row 0 wraps to row 2, and moving down from row 2 wraps to row 0.
			selectedIndex--;
			if (selectedIndex < 0)
				selectedIndex = 2;
	        repaint();
    		break;
    	}
    	case Canvas.DOWN:
    	case Canvas.KEY_NUM8:
    	case -2:
    	{
			selectedIndex++;
			if (selectedIndex >= 3)
				selectedIndex = 0;
	        repaint();
    		break;
    	}
		case Canvas.LEFT:
		case Canvas.FIRE:
		case Canvas.KEY_NUM5:
		case -5:
		case -6:
		case -21:
		{
			activateRow(selectedIndex);
			break;
		}
		case Canvas.RIGHT:
		case -22:
		case -7:
		{
			// Stores the current toggles before handing the display back to the host.
			saveSettings();
	        Display.getDisplay(midlet).setCurrent(host);
			break;
		}
	}
	repaint();
}

private void activateRow(int row)
{
	// The row is identified by its displayed text, trimmed and compared case-insensitively with
	// the labels of the current variant. Each toggle swaps to the opposite label and then saves,
	// and text that matches no label does nothing.
	if (items[row].trim().equalsIgnoreCase(Texts.MELODY[variant].trim()))
	{
		items[row] = Texts.NO_MELODY[variant];
		saveSettings();
		// The melody toggles also set the host's background flag: false on switching to no melody,
		// true on switching back.
		host.setBackgroundFlag(false);
		return;
	}
	else
	if (items[row].trim().equalsIgnoreCase(Texts.NO_MELODY[variant].trim()))
	{
		items[row] = Texts.MELODY[variant];
		saveSettings();
		host.setBackgroundFlag(true);
		return;
	}
	else
	if (items[row].trim().equalsIgnoreCase(Texts.VIBRATION_ON[variant].trim()))
	{
		items[row] = Texts.VIBRATION_OFF[variant];
		saveSettings();
		return;
	}
	else
	if (items[row].trim().equalsIgnoreCase(Texts.VIBRATION_OFF[variant].trim()))
	{
		items[row] = Texts.VIBRATION_ON[variant];
		saveSettings();
		return;
	}
	else
	if (items[row].trim().equalsIgnoreCase(Texts.LANGUAGE[variant].trim()))
	{
		// The language row changes no state here; it only shows the language screen.
		if (settingsScreen != null)
	        Display.getDisplay(midlet).setCurrent(settingsScreen);
	}
}

/**
 * This reads only record 0, and only if the store holds one. When the store is empty, items and
 * the soft-key labels keep their current values, at first the English defaults. variant comes
 * from language and indexes every
 * Texts label array, so language must be a valid index into them.
 */
private void loadSettings()
{
	try
	{
		RecordSet records = PersistenceManager.getInstance().find(SaveData.class, null, null);
		if (records.size() > 0)
		{
			final SaveData saveData = (SaveData)records.getRecord(0);
			variant = saveData.language;
			if (saveData.soundEnabled)
				items[0] = Texts.MELODY[variant];
			else
				items[0] = Texts.NO_MELODY[variant];
			if (saveData.vibrationOn)
			{
				items[1] = Texts.VIBRATION_ON[variant];
				// host.active mirrors the stored vibration flag.
				host.active = true;
			}
			else
			{
				items[1] = Texts.VIBRATION_OFF[variant];
				host.active = false;
			}
			// Indexed with saveData.language directly, which holds the same value as variant at
			// this point.
			items[2] = Texts.LANGUAGE[saveData.language];    
			leftLabel		  		= Texts.SELECT[variant];
			rightLabel		  		= Texts.BACK[variant];
		}
	}
	catch (ScriptException ex){ex.printStackTrace();}
	catch (Exception ex){ex.printStackTrace();}
}

private void saveSettings()
{
	try
	{
		// Only an existing first record is updated, so with an empty store nothing is written.
		// Only sound and vibration are written; the language is left as stored.
		RecordSet records = PersistenceManager.getInstance().find(SaveData.class, null, null);
		if (records.size() > 0)
		{
			final SaveData saveData = (SaveData)records.getRecord(0);
			// A row text that matches neither label leaves that stored flag as it was.
			if (items[0].trim().equalsIgnoreCase(Texts.MELODY[variant].trim()))
				saveData.soundEnabled = true;
			if (items[0].trim().equalsIgnoreCase(Texts.NO_MELODY[variant].trim()))
				saveData.soundEnabled = false;
			if (items[1].trim().equalsIgnoreCase(Texts.VIBRATION_ON[variant].trim()))
			{
				// host.active is kept in step with the vibration value being saved.
				host.active = true;            
				saveData.vibrationOn = true;
			}
			if (items[1].trim().equalsIgnoreCase(Texts.VIBRATION_OFF[variant].trim()))
			{
				host.active = false;            
				saveData.vibrationOn = false;
			}
			PersistenceManager.getInstance().save(saveData);
		}
	}
	catch (ScriptException ex){ex.printStackTrace();}
	catch (Exception ex){ex.printStackTrace();}
}

public final Image getBackground()
{
	// Delegates to the host; this screen keeps no background of its own.
	return host.getBackgroundImage();
}

public final void invalidateRows()
{
	// Makes the next paint rebuild rowImage, and asks the host to redo its layout too.
	rowsBuilt = false;
    host.invalidateLayout();		
}

}
