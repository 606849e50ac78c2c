/*
 * freshStore points MIDletBridge at a proxy of the MicroEmulator interface whose only answers are
 * resources from the test classpath and a new in-memory record store. On its first call it also
 * builds a device with no window. The reflection helpers read and write private fields and call
 * private no-argument methods of the game's classes. playing and frame use them to set a level up
 * and step it through the same private methods the game's loop uses.
 */
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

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
        // A new proxy and store on every call gives each test its own empty store; every other
        // MicroEmulator method returns null.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
            new Class[] {MicroEmulator.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("getResourceAsStream")) return TestSupport.class.getResourceAsStream((String) args[0]);
                    return method.getName().equals("getRecordStoreManager") ? store : null;
                }
            }));
        // The device is made once per JVM; later calls only swap in the store above.
        if (DeviceFactory.getDevice() != null) return;
        // Set before the device's AWT-based font and display classes are made, so they run without
        // a screen.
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

            // Platform requests always fail here.
            public boolean platformRequest(String url) {
                return false;
            }
        };
        // Built from the default device description at DeviceImpl.DEFAULT_LOCATION as a
        // J2SEDevice, loaded through the test class loader.
        DeviceFactory.setDevice(DeviceImpl.create(context, TestSupport.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so a field inherited from a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // For a primitive field the boxed value is unwrapped, so set(game, "running", true) stores
        // a boolean.
        field.set(owner, value);
    }

    static void call(Object owner, String name) throws Exception {
        // Only methods that take no arguments can be called this way.
        Method method = owner.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(owner);
    }

    /**
     * A game screen in play at the level, after the first start's import (four maps, nothing
     * unlocked) unless that was done: run() sizes the screen, then the level is loaded by the
     * game's own level load.
     */
    static GameScreen playing(JBrMIDlet midlet, int level) throws Exception {
        // The import runs only when no settings record exists, so a test that saved its own
        // settings keeps them.
        if (!SaveData.hasRecord()) {
            new MapLoader().load();
            new AgentConfigLoader().loadAgents();
            SaveData settings = new SaveData();
            settings.mapCount = 4;
            PersistenceManager.getInstance().save(settings);
        }
        GameScreen game = new GameScreen(midlet);
        set(game, "menu", new MenuCanvas2(midlet, game, false));
        set(game, "screenWidth", game.getWidth());
        set(game, "screenHeight", game.getHeight());
        // Set before loadAssets so that the level it loads is this one.
        game.currentLevel = level;
        call(game, "loadAssets");
        call(game, "createBuffers");
        set(game, "running", true);
        set(game, "startTime", System.currentTimeMillis());
        return game;
    }

    /** One step of the game loop, 3 ms apart as in run(). */
    static void frame(GameScreen game) throws Exception {
        call(game, "updateGame");
        // The 3 ms sleep keeps the clock moving between frames, as in run().
        Thread.sleep(3L);
    }
}
