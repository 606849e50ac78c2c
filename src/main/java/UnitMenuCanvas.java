/*
 * Shows the units of a GameScreen as a full-screen menu stacked above a translucent bottom bar
 * that carries accept and back labels. loadItems copies names, descriptions and ids and appends a
 * Reset BD entry, and paint and keyPressed read those arrays. Selecting a unit opens a
 * ScriptScreen with its description, while the last entry wipes the stored data and quits.
 * saveValue writes edited text into the matching MapRecord, then mirrors it through applyValue.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class UnitMenuCanvas extends Canvas{
	/**
	 * levelIndex 1 selects the English entry of each Texts array. margin is the padding in pixels
	 * used throughout the layout.
	 */
	private int levelIndex = 1, margin = 5,selectedIndex = 0;
	private String levelText=Texts.ACCEPT[levelIndex], backText = Texts.BACK[levelIndex];
	private MenuCanvas2 returnScreen = null;
	private GameScreen menuModel = null;
	private MIDlet midlet = null;
	private String[] itemValues = null, itemNames = null;
	private int[] itemIds = null;
	private Font font = null;
	private int fontHeight = 0;
	private ScriptScreen subScreen = null;
	private Image highlightImage = null, bottomBarImage = null;
	private boolean highlightReady = false;
	
	public UnitMenuCanvas(MIDlet midlet, MenuCanvas2 returnScreen, GameScreen menuModel){
		setFullScreenMode(true);
		levelText = Texts.ACCEPT[levelIndex];
		backText = Texts.BACK[levelIndex];
		this.midlet = midlet;
		this.returnScreen = returnScreen;
		this.menuModel = menuModel;
		
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
		
		try{
			// A one-pixel row of 0x7FFF0000, red with alpha 0x7F, is built once and drawn
			// repeatedly in paint to lay down a half-transparent band.
			int[] rgb = new int[getWidth()];
			for(int i=0;i<getWidth();i++)
				rgb[i] = 0x7FFF0000;
			bottomBarImage = Image.createRGBImage(rgb, getWidth(), 1, true);
		}catch(Exception ioe){
			ioe.printStackTrace();
		}
	}
	
	public final void loadItems(){
		highlightReady = false;
		itemNames = null;
		// Names get one extra slot for the reset entry, while itemValues has only unitCount slots.
		// keyPressed tests for the last index before it reads itemValues.
		itemNames = new String[menuModel.unitCount+1];
		itemIds = new int[menuModel.unitCount+1];
		itemValues=null;
		itemValues= new String[menuModel.unitCount];
		int i=0;
		for(;i<menuModel.unitCount;i++){
			itemNames[i] = menuModel.getUnitName(i);
			itemValues[i] = menuModel.getUnitDescription(i);
			itemIds[i] = menuModel.getUnitId(i);
		}
		itemNames[i] = "Reset BD";
	}
	
	public final void paint(Graphics g){
		setFullScreenMode(true);
		g.setColor(0x00);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		if(returnScreen.getBackgroundImage()!=null){
			g.drawImage(returnScreen.getBackgroundImage(), (getWidth()-returnScreen.getBackgroundImage().getWidth())/2, (getHeight()-returnScreen.getBackgroundImage().getHeight())/2, Graphics.LEFT|Graphics.TOP);
		}
		
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		int fh = f.getHeight();
		int left=0, top=0, maxw = 0;
		int sh = getHeight();
		
		if(bottomBarImage!=null){
			// The rows start at height - fontHeight - 2*margin and run for three font heights.
			// With height 320, fontHeight 15 and margin 5, the band starts at 295, so only 25 of
			// its 45 rows fall on screen.
			for(int i=0;i<fontHeight*3;i++){
				g.drawImage(bottomBarImage, 0, getHeight()-fontHeight-2*margin+i, 
						Graphics.LEFT|Graphics.TOP);
			}
		}
		
		f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(f);
		g.setColor(0xFFFFFF);
		g.drawString(levelText,margin , getHeight()-margin, Graphics.BOTTOM|Graphics.LEFT);
		g.drawString(backText, getWidth()-margin, getHeight()-margin, Graphics.BOTTOM|Graphics.RIGHT);
		
		if(itemNames!=null){
			int tmph;
			for(int i=0,tmpw=0;i<itemNames.length;i++){
				if((tmpw=f.stringWidth(itemNames[i]))>maxw)
					maxw=tmpw;
			}
			
			// The highlight width is the widest name in the medium bold font, plus a margin on
			// each side.
			maxw = maxw + 2*margin;
			tmph = fh+margin;
			
			// loadItems clears highlightReady, so the strip is rebuilt only when the names, and so
			// maxw, may have changed.
			if(!highlightReady){
				highlightReady=true;
				int[] rgb = new int[maxw];
				for(int i=0;i<maxw;i++)
					rgb[i] = 0x7FFF0000;
				highlightImage = Image.createRGBImage(rgb, maxw, 1, true);
			}
			
			if(highlightImage!=null){
				for(int i=0;i<itemNames.length;i++){
					for(int j=0;j<tmph;j++){
						// Band i covers the tmph rows ending i bands above the bar's top edge, so
						// the bands stack upward from the bar with no gaps.
						g.drawImage(highlightImage, 0, sh-fh-2*margin-tmph*(i+1)+j, 
								Graphics.LEFT|Graphics.TOP);
					}
				}
			}
			
			left = margin;
			// Text runs top-down from the topmost band. With sh 320, fh 15, margin 5 and three
			// items, tmph is 20, so names go at 240, 260 and 280, just above the bar at 295.
			top = sh-fh-2*margin-tmph*itemNames.length + margin;
			
			for(int i=0;i<itemNames.length;i++){
				if(i!=selectedIndex){
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					g.setColor(0xFFFFFF);
				}
				else {
					f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
					g.setFont(f);
					g.setColor(0xFFFFFF);
					// The selected row gets a white frame, starting 3 pixels above its text and as
					// wide as the highlight.
					g.drawRect(0, top-3, maxw-1, fh+margin);
				}
				g.drawString(itemNames[i],left, top, Graphics.LEFT|Graphics.TOP);
				top+=margin+fh;
			}
		}
	}
	
	public final void keyPressed(int keyCode){
		// Arrows and fire are also matched by game action, whatever codes the handset gives them.
		keyCode = GfxUtil.menuKey(this, keyCode);
		switch(keyCode){
			case -22:
			case -7:
			case Canvas.RIGHT:
				Display.getDisplay(midlet).setCurrent(returnScreen);
				break;
			case -21:
			case -6:
			case -5:
			case Canvas.LEFT:
			case Canvas.FIRE:
			case Canvas.KEY_NUM5:
				// the last entry resets the database and quits
				if(selectedIndex==itemNames.length-1){
					exitApp();
					break;
				}
				// One ScriptScreen is created on first use and then reused, with only its text
				// changing for later selections.
				if(subScreen==null)
					subScreen= new ScriptScreen(midlet, this, itemValues[selectedIndex]);
				else subScreen.setScriptText(itemValues[selectedIndex]);
				subScreen.refreshView();
				break;
			case -2:
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				selectedIndex++;
				// Down and up wrap around, so moving down from the reset entry returns to the
				// first unit.
				if(selectedIndex>=itemNames.length)
					selectedIndex = 0;
				repaint();
				break;
			case -1:
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				selectedIndex--;
				if(selectedIndex<0)
					selectedIndex = itemNames.length-1;
				repaint();
				break;
			default:
				break;
		}
		repaint();
	}
	
	public final void applyValue(String newValue){
		// Updates the cached description at the current selection and passes the item name with
		// the new text to the MenuCanvas2.
		itemValues[selectedIndex] = newValue;
		returnScreen.setStatus(itemNames[selectedIndex], newValue);
	}
	
	 /**
	  * The stored map record of the current level is used. The value is written to the unit whose
	  * id matches the selected item, and the screen is updated only after the save succeeds.
	  * Returns false if there is no such record, no id matches, or an exception is thrown.
	  */
	 public final boolean saveValue(String newValue){
	        try {
	            RecordSet rms = PersistenceManager.getInstance().find(MapRecord.class, null, null);
	            
	            for(int r=0;r<rms.size();r++){
	            	MapRecord mapRecord = (MapRecord)rms.getRecord(r);
	                if(mapRecord.mapId == menuModel.currentLevel){
	                	for(int j=0;j<menuModel.unitCount;j++){
	                		// Units are matched by id, not by position, because the slot j inside
	                		// the record may differ from the menu index.
	                		if(mapRecord.getAgentId(j)==itemIds[selectedIndex]){
	                			mapRecord.setText(newValue,j);
	                			PersistenceManager.getInstance().save(mapRecord);
	                			// The save and release happen before the menu's own copy changes,
	                			// so a save that throws leaves the menu untouched and returns
	                			// false.
	                			mapRecord.release();
	                			applyValue(newValue);
	                			return true;
	                		}
	                	}
	                }
	            }
	        }
	        catch(ScriptException ric) {
	            ric.printStackTrace();
	        }
	        catch(Exception ioe){
	            ioe.printStackTrace();
	        }
	        return false;
	    }
	 

	/**
	 * Caches and stores are emptied first, because notifyDestroyed ends the MIDlet without calling
	 * destroyApp.
	 */
	private void exitApp() {
		PersistenceManager.getInstance().delete(AgentData.class);
		PersistenceManager.getInstance().delete(MapRecord.class);
		PersistenceManager.getInstance().delete(SaveData.class);
		midlet.notifyDestroyed();
	}

}
