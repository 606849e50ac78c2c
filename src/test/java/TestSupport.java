import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.m3g.Group;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the game's classes as MicroEmulator's headless mode does: MicroEmulator's default device
 * with no window, and an empty record store in memory for each test.
 */
final class TestSupport {

    static void freshStore() throws Exception {
        final MemoryRecordStoreManager store = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
            new Class[] {MicroEmulator.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("getResourceAsStream")) return TestSupport.class.getResourceAsStream((String) args[0]);
                    return method.getName().equals("getRecordStoreManager") ? store : null;
                }
            }));
        if (DeviceFactory.getDevice() != null) return;
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return TestSupport.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, TestSupport.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    /**
     * A game screen holding the units of the level as loadLevel makes them, after the first
     * start's import; their models are empty groups.
     */
    static GameScreen gameAtLevel(JBrMIDlet midlet, int level) throws Exception {
        new MapLoader().load();
        new AgentConfigLoader().loadAgents();
        MapRecord map = new MapRecord();
        map.load(level);
        GameScreen game = new GameScreen(midlet);
        CharacterAgent[] units = new CharacterAgent[map.priority];
        for (int i = 0; i < units.length; i++) {
            units[i] = new CharacterAgent(map.values[i], 240, 320, game);
            units[i].setRootGroup(new Group());
            units[i].setScriptSource(map.texts[i]);
        }
        Field field = GameScreen.class.getDeclaredField("units");
        field.setAccessible(true);
        field.set(game, units);
        game.unitCount = units.length;
        game.currentLevel = level;
        return game;
    }
}
