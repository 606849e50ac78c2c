import javax.microedition.midlet.MIDlet;

/**
 * The help text in the saved language, drawn like the briefing screen.
 */
public final class AboutScreen extends OptionsScreen
{
    public AboutScreen(MIDlet midlet, MenuCanvas2 host)
    {
        super(midlet, host, 0);
    }

    protected String getText(int language)
    {
        return Texts.HELP_TEXT[language];
    }
}
