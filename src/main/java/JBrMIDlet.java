import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's start: the splash screen loads the data, then the game screen takes over. Without
 * M3G on the phone only a notice is shown.
 */
public class JBrMIDlet extends MIDlet
{
    private SplashCanvas splash = null;
    private GameScreen game = null;
    private boolean started = false;

    protected void startApp()
    {
        // startApp runs again when the phone resumes the game.
        if (started) return;
        started = true;
        if (System.getProperty("microedition.m3g.version") == null)
        {
            int language = SaveData.getLanguage();
            if (language < 0 || language >= 7) language = 1;
            Alert notice = new Alert(null, Texts.M3G_REQUIRED[language], null, AlertType.ERROR);
            notice.setTimeout(Alert.FOREVER);
            Display.getDisplay(this).setCurrent(notice);
            return;
        }
        splash = new SplashCanvas(this);
        Display.getDisplay(this).setCurrent(splash);
        splash.start();
    }

    /**
     * Called by the splash screen once the data is loaded.
     */
    public final void showMain()
    {
        if (splash != null) splash.release();
        splash = null;
        game = new GameScreen(this);
        Display.getDisplay(this).setCurrent(game);
        game.start();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
