/*
 * Each test puts a level into play with TestSupport.playing, steps it with TestSupport.frame, and
 * reads the screen's private state by reflection. That state is the units array, the unit the
 * player drives, whether play runs, and the hint lines. The stored stage is read back to see
 * whether a win unlocked the next level. Keys go in either through keyPressed or, for held game
 * keys, through MicroEmulator's GameCanvas key access.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.m3g.World;

import org.junit.Before;
import org.junit.Test;
import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletBridge;

/**
 * The start and play: a level loaded by the game's own level load, driven by its keys and its
 * frame step.
 */
public class PlayTest {

    private JBrMIDlet midlet;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStore();
        midlet = new JBrMIDlet();
    }

    private static CharacterAgent unit(GameScreen game, int i) throws Exception {
        return ((CharacterAgent[]) TestSupport.field(game, "units"))[i];
    }

    private static int playerIndex(GameScreen game) throws Exception {
        return ((Integer) TestSupport.field(game, "playerIndex")).intValue();
    }

    private static boolean running(GameScreen game) throws Exception {
        return ((Boolean) TestSupport.field(game, "running")).booleanValue();
    }

    private static String[] hint(GameScreen game) throws Exception {
        return (String[]) TestSupport.field(game, "hintLines");
    }

    private static int stage() throws Exception {
        return ((SaveData) PersistenceManager.getInstance().find(SaveData.class, null, null).getRecord(0)).stage;
    }

    @Test
    public void withoutM3gOnlyTheNoticeIsShown() throws Exception {
        midlet.startApp();
        Display display = Display.getDisplay(midlet);
        // Polls up to 500 times, 10 ms apart (about five seconds), until something is shown.
        for (int i = 0; display.getCurrent() == null && i < 500; i++) Thread.sleep(10);
        Displayable shown = display.getCurrent();
        assertTrue(shown instanceof javax.microedition.lcdui.Alert);
        assertEquals(Texts.M3G_REQUIRED[1], ((javax.microedition.lcdui.Alert) shown).getString());
        // With the notice up, no splash screen was made.
        assertNull(TestSupport.field(midlet, "splash"));
    }

    @Test
    public void shootingTheEnemyDownWinsAndUnlocksTheNextLevel() throws Exception {
        GameScreen game = TestSupport.playing(midlet, 0);
        TestSupport.frame(game);
        assertArrayEquals(new String[] {"Press 5 or Fire to shoot", "and 7 to take the jeep."}, hint(game));

        GameCanvasKeyAccess keys = MIDletBridge.getGameCanvasKeyAccess(game);
        // Fire is held until play stops; the cap of 3000 frames ends the loop if it never does,
        // and the assertion below then fails.
        for (int i = 0; running(game) && i < 3000; i++) {
            keys.recordKeyPressed(game, Canvas.FIRE);
            TestSupport.frame(game);
        }
        assertFalse(running(game));
        assertTrue(unit(game, 2).energy <= 0);
        assertArrayEquals(GfxUtil.wrapText(Texts.CONGRATULATIONS[1]), hint(game));
        // Winning level 0 stores stage 1, unlocking level index 1.
        assertEquals(1, stage());
    }

    /** Goal type 2 is won at the meeting point; type 3 there too, once the enemy is down. */
    @Test
    public void meetingPointGoals() throws Exception {
        GameScreen game = TestSupport.playing(midlet, 1);
        TestSupport.frame(game);
        assertTrue(running(game));
        // Placing the player at the meeting point of level 1 wins it on the next frame, and stage
        // becomes 2.
        unit(game, playerIndex(game)).rootGroup.setTranslation(0.5f, 0.0f, -19.0f);
        TestSupport.frame(game);
        assertFalse(running(game));
        assertEquals(2, stage());

        game = TestSupport.playing(midlet, 2);
        unit(game, playerIndex(game)).rootGroup.setTranslation(0.0f, 0.0f, -20.0f);
        TestSupport.frame(game);
        // On level 2 the meeting point alone is not enough while unit 2 lives; setting its energy
        // to 0 ends play, and stage becomes 3.
        assertTrue(running(game));
        unit(game, 2).energy = 0;
        TestSupport.frame(game);
        assertFalse(running(game));
        assertEquals(3, stage());
    }

    /** A unit whose script was saved empty in the editor loads, plays and unloads with the rest. */
    @Test
    public void unitWithAnEmptyScriptPlaysAndUnloads() throws Exception {
        GameScreen game = TestSupport.playing(midlet, 3);
        UnitMenuCanvas list = new UnitMenuCanvas(midlet, new MenuCanvas2(midlet, game, true), game);
        list.loadItems();
        // An empty script is saved for the unit at the list's starting position. The level is then
        // loaded again so that the empty script is the one in play.
        assertTrue(list.saveValue(""));

        game = TestSupport.playing(midlet, 3);
        assertTrue(unit(game, 0).soundEnabled);
        game.keyPressed(48);
        TestSupport.frame(game);
        TestSupport.call(game, "unloadLevel");
        assertNull(TestSupport.field(game, "units"));
    }

    @Test
    public void gameOverTextStaysAfterDeath() throws Exception {
        GameScreen game = TestSupport.playing(midlet, 0);
        TestSupport.frame(game);
        // a minute of play later, long after the level's first message
        TestSupport.set(game, "startTime", System.currentTimeMillis() - 60000);
        unit(game, playerIndex(game)).energy = 0;
        TestSupport.frame(game);
        assertFalse(running(game));
        assertTrue(((Boolean) TestSupport.field(game, "gameOver")).booleanValue());
        for (int i = 0; i < 3; i++) TestSupport.frame(game);
        assertArrayEquals(GfxUtil.wrapText(Texts.GAME_OVER[1]), hint(game));
    }

    @Test
    public void sevenTakesTheJeepAndGivesTheBodyBack() throws Exception {
        GameScreen game = TestSupport.playing(midlet, 0);
        // 55 is the code of '7': the player moves into unit 1, which gets phase 1, while the body
        // left behind gets phase 9. Pressing again swaps them back.
        game.keyPressed(55);
        TestSupport.frame(game);
        assertEquals(1, playerIndex(game));
        assertEquals(1, unit(game, 1).phase);
        assertEquals(9, unit(game, 0).phase);

        game.keyPressed(55);
        TestSupport.frame(game);
        assertEquals(0, playerIndex(game));
        assertEquals(1, unit(game, 0).phase);
        assertEquals(9, unit(game, 1).phase);
    }

    @Test
    public void zeroTogglesTheOverviewCameraOnTheDebugMapOnly() throws Exception {
        GameScreen game = TestSupport.playing(midlet, 3);
        World world = (World) TestSupport.field(game, "world");
        // On the debug map, play starts with the camera whose user id is 421 active. Each '0'
        // (code 48) switches between it and the player's first-person camera.
        assertSame(world.find(421), world.getActiveCamera());
        game.keyPressed(48);
        assertSame(world.find(unit(game, 0).firstPersonCameraId), world.getActiveCamera());
        game.keyPressed(48);
        assertSame(world.find(421), world.getActiveCamera());

        game = TestSupport.playing(midlet, 0);
        world = (World) TestSupport.field(game, "world");
        // On map 0 the same key leaves the first-person camera active.
        game.keyPressed(48);
        assertSame(world.find(unit(game, 0).firstPersonCameraId), world.getActiveCamera());
    }
}
