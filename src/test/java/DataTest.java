/*
 * Each test starts from an empty record store in memory and a new MIDlet. It drives the menus and
 * loaders through their own key handlers and methods, then reads the stored records back through
 * PersistenceManager.find with no filter. The store is shared by all classes within a test, so a
 * record saved by one screen is what the next screen or the static SaveData helpers read.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The record store and the game data: the first start's import, the settings record, the map and
 * agent records, and Reset BD.
 */
public class DataTest {

    private JBrMIDlet midlet;

    @Before
    public void setUp() throws Exception {
        // The store comes first so that the MIDlet, and everything saved after it, use this test's
        // empty store.
        TestSupport.freshStore();
        midlet = new JBrMIDlet();
    }

    private static int count(Class cls) throws Exception {
        return PersistenceManager.getInstance().find(cls, null, null).size();
    }

    private static SaveData settings() throws Exception {
        // Only called once a settings record exists; with none, index 0 is out of range.
        return (SaveData) PersistenceManager.getInstance().find(SaveData.class, null, null).getRecord(0);
    }

    @Test
    public void firstStartImportsMapsAndAgents() throws Exception {
        MapLoader maps = new MapLoader();
        maps.load();
        new AgentConfigLoader().loadAgents();
        // The import yields four maps and three agent records.
        assertEquals(4, maps.mapCount);
        assertEquals(3, count(AgentData.class));

        MapRecord debugMap = new MapRecord();
        // Map ids start at 0, so 3 is the fourth map; id 9 does not exist and load returns false.
        assertTrue(debugMap.load(3));
        assertEquals(1, debugMap.debugMode);
        assertEquals(3, debugMap.agentCount);
        assertEquals("Mapa4.m3g", debugMap.fileName);
        assertTrue(debugMap.texts[0].indexOf("$event == $keypressed") > 0);
        assertFalse(new MapRecord().load(9));

        CharacterAgent player = new CharacterAgent(1, 240, 320, null);
        assertEquals("Soldado", player.agentName);
        assertEquals(101, player.firstPersonCameraId);
        assertEquals(102, player.thirdPersonCameraId);
        assertEquals(18.0f, player.moveSpeed, 0.0f);
        assertEquals(5, player.getFrameStart(2));
        assertEquals(10, player.getFrameEnd(2));
        assertTrue(player.getDialogText(1).startsWith("Press 5"));
        assertEquals(2, new CharacterAgent(3, 240, 320, null).moveMode);
    }

    @Test
    public void languageChoiceCreatesTheSettingsRecordOnce() throws Exception {
        assertFalse(SaveData.hasRecord());
        assertEquals(-1, SaveData.getLanguage());
        MenuCanvas choice = new MenuCanvas(midlet, new SplashCanvas(midlet), 4, false);
        choice.active = true;
        // From the default language 1, one move and a confirm store language 2. The map count
        // given to the constructor, 4, is stored with it.
        choice.keyPressed(-2);
        choice.keyPressed(-5);
        assertFalse(choice.active);
        SaveData saved = settings();
        assertEquals(2, saved.language);
        assertEquals(4, saved.mapCount);
        assertEquals(0, saved.stage);

        // a later choice changes the same record; cancelling keeps it
        MenuCanvas again = new MenuCanvas(midlet, new SplashCanvas(midlet), 0, false);
        // This screen is given 0 maps, yet mapCount stays 4 (checked below), so a later choice
        // rewrites only the language of the one record.
        again.keyPressed(-5);
        new MenuCanvas(midlet, new SplashCanvas(midlet), 0, false).keyPressed(-7);
        assertEquals(1, count(SaveData.class));
        assertEquals(1, SaveData.getLanguage());
        assertEquals(4, settings().mapCount);
    }

    @Test
    public void cancellingTheFirstChoiceSavesEnglish() throws Exception {
        // Cancelling with no record still creates one, with language 1.
        new MenuCanvas(midlet, new SplashCanvas(midlet), 4, false).keyPressed(-7);
        assertEquals(1, SaveData.getLanguage());
    }

    /** A map record that asks for the map of id 2. */
    public static class SecondMap extends MapRecord implements RecordPredicate {
        /**
         * The filter reads each map record into this very object and then asks it, so mapId holds
         * the record just read.
         */
        public boolean test() {
            return mapId == 2;
        }
    }

    @Test
    public void filterKeepsOnlyTheRecordsItWants() throws Exception {
        new MapLoader().load();
        RecordSet found = PersistenceManager.getInstance().find(MapRecord.class, new SecondMap(), null);
        assertEquals(1, found.size());
        assertEquals(2, ((MapRecord) found.getRecord(0)).mapId);
        try {
            // A filtered set holds only its matches: with one match, index 1 throws rather than
            // returning null.
            found.getRecord(1);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void melodyAndVibrationChoicesAreStored() throws Exception {
        // before anything is stored the rows show the defaults and can be chosen
        MenuCanvas2 first = new MenuCanvas2(midlet, new GameScreen(midlet), false);
        // Without a settings record, choosing a row saves nothing.
        new HelpScreen(midlet, first).keyPressed(-5);
        assertFalse(SaveData.hasRecord());

        PersistenceManager.getInstance().save(new SaveData());
        MenuCanvas2 menu = new MenuCanvas2(midlet, new GameScreen(midlet), false);
        HelpScreen help = new HelpScreen(midlet, menu);
        // Select turns the first row off, a move down reaches the second row, and select turns
        // that off too.
        help.keyPressed(-5);
        help.keyPressed(-2);
        help.keyPressed(-5);
        assertFalse(settings().soundEnabled);
        assertFalse(settings().vibrationOn);
        assertFalse(menu.active);

        // a new screen shows the stored rows; choosing again turns them back on
        HelpScreen later = new HelpScreen(midlet, menu);
        later.keyPressed(-5);
        assertTrue(settings().soundEnabled);
    }

    @Test
    public void savedScriptGoesToTheCurrentLevelsMap() throws Exception {
        GameScreen game = TestSupport.playing(midlet, 2);
        UnitMenuCanvas list = new UnitMenuCanvas(midlet, new MenuCanvas2(midlet, game, true), game);
        list.loadItems();
        // One move down selects the unit at index 1, whose script is texts[1] of the current map
        // (2); map 0 keeps its own script.
        list.keyPressed(-2);
        // the left arrow opens the unit's script, as fire does
        list.keyPressed(-3);
        assertNotNull(TestSupport.field(list, "subScreen"));

        assertTrue(list.saveValue("fire();"));
        MapRecord level = new MapRecord();
        level.load(2);
        assertEquals("fire();", level.texts[1]);
        MapRecord other = new MapRecord();
        other.load(0);
        assertTrue(other.texts[1].startsWith("if (driving"));
        assertEquals("fire();", game.getUnitDescription(1));
    }

    @Test
    public void resetDeletesEveryStoredRecord() throws Exception {
        new MapLoader().load();
        new AgentConfigLoader().loadAgents();
        PersistenceManager.getInstance().save(new SaveData());
        GameScreen game = new GameScreen(midlet);
        UnitMenuCanvas list = new UnitMenuCanvas(midlet, new MenuCanvas2(midlet, game, true), game);
        list.loadItems();
        // Selecting at the list's starting position deletes records of all three kinds.
        list.keyPressed(-5);
        assertEquals(0, count(AgentData.class));
        assertEquals(0, count(MapRecord.class));
        assertFalse(SaveData.hasRecord());
    }
}
