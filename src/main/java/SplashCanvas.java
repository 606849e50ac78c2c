/*
 * Shows a splash image with a progress bar while a background thread runs start-up work, then
 * hands over to the MIDlet's main screen. start() launches run() on a new thread, and run()
 * advances progress and repaints as it goes. On a first launch with no save record, it loads maps,
 * waits on a language MenuCanvas by polling its active flag, then loads agent settings. With a
 * save record, it only reads the stored map count. MenuCanvas paints this canvas's public image as
 * its own background.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

    /*
     * VARIABLES
     */
    public Image image = null;
    /**
     * Percentage shown by the bar, which is drawn only once this is above 0.
     */
    private int progress = 0;
    private JBrMIDlet midlet = null;
    private int savedMapCount = 0;
    /**
     * When true, the next paint clears the screen to white before drawing the image.
     */
    private boolean firstPaint = true;
    private Thread loader = null;

    public SplashCanvas(JBrMIDlet m) {
        this.midlet = m;
        this.setFullScreenMode(true);
        this.loadSplashImage();
    }

    public final void paint(Graphics g) {
        if(firstPaint == true) {
            firstPaint = false;
            g.setColor(0x00ffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g.drawImage(image, (getWidth()-image.getWidth()) / 2, (getHeight()-image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        if(progress > 0) {
            GfxUtil.drawProgressBar(g, getWidth(), getHeight(), progress);
        }
    }

    public final void start() {
        try {
            loader = new Thread(this);
            loader.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSplashImage() {
        try {
            image = Image.createImage("/res/Splash.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void run() {
        try {
            progress += 10;
            repaint();
            System.gc();
            Thread.sleep(3L);

            if(hasSaveData() == false) {
                // Load maps
                MapLoader mapLoader = new MapLoader();
                mapLoader.load();
                // The number of maps loaded becomes the map count that a new save record stores.
                savedMapCount = mapLoader.mapCount;
                progress += 10;
                repaint();
                System.gc();
                Thread.sleep(3);

                // Load Language
                /* Paint Canvas */
                firstPaint = true;
                MenuCanvas menu = new MenuCanvas(midlet, this, savedMapCount, false);
                menu.active = true;
                Display.getDisplay(midlet).setCurrent(menu);
                /* Wait for the users decision */
                while(menu.active == true) {
                    Thread.sleep(3);
                }
                menu.release();

                progress += 10;
                repaint();
                System.gc();
                Thread.sleep(3L);

                // Agent Config Loader
                AgentConfigLoader agentLoader = new AgentConfigLoader();
                agentLoader.loadAgents();

                progress += 10;
                repaint();
                System.gc();
                Thread.sleep(3L);
            } else {
                loadSavedMapCount();
            }

            // Steps of 10 fill the bar: a first launch reaches 40 before this loop and needs six
            // more steps, while a launch with saved data is at 10 and needs nine.
            while(progress < 100) {
                progress += 10;
                repaint();
                Thread.sleep(3);
            }
            // Show Splash for 2 secs more
            Thread.sleep(2000);
            // Any exception above is printed by the catch, and showMain() is then not called.
            midlet.showMain();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the map count from the first SaveData record. It stays 0 if none exists or the read
     * fails.
     */
    private void loadSavedMapCount() {
        try {
            RecordSet list = PersistenceManager.getInstance().find(SaveData.class, null, null);
            if(list.size() > 0) {
                SaveData data = (SaveData) list.getRecord(0);
                savedMapCount = data.mapCount;
            }
        } catch (ScriptException e) {
            e.printStackTrace();
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final static boolean hasSaveData() {
        if(SaveData.hasRecord() == true) {
            return true;
        }

        return false;
    }

    public final void release() {
        image = null;
        loader = null;
    }
}
