/*
 * Draws a full-screen language picker over the parent's background and stores the chosen language
 * in the first SaveData record. The parent is cast to HelpScreen in image mode and to SplashCanvas
 * otherwise, and its image is painted first. The seven language names are stacked above a bottom
 * bar whose Accept and Back labels are indexed by menuIndex. keyPressed() moves focusIndex with
 * wrap-around; confirming, or cancelling when no record exists, saves through saveSelection().
 * Either way it clears active and puts the parent back on the display, so a caller polling active
 * can wait for the choice and then call release().
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuCanvas extends Canvas {

    /*
     * VARIABLES
     */
    private int menuIndex = 1;

    /* Menu Items */
    private String[] menuItems = { Texts.LANGUAGE_NAMES[0],
    Texts.LANGUAGE_NAMES[1],
    Texts.LANGUAGE_NAMES[2],
    Texts.LANGUAGE_NAMES[3],
    Texts.LANGUAGE_NAMES[4],
    Texts.LANGUAGE_NAMES[5],
    Texts.LANGUAGE_NAMES[6] };

    private Font font = null;
    private int fontHeight = 0;
    /**
     * Loaded from a PNG in the constructor but replaced on the first paint by a one-pixel strip
     * sized to the widest label; paint() stacks this strip to shade the menu rows.
     */
    private Image menuImage = null;
    /**
     * One-pixel-tall row that paint() stacks to shade the bottom button bar.
     */
    private Image overlayImage = null;
    /**
     * Padding in pixels used for the bar height, the row height and the text inset.
     */
    private int margin = 5;
    /* Focused item */
    private int focusIndex = 0;

    /* Parent Canvas */
    private Canvas parentCanvas = null;

    private MIDlet midlet = null;

    /**
     * Used only when saveSelection() has to create the first SaveData record.
     */
    private int mapCount = 0;

    /**
     * Set on the first paint so the menu strip is built only once.
     */
    private boolean menuPainted = false;
    /**
     * Set true by the caller before showing the menu and cleared by keyPressed() on confirm or
     * cancel; the splash loader polls it to know when to continue.
     */
    public boolean active = false;
    /**
     * True when the parent is a HelpScreen, false when it is a SplashCanvas; paint() casts
     * parentCanvas on that basis.
     */
    private boolean imageMode = false;

    /**
     * A saved language in 0..6 selects the label language. A map count is kept only when positive
     * and stays 0 otherwise.
     */
    public MenuCanvas(MIDlet m, Canvas parent, int mapCount, boolean isImageMode) {
        this.setFullScreenMode(true);

        int languageIndex = SaveData.getLanguage();
        if(languageIndex >= 0 && languageIndex < 7) {
            menuIndex = languageIndex;
        }

        this.midlet = m;
        this.parentCanvas = parent;

        if(mapCount > 0) {
            this.mapCount = mapCount;
        }

        this.imageMode = isImageMode;

        // Outside image mode the saved language is overridden, so both the focus and the label
        // language start at index 1.
        if(imageMode == false) {
            focusIndex = 1;
            menuIndex = focusIndex;
        }

        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.fontHeight = font.getHeight();
        try {
            if(menuImage == null) {
                menuImage = Image.createImage("/res/ImagemMenu.png");
            }

            // Width is the larger screen dimension so the row spans the screen in either
            // orientation. Pixels are ARGB with alpha 0x7f and createRGBImage honours alpha,
            // giving a semi-transparent row. If the PNG fails to load, the exception skips this
            // step and overlayImage stays null, leaving the bar unshaded.
            int width = (getWidth() > getHeight()) ? getWidth() : getHeight();
            int[] data = new int[width];
            for(int i=0; i<data.length; i++) {
                data[i] = 0x7fff0000;
            }
            overlayImage = Image.createRGBImage(data, width, 1, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
     */
    public final void paint(Graphics g) {
        // Draw background first

        if(imageMode == true) {
            g.setColor(0x00000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            if(((HelpScreen)parentCanvas).getBackground() != null) {
                g.drawImage(((HelpScreen)parentCanvas).getBackground(), (getWidth()-((HelpScreen)parentCanvas).getBackground().getWidth()) / 2, (getHeight()-((HelpScreen)parentCanvas).getBackground().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // When the splash image exactly fits the screen it is drawn at the origin; otherwise
            // the screen is filled white and the image centred, e.g. a 200x100 image on 240x320
            // lands at (20,110).
            if(((SplashCanvas)parentCanvas).image.getWidth() == getWidth() && ((SplashCanvas)parentCanvas).image.getHeight() == getHeight() ) {
                g.drawImage(((SplashCanvas)parentCanvas).image, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                if(imageMode == false) {
                    g.setColor(0x00ffffff);
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
                g.drawImage(((SplashCanvas)parentCanvas).image, (getWidth()-((SplashCanvas)parentCanvas).image.getWidth()) / 2, (getHeight()-((SplashCanvas)parentCanvas).image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Now print Buttons Labels
        final Font SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        final int BUTTON_FONT_HEIGHT = SMALL_FONT.getHeight();
        final int BUTTON_MARGIN = 5;

        // Button bar background
        if(overlayImage != null) {
            // The band starts fontHeight + 2*margin above the bottom and stacks fontHeight*3 rows,
            // so part of it runs off the screen. With height 320, fontHeight 14 and margin 5 it
            // covers rows 296 to 337, of which 296 to 319 are visible.
            for(int i=0; i<(fontHeight*3); i++) {
                g.drawImage(overlayImage, 0, (getHeight() - fontHeight - (2*margin)) + (i), Graphics.TOP | Graphics.LEFT);
            }
        }
        final Font BUTTON_FONT2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(BUTTON_FONT2);
        g.setColor(0x00ffffff);
        // OK Button
        g.drawString(Texts.ACCEPT[menuIndex], BUTTON_MARGIN, getHeight() - BUTTON_MARGIN, Graphics.BOTTOM | Graphics.LEFT);
        // BACK Button
        g.drawString(Texts.BACK[menuIndex], getWidth() - BUTTON_MARGIN, getHeight() - BUTTON_MARGIN, Graphics.BOTTOM | Graphics.RIGHT);

        // Print Menu

        if(this.menuItems != null) {
            int maxWidth = 0;

            // Get the larger item width
            for(int i=0; i<this.menuItems.length; i++) {
                // Widths are measured in the medium bold font and blank names are skipped, so
                // maxWidth is the widest non-empty label.
                if(this.menuItems[i].equalsIgnoreCase("") == false) {
                    int width = BUTTON_FONT2.stringWidth(this.menuItems[i]);
                    if(width > maxWidth) {
                        maxWidth = width;
                    }
                }
            }

            // Allocate menu size
            final int MENU_ITEMS_FONT_HEIGHT = BUTTON_FONT_HEIGHT;
            final int totalMenuWidth = maxWidth + (margin * 2);
            // Each row is one small-font line plus one margin high; e.g. a font height of 14 and
            // margin 5 give 19-pixel rows.
            final int totalMenuHeight = MENU_ITEMS_FONT_HEIGHT + margin;

            // The strip is built only on the first paint, so it keeps the width measured then.
            if(menuPainted == false) {
                menuPainted = true;
                int[] data = new int[totalMenuWidth];
                for(int i=0; i<data.length; i++) {
                    data[i] = 0x7fff0000;
                }
                menuImage = Image.createRGBImage(data, totalMenuWidth, 1, true);
            }

            if(menuImage != null) {
                for(int i=0; i<this.menuItems.length; i++) {
                    for(int j=0; j<totalMenuHeight; j++) {
                        // Every item gets a shaded block, stacked upward from the bar one row
                        // height each, whether or not its name is blank.
                        g.drawImage(menuImage, 0, (getHeight() - MENU_ITEMS_FONT_HEIGHT - (2*margin) - (totalMenuHeight*(i+1))) + (j), Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // Text starts one margin below the top of the stack and moves down one row per item.
            // With height 320, font height 14, margin 5 and seven items, the stack top is
            // 320-14-10-133 = 163 and the first label is drawn at y 168.
            int currentY = (getHeight() - MENU_ITEMS_FONT_HEIGHT - (2*margin) - (totalMenuHeight*this.menuItems.length)) + (margin);

            // Print menu elements
            for(int i=0; i<this.menuItems.length; i++) {
                // A blank name draws nothing and does not advance currentY, so later names move up
                // one row.
                if(this.menuItems[i].equalsIgnoreCase("") == false) {
                    if(i != this.focusIndex) {
                        final Font MENU_ITEM_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                        g.setFont(MENU_ITEM_FONT);
                        g.setColor(0x00ffffff);
                    } else {
                        final Font MENU_ITEM_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                        g.setFont(MENU_ITEM_FONT);
                        g.setColor(0x00ffffff);
                        // The focus frame starts 3 pixels above the text, and its width is
                        // totalMenuWidth - 1 because drawRect covers width + 1 pixels, keeping the
                        // frame inside the shaded row.
                        g.drawRect(0, currentY - 3, totalMenuWidth - 1, MENU_ITEMS_FONT_HEIGHT + margin);
                    }
                    g.drawString(this.menuItems[i], margin, currentY, Graphics.LEFT | Graphics.TOP);
                    currentY += (margin + MENU_ITEMS_FONT_HEIGHT);
                }
            }
        }
        System.gc();
    }

    public final void keyPressed(int keyCode) {
        // Arrows and fire are also matched by game action, whatever codes the handset gives them.
        keyCode = GfxUtil.menuKey(this, keyCode);
        switch(keyCode) {
            // Cancel: store the default language if nothing was saved yet
            case -22:
            case -7:
            case RIGHT:
                if(SaveData.hasRecord() == false) {
                    saveSelection(1);
                }
                // Clearing active ends the caller's wait; menuIndex is left as it was.
                active = false;
                Display.getDisplay(midlet).setCurrent(parentCanvas);
                break;
            // Confirm the focused language
            case -21:
            case -6:
            case -5:
            case LEFT:
            case FIRE:
            case KEY_NUM5:
                // menuIndex follows the focus so labels drawn afterwards use the chosen language,
                // and the choice is saved before the parent is shown again.
                this.menuIndex = this.focusIndex;
                saveSelection(this.focusIndex);
                active = false;
                Display.getDisplay(midlet).setCurrent(parentCanvas);
                break;
            case -2:
            case DOWN:
            case KEY_NUM8:
                // Focus wraps across the seven names: 6 moves to 0 going down, and 0 moves to 6
                // going up.
                focusIndex += 1;
                if(focusIndex >= 7) {
                    focusIndex = 0;
                }
                repaint();
                break;
            case -1:
            case UP:
            case KEY_NUM2:
                focusIndex -= 1;
                if(focusIndex < 0) {
                    focusIndex = 6;
                }
                repaint();
                break;
            default:
                // DO NOTHING
                break;
        }
        repaint();
    }

    /**
     * Only the first SaveData record is updated. If none exists, a new one is created with this
     * canvas's map count and stage 0. Errors are only printed, and the choice is then not stored.
     */
    private void saveSelection(int languageIndex) {
        try {
            RecordSet list = PersistenceManager.getInstance().find(SaveData.class, null, null);
            if(list.size() > 0) {
                SaveData data = (SaveData) list.getRecord(0);
                data.language = languageIndex;
                PersistenceManager.getInstance().save(data);
            } else {
                // Create a new save data
                SaveData data = new SaveData();
                data.language = languageIndex;
                data.mapCount = mapCount;
                data.stage = 0;
                PersistenceManager.getInstance().save(data);
            }

            // Reached only after a successful save, so a failed save leaves the HelpScreen rows
            // untouched.
            if(imageMode == true) {
                ((HelpScreen)parentCanvas).invalidateRows();
            }
        } catch (ScriptException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every reference the menu holds; paint() and keyPressed() use them, so the canvas must
     * not be shown or receive keys after this.
     */
    public final void release() {
        this.menuItems = null;
        this.font = null;
        this.menuImage = null;
        this.overlayImage = null;
        this.parentCanvas = null;
        this.midlet = null;
    }
}
