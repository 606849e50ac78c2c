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
        TestSupport.freshStore();
        midlet = new JBrMIDlet();
    }

    private static int count(Class cls) throws Exception {
        return PersistenceManager.getInstance().find(cls, null, null).size();
    }

    private static db settings() throws Exception {
        return (db) PersistenceManager.getInstance().find(db.class, null, null).getRecord(0);
    }

    @Test
    public void firstStartImportsMapsAndAgents() throws Exception {
        MapLoader maps = new MapLoader();
        maps.load();
        new AgentConfigLoader().loadAgents();
        assertEquals(4, maps.mapCount);
        assertEquals(3, count(di.class));

        MapRecord debugMap = new MapRecord();
        assertTrue(debugMap.load(3));
        assertEquals(1, debugMap.column);
        assertEquals(3, debugMap.priority);
        assertEquals("Mapa4.m3g", debugMap.description);
        assertTrue(debugMap.texts[0].indexOf("$event == $keypressed") > 0);
        assertFalse(new MapRecord().load(9));

        CharacterAgent player = new CharacterAgent(1, 240, 320, null);
        assertEquals("Soldado", player.agentName);
        assertEquals(101, player.pickNodeId);
        assertEquals(102, player.stateCode);
        assertEquals(18.0f, player.moveSpeed, 0.0f);
        assertEquals(5, player.getFrameStart(2));
        assertEquals(10, player.getFrameEnd(2));
        assertTrue(player.getDialogText(1).startsWith("Press 5"));
        assertEquals(2, new CharacterAgent(3, 240, 320, null).moveMode);
    }

    @Test
    public void languageChoiceCreatesTheSettingsRecordOnce() throws Exception {
        assertFalse(db.hasRecord());
        assertEquals(-1, db.getLanguage());
        MenuCanvas choice = new MenuCanvas(midlet, new SplashCanvas(midlet), 4, false);
        choice.active = true;
        choice.keyPressed(-2);
        choice.keyPressed(-5);
        assertFalse(choice.active);
        db saved = settings();
        assertEquals(2, saved.language);
        assertEquals(4, saved.slot);
        assertEquals(0, saved.stage);

        // a later choice changes the same record; cancelling keeps it
        MenuCanvas again = new MenuCanvas(midlet, new SplashCanvas(midlet), 0, false);
        again.keyPressed(-5);
        new MenuCanvas(midlet, new SplashCanvas(midlet), 0, false).keyPressed(-7);
        assertEquals(1, count(db.class));
        assertEquals(1, db.getLanguage());
        assertEquals(4, settings().slot);
    }

    @Test
    public void cancellingTheFirstChoiceSavesEnglish() throws Exception {
        new MenuCanvas(midlet, new SplashCanvas(midlet), 4, false).keyPressed(-7);
        assertEquals(1, db.getLanguage());
    }

    @Test
    public void newRecordIsAddedAndASavedOneOverwritten() throws Exception {
        assertEquals(0, count(db.class));
        db record = new db();
        PersistenceManager.getInstance().save(record);
        assertTrue(record.getSelectedIndex() > 0);
        record.stage = 3;
        PersistenceManager.getInstance().save(record);
        assertEquals(1, count(db.class));
        assertEquals(3, settings().stage);
        PersistenceManager.getInstance().save(new db());
        assertEquals(2, count(db.class));
    }

    /** A map record that asks for the map of id 2. */
    public static class SecondMap extends MapRecord implements RecordPredicate {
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
            found.getRecord(1);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void recordsReadBackWhatTheyWrote() throws Exception {
        di agent = new di();
        agent.kind = 7;
        agent.setTitle("Jipe");
        agent.speedScale = 8.5f;
        agent.setCounter(3, 2);
        agent.setLabel("Jipe1.png", 1);
        agent.setEntry("it's", 69);
        di agentCopy = new di();
        agentCopy.deserialize(agent.serialize());
        assertEquals(7, agentCopy.kind);
        assertEquals("Jipe", agentCopy.title);
        assertEquals(8.5f, agentCopy.speedScale, 0.0f);
        assertEquals(3, agentCopy.getCounter(2));
        assertEquals("Jipe1.png", agentCopy.getLabel(1));
        assertEquals("it's", agentCopy.getEntry(69));
        assertNull(agentCopy.getEntry(0));

        MapRecord map = new MapRecord();
        map.mapId = 2;
        map.offsetY = -4.5f;
        map.priority = 3;
        map.setLabel("story", 6);
        map.setText("fire();", 5);
        map.setValue(9, 0);
        MapRecord mapCopy = new MapRecord();
        mapCopy.deserialize(map.serialize());
        assertEquals(2, mapCopy.mapId);
        assertEquals(-4.5f, mapCopy.offsetY, 0.0f);
        assertEquals(3, mapCopy.priority);
        assertEquals("story", mapCopy.getLabel(6));
        assertEquals("fire();", mapCopy.texts[5]);
        assertNull(mapCopy.texts[0]);
        assertEquals(9, mapCopy.getValue(0));

        db settings = new db();
        settings.language = 5;
        settings.slot = 4;
        settings.stage = 2;
        settings.soundEnabled = false;
        db settingsCopy = new db();
        settingsCopy.deserialize(settings.serialize());
        assertEquals(5, settingsCopy.language);
        assertEquals(4, settingsCopy.slot);
        assertEquals(2, settingsCopy.stage);
        assertFalse(settingsCopy.soundEnabled);
        assertTrue(settingsCopy.vibrationOn);
    }

    @Test
    public void melodyAndVibrationChoicesAreStored() throws Exception {
        PersistenceManager.getInstance().save(new db());
        MenuCanvas2 menu = new MenuCanvas2(midlet, new GameScreen(midlet), false);
        HelpScreen help = new HelpScreen(midlet, menu);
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
        GameScreen game = TestSupport.gameAtLevel(midlet, 2);
        UnitMenuCanvas list = new UnitMenuCanvas(midlet, new MenuCanvas2(midlet, game, true), game);
        list.loadItems();
        list.keyPressed(-2);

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
        PersistenceManager.getInstance().save(new db());
        GameScreen game = new GameScreen(midlet);
        UnitMenuCanvas list = new UnitMenuCanvas(midlet, new MenuCanvas2(midlet, game, true), game);
        list.loadItems();
        list.keyPressed(-5);
        assertEquals(0, count(di.class));
        assertEquals(0, count(MapRecord.class));
        assertFalse(db.hasRecord());
    }
}
