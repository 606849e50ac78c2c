/*
 * The menu is built over a stored settings record and painted once, as it would be when shown,
 * then driven by key codes. startScript, okay and go tell what the choice handed back to the game.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The menus and the game screen as they hand a level choice to each other, the briefing and the
 * drawing helpers.
 */
public class GameFlowTest {

    private JBrMIDlet midlet;
    private GameScreen game;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStore();
        midlet = new JBrMIDlet();
        game = new GameScreen(midlet);
    }

    private MenuCanvas2 shownMenu(int stage, boolean paused) throws Exception {
        SaveData settings = new SaveData();
        settings.mapCount = 4;
        // stage is the index of the last unlocked level, so stage 2 lists Level 1 to 3 ahead of
        // the four fixed entries, seven in all.
        settings.stage = stage;
        PersistenceManager.getInstance().save(settings);
        MenuCanvas2 menu = new MenuCanvas2(midlet, game, paused);
        menu.paint(Image.createImage(240, 320).getGraphics());
        return menu;
    }

    private static void press(MenuCanvas2 menu, int key, int times) {
        for (int i = 0; i < times; i++) menu.keyPressed(key);
    }

    @Test
    public void menuListsTheUnlockedLevelsAndWraps() throws Exception {
        MenuCanvas2 menu = shownMenu(2, false);
        menu.go = true;
        // Level 1..3, Help, Options, About, Quit: the fourth entry is Help
        press(menu, -2, 3);
        menu.keyPressed(-5);
        assertEquals(-1, menu.startScript);
        assertTrue(menu.go);

        menu = shownMenu(2, false);
        menu.go = true;
        // From Level 1, five moves up wrap round seven entries: (0 - 5) mod 7 = 2, which is Level
        // 3, so startScript is 2.
        press(menu, -1, 5);
        menu.keyPressed(-5);
        assertEquals(2, menu.startScript);
        assertTrue(menu.okay);
        assertFalse(menu.go);

        menu = shownMenu(2, false);
        // Eight moves down: 8 mod 7 = 1, which is Level 2.
        press(menu, -2, 8);
        menu.keyPressed(-5);
        assertEquals(1, menu.startScript);
    }

    /** The menu as the game's pause key opens it. */
    private MenuCanvas2 pauseMenu(int key) throws Exception {
        MenuCanvas2 menu = shownMenu(1, false);
        // Put into the game's private field so that the key below reaches this menu.
        TestSupport.set(game, "menu", menu);
        // 57 is the character code of '9' (Canvas.KEY_NUM9).
        game.keyPressed(key);
        assertTrue(menu.go);
        assertTrue(menu.hasRightSoftKey);
        return menu;
    }

    @Test
    public void pauseMenuBackResumes() throws Exception {
        MenuCanvas2 menu = pauseMenu(57);
        menu.keyPressed(-7);
        assertFalse(menu.go);
        assertFalse(menu.okay);
    }

    @Test
    public void briefingShowsTheChosenLevelsStory() throws Exception {
        new MapLoader().load();
        MenuCanvas2 menu = new MenuCanvas2(midlet, game, false);
        OptionsScreen briefing = new OptionsScreen(midlet, menu, 0);
        // Until a level is set the briefing text is empty; index 1 is the text in language 1,
        // index 0 the text in language 0.
        assertEquals("", briefing.getText(1));
        briefing.setStartScript(1);
        assertEquals("Level 2\nPonte\n\nReach the meeting point.", briefing.getText(1));
        assertTrue(briefing.getText(0).startsWith("N\u00edvel 2"));
        assertEquals(Texts.HELP_TEXT[3], new AboutScreen(midlet, menu).getText(3));
    }
}
