/*
 * Runs a level-based 3D game on an M3G canvas from its own thread. The thread shows the menu,
 * loads the chosen level's world and up to six character units, then loops game steps and renders
 * until the player dies, wins or picks another level. Loading reads level data from MapRecord, two
 * worlds through the M3G Loader and settings from the save record, in an order where each step
 * uses what the one before it set. Each step advances gameTime (wall time minus paused time) and
 * applies input, scripts, hit tests and goals to the shared units array. renderFrame then draws
 * into an off-screen image that paint overlays with the HUD.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Acts as the Runnable for its own game thread, as a CommandListener with an empty handler, and as
 * the PlayerListener of the music player, so playerUpdate keeps musicPlaying in step with the
 * player's start and end events.
 */
public final class GameScreen extends GameCanvas implements CommandListener, PlayerListener, Runnable {

    /**
     * Resource path of the level's M3G file, built by loadLevel as /res/ plus the record's file
     * name and read by loadWorlds.
     */
    private String levelPath = null;
    private int mapRadius = 0;
    /**
     * Selects the win condition tested in checkVictory. Values 1, 2 and 3 are handled; any other
     * value never ends the level in victory.
     */
    private int goalType = 0;
    private float goalX = 0.0f;
    private float goalY = 0.0f;
    private float goalZ = 0.0f;
    private JBrMIDlet midlet = null;
    /**
     * Index of the level being played, taken from menu.startScript and used by loadLevel and
     * saveProgress; -1 until the menu first picks one.
     */
    public int currentLevel = -1;
    private MenuCanvas2 menu = null;
    private int language = 1;
    /**
     * Loading-screen progress in steps of 10. paint draws the loading fade only while it is above
     * 0, and loadAssets resets it to 0 when loading is done.
     */
    private int loadProgress = 0;
    private int levelCount = 0;
    /**
     * Number of live entries in units, at most 6 after loadLevel clamps it; every per-unit loop
     * stops at this count.
     */
    public int unitCount = 0;
    /**
     * Allocated with 6 slots so indices below unitCount are valid; slots from unitCount upward
     * stay null.
     */
    private CharacterAgent[] units = null;
    private int[] unitMeshIds = null;
    private int[] unitTeams = null;
    private int[] playerFlags = null;
    private float[] unitX = null;
    private float[] unitY = null;
    private float[] unitZ = null;
    private float[] unitRanges = null;
    private float[] unitHeadings = null;
    private Graphics3D renderer3d = null;
    private Graphics backGraphics = null;
    /**
     * Set after the first load so createBuffers runs only once; the off-screen image and the
     * Graphics3D instance are reused for every later level.
     */
    private boolean sceneReady = false;
    private Image offscreenImage = null;
    public Image menuBackground = null;
    private World world = null;
    private World agentsWorld = null;
    private Group playerGroup = null;
    private Group turretGroup = null;
    public Group goalGroup = null;
    private int viewportX;
    private int viewportY;
    private int viewportW;
    private int viewportH;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int centerX = 0;
    private int centerY = 0;
    private int hudOffset = 0;
    private Thread gameThread = null;
    /**
     * True while a level is playing; the run loop's frame loop ends when updateGame or
     * checkVictory clears it.
     */
    private boolean running = false;
    /**
     * Set by showMenu so the run loop waits for the menu to clear go before its next frame.
     */
    private boolean switchingToMenu = false;
    private boolean gameOver = false;
    private boolean paused = false;
    /**
     * Set when the pause menu confirms a level; the outer loop then skips the main menu and
     * reloads directly.
     */
    private boolean restartRequested = false;
    /**
     * True while a first-person camera is active; paint draws the crosshair and portrait only
     * then.
     */
    private boolean firstPersonCamera = true;
    private int focusIndex = 0;
    /**
     * Pick distance of each unit from updateTargeting, reused by updateAwareness as the range
     * within which an opposing unit counts as seen. Sized 6 to match units.
     */
    private float[] unitDistances = new float[6];
    private boolean unitSwapped = false;
    private int previousFocus = 0;
    /**
     * Set by a key press on the event thread and consumed by updateGame on the game thread, so the
     * unit swap happens between frame steps.
     */
    private boolean switchRequested = false;
    private boolean resizing = false;
    private boolean quitting = false;
    /**
     * Milliseconds since startTime minus pausedTime, recomputed in each updateGame; flashStart,
     * hintUntil and abilityStart are all measured on this clock.
     */
    private long gameTime = 0L;
    private long startTime = 0L;
    /**
     * Total time spent paused, including menus, the debug overview camera and resize waits, so
     * gameTime does not advance while play is stopped.
     */
    private long pausedTime = 0L;
    private long pauseStart = 0L;
    private long pauseEnd = 0L;
    private boolean overviewCamera = false;
    public boolean debugEnabled = false;
    /**
     * Index in units of the unit the player controls. loadLevel takes the last unit whose flag is
     * 1, and switchPlayerUnit may move it to another unit.
     */
    private int playerIndex = -1;
    private int playerCameraId = 0;
    private boolean[] keysHeld = new boolean[20];
    /**
     * Toggled by FIRE in moveCamera; while set, overview movement steers turretGroup instead of
     * flying playerGroup freely.
     */
    private boolean turretMode = false;
    private double turretPitch = 0.0d;
    private double turretYaw = 0.0d;
    private float heading = 0.0f;
    private double sinHeading = 0.0d;
    private double cosHeading = 0.0d;
    private double headingRad = 0.0d;
    private double sinTurretYaw = 0.0d;
    private double cosTurretYaw = 0.0d;
    private double turretYawRad = 0.0d;
    /**
     * Scratch objects reused every frame to read world transforms without allocating. The matrices
     * are read as row-major 4x4, so elements 3, 7 and 11 hold the X, Y and Z translation.
     */
    private Transform tmpTransform = new Transform();
    private float[] unitMatrix = new float[16];
    private float[] otherMatrix = new float[16];
    private float[] positionTmp = new float[3];
    private int shotScore = 0;
    /**
     * Number of frames left to draw the hit box around the crosshair; updateAwareness sets it to 3
     * when the player hits a unit that still has energy.
     */
    private int flashTimer = 0;
    /**
     * Crosshair and aim-box size in pixels, one fifteenth of the shorter screen side; halfCell is
     * half of it.
     */
    private int cellSize = 0;
    private int halfCell = 0;
    /**
     * Static, so this image and the minimap image are decoded once per process and survive level
     * changes.
     */
    private static Image collisionImage = null;
    private boolean flashActive = false;
    private long flashStart = 0L;
    private int tilesAcross = 0;
    private int tilesDown = 0;
    private int collisionW = 0;
    private int collisionH = 0;
    private float hitRange = 0.0f;
    /**
     * gameTime after which updateGame drops hintLines; it is set 10000 ms ahead whenever a message
     * is shown.
     */
    private long hintUntil = 0L;
    private int hintTimer = 0;
    private Image hintImage = null;
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private String[] hintLines = null;
    private Image portrait = null;
    private boolean abilityActive = false;
    private long abilityStart = 0L;
    /**
     * Lookup tables filled once by initTables. tanTable has entries for 0 through 180 degrees;
     * sinTable and cosTable have entries for 0 through 359.
     */
    private static float[] tanTable = null;
    private static float[] sinTable = null;
    private static float[] cosTable = null;
    private static Image mapImage = null;
    /**
     * Minimap pixel positions per unit, written by updateScreenPositions and drawn by paint.
     */
    private int[] screenXs = null;
    private int[] screenYs = null;
    /**
     * Set when the player dies or wins. It hides the energy bar, minimap and aim marker for the
     * rest of the level.
     */
    private boolean levelEnded = false;
    private int unitHeading = 0;
    private int unitAngle = 0;
    private int bearing = 0;
    private int pitchBearing = 0;
    private int relYaw = 0;
    private int relPitch = 0;
    private float distance = 0.0f;
    private float strafeSpeed = 0.0f;
    private float moveSpeed = 0.0f;
    private int turnDir = 0;
    private float aimTolerance = 0.0f;
    private boolean soundEnabled = false;
    private boolean musicPlaying = false;
    private boolean musicStarted = false;
    private Player musicPlayer = null;
    private VolumeControl volumeControl = null;
    private int currentTrack = -1;
    /**
     * Indexed by the id passed to playTrack and playSound: stopMusic uses 0, checkPlayerAlive uses
     * 1, and checkVictory uses 2 when more levels follow and 3 otherwise.
     */
    private static final String[] trackPrefixes = {
        "MusicMain.",
        "MusicDefeat.",
        "MusicVictory.",
        "MusicFinalVictory."
    };
    private String debugText = "";
    private boolean aimVisible = false;
    private int aimX = 0;
    private int aimY = 0;
    private float sinA = 0.0f;
    private float sinB = 0.0f;
    private float cosA = 0.0f;
    private float cosB = 0.0f;
    private float projB = 0.0f;
    /**
     * Screen-space scale for the aim-marker projection, computed in run; multiplied by the tangent
     * of an angle, it gives a pixel offset from the centre.
     */
    private float aspectRatio = 0.0f;
    private float projA = 0.0f;
    private float projC = 0.0f;

    /**
     * Passes false to GameCanvas so key events are not suppressed and keyPressed still fires, then
     * builds the trig tables before any frame can use them.
     */
    public GameScreen(JBrMIDlet midlet) {
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;
        initTables();
    }

    /**
     * Reads the first SaveData record, if there is one, and applies its language and sound setting
     * to this screen and to each loaded unit; with no record the current values stay. It must run
     * after loadLevel has filled units, and setPaused calls it again so changes made in the menu
     * take effect.
     */
    private void loadSaveData() {
        try {
            SaveData saveData = null;
            RecordSet records = PersistenceManager.getInstance().find(SaveData.class, null, null);
            if (records.size() > 0) {
                saveData = (SaveData) records.getRecord(0);
                language = saveData.language;
                soundEnabled = saveData.soundEnabled;
                for (int i = 0; i < unitCount; i++) {
                    units[i].soundEnabled = soundEnabled;
                }
            }
        } catch (ScriptException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a level in a fixed order. loadLevel fills units and levelPath, loadSaveData needs
     * those units, loadWorlds needs levelPath, placeUnits needs both worlds, activateCamera needs
     * the level world, and computeViewport needs the active camera. After each step loadProgress
     * rises by 10 and a repaint shows the fade. Nine steps leave it at 90, so the trailing loop
     * brings it to 100 before it is reset to 0. An exception ends the sequence and leaves the
     * later steps undone.
     */
    private void loadAssets() {
        try {
            // The tile counts round up by one so the tiled flash image covers the screen: a
            // 240-pixel-wide screen with 50-pixel tiles gives 240 / 50 + 1 = 5 columns. These
            // sizes are computed only when the image is first decoded.
            if (collisionImage == null) {
                collisionImage = Image.createImage("/res/ImagemColisaoPlayer.png");
                collisionW = collisionImage.getWidth();
                collisionH = collisionImage.getHeight();
                tilesAcross = (getWidth() / collisionW) + 1;
                tilesDown = (getHeight() / collisionH) + 1;
            }
            if (mapImage == null) {
                Image img = Image.createImage("/res/ImagemMapa.png");
                // Scaled to 35 by 25 pixels, the box that the walkSteps and turnSteps ranges from
                // updateAwareness fall into.
                mapImage = GfxUtil.scaleImage(img, 35, 25);
            }
            loadProgress += 10;
            repaint();
            System.gc();
            Thread.sleep(3L);
            loadLevel();
            loadProgress += 10;
            repaint();
            System.gc();
            Thread.sleep(3L);
            loadSaveData();
            loadProgress += 10;
            repaint();
            System.gc();
            Thread.sleep(3L);
            initUnitListeners();
            loadProgress += 10;
            repaint();
            System.gc();
            Thread.sleep(3L);
            // The music player is created once; later levels reuse it, and playSound swaps tracks
            // by rebuilding it.
            if (musicPlayer == null) {
                playTrack(0);
            }
            loadProgress += 10;
            repaint();
            System.gc();
            Thread.sleep(3L);
            loadWorlds();
            loadProgress += 10;
            repaint();
            System.gc();
            Thread.sleep(3L);
            placeUnits();
            loadProgress += 10;
            repaint();
            System.gc();
            Thread.sleep(3L);
            activateCamera();
            loadProgress += 10;
            repaint();
            System.gc();
            Thread.sleep(3L);
            computeViewport();
            loadProgress += 10;
            repaint();
            System.gc();
            Thread.sleep(3L);
            while (loadProgress < 100) {
                loadProgress += 10;
                repaint();
                Thread.sleep(3L);
            }
            loadProgress = 0;
            // In debug mode the free heap size is shown for one second after loading.
            if (debugEnabled) {
                Runtime.getRuntime();
                long freeMemory = Runtime.getRuntime().freeMemory();
                debugText = "FreeMem " + freeMemory;
                repaint();
                Thread.sleep(1000L);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Fills the per-level fields from the MapRecord for currentLevel; if the record fails to load,
     * nothing changes. Each unit gets its mesh id, start yaw, pick range, script text and team,
     * stored in phase. Each script string is nulled in the record's array once it has been handed
     * to its unit.
     */
    private void loadLevel() {
        MapRecord mapRecord = new MapRecord();
        if (mapRecord.load(currentLevel)) {
            levelPath = new StringBuffer().append("/res/").append(mapRecord.fileName).toString();
            mapRadius = mapRecord.radius;
            goalType = mapRecord.goalType;
            goalX = mapRecord.goalX;
            goalY = mapRecord.goalY;
            goalZ = mapRecord.goalZ;
            unitCount = mapRecord.agentCount;
            // Clamped because units and unitDistances have six slots; a map with 8 agents loads
            // only its first 6.
            if (unitCount > 6) {
                unitCount = 6;
            }
            unitMeshIds = mapRecord.agentIds;
            unitTeams = mapRecord.teams;
            playerFlags = mapRecord.flags;
            unitX = mapRecord.startX;
            unitY = mapRecord.startY;
            unitZ = mapRecord.startZ;
            unitRanges = mapRecord.thresholds;
            unitHeadings = mapRecord.limits;
            String[] scripts = mapRecord.texts;
            // A debug level turns on debug keys and starts in the overview camera.
            if (mapRecord.debugMode == 1) {
                debugEnabled = true;
                overviewCamera = true;
            }
            units = new CharacterAgent[6];
            screenXs = new int[unitCount];
            screenYs = new int[unitCount];
            for (int i = 0; i < unitCount; i++) {
                units[i] = new CharacterAgent(unitMeshIds[i], getWidth(), getHeight(), this);
                units[i].setYaw(unitHeadings[i]);
                units[i].pickRange = mapRadius;
                units[i].setScriptSource(scripts[i]);
                scripts[i] = null;
                units[i].phase = unitTeams[i];
                // buildVisuals receives the screen size stored in run, so run must set screenWidth
                // and screenHeight before the first load.
                units[i].buildVisuals(screenWidth, screenHeight);
                // If several units carry flag 1, the last one becomes the player, and its
                // first-person camera id is kept for activateCamera.
                if (playerFlags[i] == 1) {
                    playerIndex = i;
                    focusIndex = playerIndex;
                    playerCameraId = units[i].firstPersonCameraId;
                    units[i].looping = true;
                }
            }
        }
    }

    /**
     * The shared agents world is loaded once and kept across levels, while the level world is
     * reloaded on each call. Only the first World in each loaded array is kept; entries are nulled
     * as the scan passes them so the other loaded objects can be collected.
     */
    private void loadWorlds() {
        try {
            if (agentsWorld == null) {
                Object3D[] objects = Loader.load("/res/Agentes.m3g");
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] instanceof World) {
                        agentsWorld = (World) objects[i];
                        objects[i] = null;
                        break;
                    }
                    objects[i] = null;
                }
            }
            Object3D[] objects = Loader.load(levelPath);
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] instanceof World) {
                    world = (World) objects[i];
                    objects[i] = null;
                    break;
                }
                objects[i] = null;
            }
            // Groups are looked up by their M3G user ids. moveCamera drives playerGroup and
            // turretGroup, and checkVictory animates playerGroup.
            turretGroup = (Group) world.find(411);
            playerGroup = (Group) world.find(401);
            goalGroup = (Group) world.find(499);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Puts each unit's scene graph into the level world at its start position. renderMode 2 units
     * already have a rootGroup and are simply added. Other units take the group whose user id is
     * their mesh id from the agents world and bind their head, body and fire-reference nodes when
     * those ids are positive. The group is then moved into the level world; it is removed first
     * because an M3G node can have only one parent.
     */
    private void placeUnits() {
        try {
            for (int i = 0; i < unitCount; i++) {
                if (units[i].renderMode == 2) {
                    world.addChild(units[i].rootGroup);
                    units[i].rootGroup.setTranslation(unitX[i], unitY[i], unitZ[i]);
                    units[i].rootGroup.setRenderingEnable(true);
                    units[i].begin(gameTime, false);
                } else {
                    units[i].setRootGroup((Group) agentsWorld.find(unitMeshIds[i]));
                    if (units[i].headGroupId > 0) {
                        units[i].setHeadGroup((Group) units[i].rootGroup.find(units[i].headGroupId));
                    }
                    if (units[i].bodyGroupId > 0) {
                        units[i].setBodyGroup((Group) units[i].rootGroup.find(units[i].bodyGroupId));
                    }
                    if (units[i].fireRefPlaneId > 0) {
                        Node fireRefPlane = null;
                        fireRefPlane = (Node) units[i].rootGroup.find(units[i].fireRefPlaneId);
                        fireRefPlane.setRenderingEnable(false);
                    }
                    agentsWorld.removeChild(units[i].rootGroup);
                    world.addChild(units[i].rootGroup);
                    // A start height of 0 keeps the model's own height from the agents world, and
                    // that height is written back into unitY.
                    if (unitY[i] == 0.0f) {
                        units[i].rootGroup.getTranslation(positionTmp);
                        unitY[i] = positionTmp[1];
                    }
                    units[i].rootGroup.setTranslation(unitX[i], unitY[i], unitZ[i]);
                    units[i].rootGroup.setOrientation(units[i].yaw, 0.0f, 1.0f, 0.0f);
                    units[i].begin(gameTime, false);
                    units[i].rootGroup.setRenderingEnable(true);
                    units[i].tickScript();
                    // The player's model is hidden in first person when its moveMode is 0, so its
                    // own camera does not see it. hudOffset moves the crosshair down one cell for
                    // moveMode 0, and only moveMode 4 keeps the aim marker.
                    if (i == playerIndex) {
                        if (!overviewCamera && units[i].moveMode == 0) {
                            units[i].rootGroup.setRenderingEnable(false);
                        }
                        units[i].setCurrentImage(1);
                        portrait = null;
                        portrait = units[i].getCurrentImage();
                        if (units[playerIndex].moveMode == 0) {
                            hudOffset = cellSize;
                        } else {
                            hudOffset = 0;
                        }
                        if (units[playerIndex].moveMode != 4) {
                            aimVisible = false;
                        }
                    }
                    System.gc();
                    Thread.sleep(3L);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Uses the camera with user id 421 in overview mode, otherwise the player's first-person
     * camera; with neither, the world's current active camera stays.
     */
    private void activateCamera() {
        try {
            if (overviewCamera) {
                world.setActiveCamera((Camera) world.find(421));
            } else if (playerCameraId != 0) {
                world.setActiveCamera((Camera) world.find(playerCameraId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the full canvas. getProjection returns the camera type, and 48 is Camera.GENERIC
     * in M3G. For other types, fovParams[1] is the camera's aspect ratio, and the viewport is
     * narrowed on one axis to match it. Example: on a 240x320 screen with a camera aspect of 4/3,
     * 0.75 is below 1.333, so viewportH becomes 180 and viewportY becomes (320 - 180) / 2 = 70.
     */
    private void computeViewport() {
        viewportX = 0;
        viewportY = 0;
        viewportW = getWidth();
        viewportH = getHeight();
        float[] fovParams = new float[4];
        // Letterbox the viewport to the camera's aspect ratio unless the camera is not perspective
        if (world.getActiveCamera().getProjection(fovParams) != 48) {
            float aspect = (float) viewportW / viewportH;
            float fov = fovParams[1];
            if (aspect < fov) {
                viewportH = (int) (viewportW / fov);
                viewportY = (getHeight() - viewportH) / 2;
            } else {
                viewportW = (int) (viewportH * fov);
                viewportX = (getWidth() - viewportW) / 2;
            }
        }
    }

    /**
     * Creates the off-screen image that renderFrame draws into and paint copies, sized to the
     * screen recorded in run, and takes the Graphics3D singleton.
     */
    private void createBuffers() {
        try {
            offscreenImage = Image.createImage(screenWidth, screenHeight);
            backGraphics = offscreenImage.getGraphics();
            renderer3d = Graphics3D.getInstance();
            renderer3d.setViewport(viewportX, viewportY, viewportW, viewportH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compiles each unit's script with a fresh Script object; a failure for one unit is printed
     * and the loop moves on to the next.
     */
    private void initUnitListeners() {
        for (int i = 0; i < unitCount; i++) {
            try {
                Script script = new Script();
                units[i].compileScript(script);
                System.gc();
                Thread.sleep(3L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Builds a Player for the given track index, preferring MIDI and falling back to MP3; if
     * neither is supported it returns and leaves musicPlayer unchanged. The supported-protocol
     * array is reused to hold the chosen content type. For index 0 with MIDI the resource is
     * /res/MusicMain.mid. On any failure musicPlayer and volumeControl are both nulled, which
     * playSound treats as having no music.
     */
    private void playTrack(int trackIndex) {
        String[] protocols = Manager.getSupportedProtocols("audio/midi");
        String extension = null;
        if (protocols.length > 0) {
            protocols[0] = "audio/midi";
            extension = "mid";
        } else {
            protocols = Manager.getSupportedProtocols("audio/mpeg");
            if (protocols.length > 0) {
                protocols[0] = "audio/mpeg";
                extension = "mp3";
            } else {
                return;
            }
        }
        InputStream trackStream = null;
        try {
            trackStream = getClass().getResourceAsStream(new StringBuffer().append("/res/").append(trackPrefixes[trackIndex]).append(extension).toString());
            musicPlayer = null;
            musicPlayer = Manager.createPlayer(trackStream, protocols[0]);
            musicPlayer.addPlayerListener(this);
            // The player is realized and prefetched here; a VolumeControl is fetched only when
            // none is held yet.
            musicPlayer.realize();
            musicPlayer.prefetch();
            if (volumeControl == null) {
                volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            musicPlayer = null;
            volumeControl = null;
        } catch (IOException e) {
            e.printStackTrace();
            musicPlayer = null;
            volumeControl = null;
        } catch (MediaException e) {
            e.printStackTrace();
            musicPlayer = null;
            volumeControl = null;
        } catch (Exception e) {
            e.printStackTrace();
            musicPlayer = null;
            volumeControl = null;
        } finally {
            try {
                if (trackStream != null) {
                    trackStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the command handler and starts the game thread, which runs run().
     */
    public final void start() {
        try {
            setCommandListener(this);
            gameThread = new Thread(this);
            gameThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes placeUnits so the next level can find agent models by id again. Each unit's animation
     * is reset, units with a nonzero moveMode get their body and head orientations cleared, and
     * groups from the agents world go back there. On the first call unitCount is 0 and world is
     * null, so only the field resets run.
     */
    private void unloadLevel() {
        try {
            for (int i = 0; i < unitCount; i++) {
                units[i].rootGroup.animate(0);
                if (units[i].moveMode != 0) {
                    units[i].bodyGroup.setOrientation(0.0f, 1.0f, 0.0f, 0.0f);
                    units[i].headGroup.setOrientation(0.0f, 0.0f, 0.0f, 1.0f);
                }
                world.removeChild(units[i].rootGroup);
                // renderMode 2 models were built for the level and never came from the agents world.
                if (units[i].renderMode != 2) {
                    agentsWorld.addChild(units[i].rootGroup);
                }
                units[i].release();
                units[i] = null;
            }
            if (world != null) {
                removeReferences(world);
            }
            units = null;
            levelPath = null;
            unitMeshIds = null;
            unitTeams = null;
            playerFlags = null;
            unitX = null;
            unitY = null;
            unitZ = null;
            unitRanges = null;
            unitHeadings = null;
            playerGroup = null;
            turretGroup = null;
            goalGroup = null;
            world = null;
            hintImage = null;
            hintLines = null;
            portrait = null;
            firstPersonCamera = true;
            musicPlaying = false;
            flashActive = false;
            currentTrack = -1;
            unitSwapped = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every object reachable through getReferences depth first, detaching each Node it finds
     * from the level world before recursing into it. getReferences(null) only counts, so the array
     * is sized from that count and filled by the second call.
     */
    private void removeReferences(Object3D node) {
        int refCount;
        Object3D[] children;
        Object3D[] children2;
        if ((refCount = node.getReferences(null)) > 0) {
            children = new Object3D[refCount];
            children2 = children;
            refCount = node.getReferences(children);
            for (int i = 0; i < refCount; i++) {
                if (children2[i] instanceof Node) {
                    Node childNode = (Node) children2[i];
                    world.removeChild(childNode);
                }
                removeReferences(children2[i]);
                children2[i] = null;
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Called when the canvas leaves the screen. Music stops, and unless the menu is already up or
     * the game is quitting, the pause menu opens, which pauses the clock.
     */
    public final void hideNotify() {
        if (musicPlaying) {
            try {
                musicPlayer.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
        if (!menu.go && !quitting) {
            showMenu();
        }
    }

    /**
     * Music resumes only if the listener last saw it start and sound is on.
     */
    public final void showNotify() {
        if (musicPlaying && soundEnabled) {
            try {
                musicPlayer.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses the game and records pauseStart so setPaused can add the menu time to pausedTime.
     * Setting go and switchingToMenu makes the run loop wait on the menu before its next frame.
     */
    private void showMenu() {
        paused = true;
        menu.go = true;
        switchingToMenu = true;
        pauseStart = System.currentTimeMillis();
        try {
            menu.hasRightSoftKey = true;
            System.gc();
            Thread.sleep(3L);
            Display.getDisplay(midlet).setCurrent(menu);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles single key presses on the event thread: menu keys, debug camera keys and the
     * unit-swap request. Debug keys return early when debug is off, which also skips the hint
     * counting at the end.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            // Key codes 109 and 110 are the characters 'm' and 'n'. The others listed here also
            // open the pause menu.
            case -22:
            case -7:
            case 5:
            case KEY_NUM9:
            case 109:
            case 110:
                showMenu();
                break;
            case 32:
            case KEY_NUM0:
                if (!debugEnabled) {
                    return;
                }
                if (debugEnabled) {
                    overviewCamera = !overviewCamera;
                }
                // The overview camera counts as paused time: entering it records pauseStart, and
                // leaving it adds the difference to pausedTime, so gameTime does not jump after
                // free flight.
                if (overviewCamera) {
                    world.setActiveCamera((Camera) world.find(421));
                    pauseStart = System.currentTimeMillis();
                    if (firstPersonCamera) {
                        units[playerIndex].rootGroup.setRenderingEnable(true);
                    }
                } else {
                    if (playerCameraId != 0) {
                        world.setActiveCamera((Camera) world.find(playerCameraId));
                    }
                    pauseEnd = System.currentTimeMillis();
                    pausedTime += pauseEnd - pauseStart;
                    if (firstPersonCamera && units[playerIndex].moveMode == 0) {
                        units[playerIndex].rootGroup.setRenderingEnable(false);
                    }
                }
                computeViewport();
                break;
            case KEY_NUM1:
            case 101:
            case 114:
                if (!debugEnabled) {
                    return;
                }
                // The first press from a third-person view returns to first person on the current
                // focus. Later presses advance focusIndex, wrapping at unitCount, until a unit
                // with renderMode 1 is reached.
                if (!firstPersonCamera || !debugEnabled) {
                    firstPersonCamera = true;
                    if (focusIndex == playerIndex && units[playerIndex].moveMode == 0) {
                        units[playerIndex].rootGroup.setRenderingEnable(false);
                    }
                } else {
                    do {
                        focusIndex++;
                        if (focusIndex >= unitCount) {
                            focusIndex = 0;
                        }
                    } while (units[focusIndex].renderMode != 1);
                }
                if (world.find(units[focusIndex].firstPersonCameraId) != null) {
                    world.setActiveCamera((Camera) world.find(units[focusIndex].firstPersonCameraId));
                    computeViewport();
                }
                break;
            case KEY_NUM3:
            case 105:
            case 117:
                if (!debugEnabled) {
                    return;
                }
                // Third person is used only when the focus unit has a camera with that id; the
                // player's model is then shown so the camera can see it.
                if (world.find(units[focusIndex].thirdPersonCameraId) != null) {
                    firstPersonCamera = false;
                    world.setActiveCamera((Camera) world.find(units[focusIndex].thirdPersonCameraId));
                    computeViewport();
                    if (focusIndex == playerIndex) {
                        units[playerIndex].rootGroup.setRenderingEnable(true);
                    }
                }
                break;
            case KEY_NUM7:
            case 99:
            case 120:
                // Only a request is recorded here; updateGame performs the swap at the start of
                // its next step.
                if (running && !restartRequested) {
                    switchRequested = true;
                }
                break;
        }
        // Each key press that reaches here counts toward dismissing a message; the sixth press,
        // taking hintTimer from 5 to 6, clears it.
        if (hintLines != null) {
            hintTimer++;
            if (hintTimer > 5) {
                hintTimer = 0;
                hintLines = null;
            }
        }
    }

    /**
     * Tracks whether music is sounding from the player's events; other events leave musicPlaying
     * unchanged.
     */
    public final void playerUpdate(Player p, String event, Object data) {
        if (event.equalsIgnoreCase("endOfMedia")) {
            musicPlaying = false;
        } else if (event.equalsIgnoreCase("started")) {
            musicPlaying = true;
        }
    }

    /**
     * Runs the game thread until an error ends it. Each pass of the outer loop shows the main menu
     * (unless a restart or game over skips it), unloads the old level, loads the chosen one and
     * plays it until running goes false. An out-of-memory error shows an alert, waits 5 s and ends
     * the MIDlet; an interruption or any other exception ends the thread.
     */
    public final void run() {
        try {
            menuBackground = Image.createImage("/res/ImagemMenuFundo.png");
            System.gc();
            Thread.sleep(3L);
            screenWidth = getWidth();
            screenHeight = getHeight();
            centerX = screenWidth / 2;
            centerY = screenHeight / 2;
            // cellSize is a fifteenth of the shorter side: 240x320 gives 16, and halfCell 8.
            if (screenWidth < screenHeight) {
                cellSize = screenWidth / 15;
            } else {
                cellSize = screenHeight / 15;
            }
            halfCell = cellSize / 2;
            hudOffset = cellSize;
            // Evaluated left to right: for 240x320, 240 / 0.84 is about 285.7, times 240 is about
            // 68571, and divided by 320 it is about 214.3.
            aspectRatio = screenWidth / 0.84f * screenWidth / screenHeight;
            while (true) {
                if (menu == null) {
                    menu = new MenuCanvas2(midlet, this, false);
                }
                // After a death or a pause-menu restart, the main menu is skipped and currentLevel
                // keeps the value already chosen.
                if (gameOver || restartRequested) {
                    gameOver = false;
                } else {
                    menu.go = true;
                    Display.getDisplay(midlet).setCurrent(menu);
                    // The menu clears go when the player picks. This thread polls it every
                    // 3 ms.
                    while (menu.go) {
                        Thread.sleep(3L);
                    }
                    Display.getDisplay(midlet).setCurrent(this);
                    currentLevel = menu.startScript;
                }
                unloadLevel();
                System.gc();
                Thread.sleep(100L);
                loadAssets();
                // Buffers are created only for the first level, after loadAssets has computed the
                // viewport they use.
                if (!sceneReady) {
                    sceneReady = true;
                    offscreenImage = null;
                    createBuffers();
                }
                running = true;
                menu.okay = false;
                restartRequested = false;
                startTime = System.currentTimeMillis();
                System.gc();
                int frameCount = 0;
                // Each level starts paused with the menu in front; setPaused clears go when the
                // player resumes, which ends this wait.
                paused = true;
                pauseStart = System.currentTimeMillis();
                menu.hasRightSoftKey = true;
                menu.go = true;
                menu.returnToMenu();
                while (menu.go) {
                    Thread.sleep(3L);
                }
                levelEnded = false;
                long frameStart = 0L;
                renderFrame();
                Thread.sleep(3L);
                while (running) {
                    if (debugEnabled) {
                        frameStart = System.currentTimeMillis();
                    }
                    if (switchingToMenu) {
                        while (menu.go) {
                            Thread.sleep(3L);
                        }
                        switchingToMenu = false;
                        // When the pause menu picks a level, the frame loop breaks with
                        // restartRequested set, so the outer loop loads that level without the
                        // main menu.
                        if (menu.okay) {
                            Display.getDisplay(midlet).setCurrent(this);
                            currentLevel = menu.startScript;
                            restartRequested = true;
                            setPaused(false);
                            break;
                        }
                    }
                    // Paused frames only render. The overview camera runs free-flight movement
                    // without advancing the game; otherwise one full game step runs.
                    if (overviewCamera || paused) {
                        if (!paused) {
                            updateMovement();
                        }
                    } else {
                        updateGame();
                    }
                    renderFrame();
                    if (debugEnabled) {
                        frameStart = System.currentTimeMillis() - frameStart;
                        debugText = new StringBuffer().append("Delay: ").append(frameStart).toString();
                    }
                    frameCount++;
                    // A garbage collection is forced every 501 frames.
                    if (frameCount > 500) {
                        System.gc();
                        frameCount = 0;
                    }
                    Thread.sleep(3L);
                    // On the first unpaused frame of a level, stopMusic starts or stops the main
                    // track according to soundEnabled; setSoundEnabled clears musicStarted so this
                    // runs again.
                    if (!musicStarted && !paused) {
                        musicStarted = true;
                        stopMusic();
                    }
                }
                running = true;
                // After a death the game keeps updating and rendering for one second, restarting
                // the hit flash on every frame.
                if (gameOver) {
                    long deathTime = System.currentTimeMillis();
                    while (System.currentTimeMillis() - deathTime < 1000L) {
                        gameTime = System.currentTimeMillis();
                        flashActive = true;
                        flashStart = gameTime;
                        updateGame();
                        renderFrame();
                        Thread.sleep(3L);
                    }
                }
                repaint();
                // The end screen stays for 5 s unless a restart was requested.
                if (!restartRequested) {
                    Thread.sleep(5000L);
                }
                menu.hasRightSoftKey = false;
                running = false;
                musicStarted = false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (OutOfMemoryError e3) {
            quitting = true;
            Alert oomAlert = new Alert(null, new StringBuffer().append(Texts.OUT_OF_MEMORY[language]).append(". ").append(Texts.REPLAY[language]).toString(), null, AlertType.WARNING);
            oomAlert.setTimeout(15000);
            Display.getDisplay(midlet).setCurrent(oomAlert);
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e5) {
                e5.printStackTrace();
            }
            midlet.notifyDestroyed();
            return;
        } catch (Exception e6) {
            e6.printStackTrace();
            return;
        }
    }

    /**
     * Draws one of three things: the last back buffer during a resize wait, the loading fade while
     * loading, or the last 3D frame with HUD overlays. The HUD reads state that the game thread
     * writes.
     */
    public final void paint(Graphics g) {
        if (resizing) {
            g.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (loadProgress > 0) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (menuBackground != null) {
                g.drawImage(menuBackground, (getWidth() - menuBackground.getWidth()) / 2, (getHeight() - menuBackground.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
            GfxUtil.drawFade(g, getWidth(), getHeight(), loadProgress);
        }
        if (running) {
            g.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            if (firstPersonCamera) {
                // While flashTimer is above 0, a hit box is drawn round the crosshair and the
                // crosshair takes the other colour; each paint counts one frame down.
                if (flashTimer > 0) {
                    flashTimer--;
                    g.setColor(15658496);
                    g.drawRect((centerX - halfCell) - 0, ((centerY - halfCell) + hudOffset) - 0, cellSize, cellSize);
                } else {
                    g.setColor(13369344);
                }
                g.drawLine((centerX - halfCell) - 0, (centerY + hudOffset) - 0, centerX + halfCell + 0, (centerY + hudOffset) - 0);
                g.drawLine(centerX - 0, ((centerY - halfCell) + hudOffset) - 0, centerX - 0, centerY + halfCell + hudOffset + 0);
            }
            if (hintLines != null) {
                g.setColor(60928);
                g.setFont(smallFont);
                if (hintImage != null) {
                    g.drawImage(hintImage, 3, 3, Graphics.TOP | Graphics.LEFT);
                    // The first message line sits beside the message image, and each later line
                    // steps down by the font height plus 2 pixels.
                    g.drawString(hintLines[0], hintImage.getWidth() + 5 + 5, 2, Graphics.TOP | Graphics.LEFT);
                    for (int i = 1; i < hintLines.length; i++) {
                        if (hintLines[i] != null) {
                            g.drawString(hintLines[i], hintImage.getWidth() + 5 + 5, (2 + smallFont.getHeight()) * i, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else {
                    g.drawString(hintLines[0], 10, 2, Graphics.TOP | Graphics.LEFT);
                    for (int i = 1; i < hintLines.length; i++) {
                        if (hintLines[i] != null) {
                            g.drawString(hintLines[i], 10, (2 + smallFont.getHeight()) * i, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
            if (firstPersonCamera && portrait != null) {
                g.drawImage(portrait, screenWidth - portrait.getWidth(), screenHeight - portrait.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            if (!levelEnded) {
                g.setColor(13369344);
                if (units[playerIndex].energy <= 30) {
                    g.setColor(13369344);
                } else {
                    g.setColor(60928);
                }
                // The bar width is energy percent of a fifth of the screen height, in integer
                // steps: a height of 320 and energy 50 give 64 * 50 / 100 = 32 pixels.
                g.fillRect(55, screenHeight - 10, screenHeight * 20 / 100 * units[playerIndex].energy / 100, 5);
            }
            // Minimap dots are shown only for units with a nonzero offset from updateAwareness.
            // Units of another team get an extra 4x4 mark under their 2x2 dot.
            if (mapImage != null && units[playerIndex].moveMode != 0 && !levelEnded) {
                g.drawImage(mapImage, 10, (screenHeight - 25) - 5, Graphics.TOP | Graphics.LEFT);
                for (int i = 0; i < unitCount; i++) {
                    if (units[i].walkSteps != 0 || units[i].turnSteps != 0) {
                        if (units[i].phase == units[playerIndex].phase) {
                            g.setColor(16711680);
                        } else {
                            g.setColor(16776960);
                            g.fillRect(screenXs[i] - 1, screenYs[i] - 1, 4, 4);
                            g.setColor(16711680);
                        }
                        g.fillRect(screenXs[i], screenYs[i], 2, 2);
                    }
                }
            }
            // The collision image is tiled over the screen for 500 ms of gameTime after
            // flashStart; then the flash switches itself off.
            if (collisionImage != null && flashActive) {
                if (flashStart + 500 > gameTime) {
                    for (int row = 0; row < tilesDown; row++) {
                        for (int col = 0; col < tilesAcross; col++) {
                            g.drawImage(collisionImage, col * collisionW, row * collisionH, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else {
                    flashStart = 0L;
                    flashActive = false;
                }
            }
            if (!levelEnded) {
                g.setColor(60928);
                g.setFont(largeFont);
                g.drawString("←", screenWidth - (screenWidth / 8), screenHeight - (screenHeight / 16), Graphics.TOP | Graphics.LEFT);
                if (aimVisible) {
                    g.setColor(16711680);
                    g.drawRect(aimX - halfCell, (aimY - halfCell) + hudOffset, cellSize, cellSize);
                }
            }
        }
        if (debugEnabled) {
            g.setColor(16711680);
            g.setFont(smallFont);
            g.drawString(debugText, 5, screenHeight / 7, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Frame step for overview mode: reads keys, then moves the free-flight group.
     */
    private void updateMovement() {
        readKeys();
        moveCamera();
    }

    /**
     * Polls the held-key bitmask once per frame and turns it into move, strafe and turn values for
     * the player unit. Later checks win: with UP and DOWN both held, turnDir ends at -1, and RIGHT
     * overrides LEFT. moveSpeed is nonzero only for a frozen player.
     */
    private void readKeys() {
        strafeSpeed = 0.0f;
        moveSpeed = 0.0f;
        turnDir = 0;
        int keyState = getKeyStates();
        // keysHeld is indexed by the game action of each key state bit.
        if ((keyState & FIRE_PRESSED) != 0) {
            keysHeld[FIRE] = true;
        } else {
            keysHeld[FIRE] = false;
        }
        if ((keyState & UP_PRESSED) != 0) {
            keysHeld[UP] = true;
            if (units[playerIndex].frozen) {
                moveSpeed = -3.0f;
            }
            turnDir = 1;
        } else {
            keysHeld[UP] = false;
        }
        if ((keyState & DOWN_PRESSED) != 0) {
            keysHeld[DOWN] = true;
            if (units[playerIndex].frozen) {
                moveSpeed = 3.0f;
            }
            turnDir = -1;
        } else {
            keysHeld[DOWN] = false;
        }
        if ((keyState & LEFT_PRESSED) != 0) {
            keysHeld[LEFT] = true;
            strafeSpeed = 3.0f;
        } else {
            keysHeld[LEFT] = false;
        }
        if ((keyState & RIGHT_PRESSED) != 0) {
            keysHeld[RIGHT] = true;
            strafeSpeed = -3.0f;
        } else {
            keysHeld[RIGHT] = false;
        }
        // FIRE raises the player's alert level to 40 for this frame, and the flag is consumed, so
        // moveCamera's turret toggle does not see it during normal play. Releasing FIRE drops the
        // level back to 0 only if it is still 40.
        if (!overviewCamera && !paused && playerIndex >= 0) {
            if (keysHeld[FIRE]) {
                units[playerIndex].raiseAlertLevel(40);
                keysHeld[FIRE] = false;
            } else if (units[playerIndex].alertLevel == 40) {
                units[playerIndex].raiseAlertLevel(0);
            }
            units[playerIndex].update(strafeSpeed, moveSpeed, turnDir);
        }
    }

    /**
     * Moves playerGroup in overview mode. In free mode, LEFT and RIGHT turn by 5 degrees and UP
     * and DOWN move 0.3 units along the heading in the XZ plane. In turret mode the group always
     * drifts forward. LEFT and RIGHT bank turretGroup about X and UP and DOWN tilt it about Z, and
     * both ease back toward 0 when released.
     */
    private void moveCamera() {
        float step = 0.3f;
        if (!turretMode) {
            if (keysHeld[LEFT]) {
                heading += 5.0f;
            } else if (keysHeld[RIGHT]) {
                heading -= 5.0f;
            }
            playerGroup.setOrientation(heading, 0.0f, 1.0f, 0.0f);
            headingRad = Math.toRadians(heading);
            sinHeading = Math.sin(headingRad);
            cosHeading = Math.cos(headingRad);
            if (keysHeld[UP]) {
                playerGroup.translate(((float) cosHeading) * step, 0.0f, (-step) * ((float) sinHeading));
                playerGroup.getTransformTo(world, tmpTransform);
                tmpTransform.get(unitMatrix);
                System.out.println(new StringBuffer().append("Coordenadas: ").append(unitMatrix[3]).append(", ").append(unitMatrix[7]).append(", ").append(unitMatrix[11]).toString());
            } else if (keysHeld[DOWN]) {
                playerGroup.translate((-step) * ((float) cosHeading), 0.0f, step * ((float) sinHeading));
            }
        } else {
            if (keysHeld[LEFT]) {
                // The heading turns only once the bank has reached or passed 0 toward that side,
                // so reversing direction first unwinds the bank.
                turretPitch -= 4.0d;
                if (turretPitch <= 0.0d) {
                    heading += 4.0f;
                }
            } else if (keysHeld[RIGHT]) {
                turretPitch += 4.0d;
                if (turretPitch >= 0.0d) {
                    heading -= 4.0f;
                }
            } else if (turretPitch > 0.0d) {
                turretPitch -= 2.0d;
            } else if (turretPitch < 0.0d) {
                turretPitch += 2.0d;
            }
            // Bank is clamped to plus or minus 80 degrees.
            turretPitch = Math.max(-80.0d, Math.min(80.0d, turretPitch));
            turretGroup.setOrientation((float) turretPitch, 1.0f, 0.0f, 0.0f);
            if (keysHeld[UP]) {
                turretYaw -= 1.0d;
            } else if (keysHeld[DOWN]) {
                turretYaw += 1.0d;
            } else if (turretYaw < 0.0d) {
                turretYaw += 1.0d;
            } else if (turretYaw > 0.0d) {
                turretYaw -= 1.0d;
            }
            if (turretYaw != 0.0d) {
                turretYaw = Math.max(-60.0d, Math.min(60.0d, turretYaw));
            }
            turretGroup.preRotate((float) turretYaw, 0.0f, 0.0f, 1.0f);
            headingRad = Math.toRadians(heading);
            sinHeading = Math.sin(headingRad);
            cosHeading = Math.cos(headingRad);
            sinTurretYaw = 0.0d;
            cosTurretYaw = 0.0d;
            if (turretYaw != 0.0d) {
                turretYawRad = Math.toRadians(turretYaw);
                sinTurretYaw = Math.sin(turretYawRad);
                cosTurretYaw = Math.cos(turretYawRad);
            }
            playerGroup.setOrientation(heading, 0.0f, 1.0f, 0.0f);
            // Forward speed shrinks as the bank grows: at 80 degrees dx is 0.3 - 0.8 * 0.3 = 0.06,
            // and at 0 it is the full 0.3.
            float dx = (float) (step - (Math.abs(turretPitch / 100.0d) * step));
            playerGroup.translate((((float) cosHeading) * dx) + (((-dx) * 0.3f) * ((float) cosTurretYaw)), (0.3f * dx) * ((float) sinTurretYaw), (-dx) * ((float) sinHeading));
            playerGroup.getTransformTo(world, tmpTransform);
            tmpTransform.get(unitMatrix);
            System.out.println(new StringBuffer().append("Coordenadas: ").append(unitMatrix[3]).append(", ").append(unitMatrix[7]).append(", ").append(unitMatrix[11]).toString());
        }
        // FIRE is still set here only when readKeys skipped the player branch, as it does in
        // overview mode.
        if (keysHeld[FIRE]) {
            turretMode = !turretMode;
        }
    }

    /**
     * Renders the level world into the off-screen buffer. releaseTarget runs in finally, so
     * Graphics3D is released even after an error. While a level is running or ending, it then
     * checks for a resize and requests a repaint, which is how each frame reaches the screen.
     */
    private void renderFrame() {
        try {
            renderer3d.bindTarget(backGraphics);
            // Binding resets the viewport to the whole target, so the letterbox is set again.
            renderer3d.setViewport(viewportX, viewportY, viewportW, viewportH);
            renderer3d.render(world);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            renderer3d.releaseTarget();
            if (running || gameOver) {
                handleResize();
                repaint();
            }
        }
    }

    /**
     * Runs one game step, in an order that matters. gameTime is computed first so every unit and
     * timer sees the same time. A pending unit swap runs before input, so keys go to the new
     * player unit. readKeys updates the player before resetUnitStates gives the other units an
     * idle update. A dead player ends the step before hit tests, and the minimap is refreshed only
     * if the level did not just end.
     */
    private void updateGame() {
        try {
            // Example: started at 10000 ms, now at 25000 ms, with 3000 ms paused, gameTime is
            // 12000.
            gameTime = (System.currentTimeMillis() - startTime) - pausedTime;
            for (int i = 0; i < unitCount; i++) {
                units[i].begin(gameTime, false);
            }
            if (hintLines != null && gameTime > hintUntil) {
                hintLines = null;
            }
            if (switchRequested) {
                switchPlayerUnit();
                switchRequested = false;
            }
            readKeys();
            resetUnitStates();
            if (gameOver) {
                return;
            }
            if (!checkPlayerAlive()) {
                running = false;
                gameOver = true;
                return;
            }
            updateTargeting();
            resolveCollisions();
            updateAwareness();
            updateAbility();
            processActions();
            if (!checkVictory()) {
                updateScreenPositions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a change from paused to running, it reloads save data so menu settings apply, adds the
     * elapsed pause to pausedTime and clears menu.go, which releases the run loop's wait. Other
     * calls only store the flag.
     */
    public final void setPaused(boolean paused) {
        if (this.paused && !paused) {
            loadSaveData();
            pauseEnd = System.currentTimeMillis();
            pausedTime += pauseEnd - pauseStart;
            menu.go = false;
        }
        this.paused = paused;
    }

    /**
     * Runs each unit's script, gives an idle update to any unit not yet updated this frame, then
     * clears the per-frame flag and hit count so the next frame starts fresh.
     */
    private void resetUnitStates() {
        for (int i = 0; i < unitCount; i++) {
            units[i].runScript();
            if (!units[i].updatedThisFrame) {
                units[i].update(0.0f, 0.0f, 0);
            }
            units[i].updatedThisFrame = false;
            units[i].hitCount = 0;
        }
    }

    /**
     * With sound on and music not already sounding, starts the main track, looping it 10000 times;
     * with sound off it stops the player. With no player it does nothing.
     */
    private void stopMusic() {
        if (musicPlayer != null) {
            if (!soundEnabled) {
                try {
                    musicPlayer.stop();
                    Thread.sleep(3L);
                    return;
                } catch (MediaException e) {
                    e.printStackTrace();
                    return;
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                    return;
                }
            }
            if (!musicPlaying) {
                playSound(0, 10000);
            }
        }
    }

    /**
     * Returns false once the player's energy is at or below 0, after setting up the defeat. That
     * covers the screen flash, game-over text for 10 s of gameTime, all unit sounds stopped, the
     * defeat track played once, and a 2 s vibration when menu.active is set. levelEnded hides the
     * HUD from then on.
     */
    private boolean checkPlayerAlive() {
        // On death the view switches to the unit's third-person camera, if there is one.
        // Then the defeat track plays once.
        if (units[playerIndex].energy <= 0) {
            flashActive = true;
            flashStart = gameTime;
            if (world.find(units[playerIndex].thirdPersonCameraId) != null) {
                firstPersonCamera = false;
                units[playerIndex].rootGroup.setRenderingEnable(true);
                world.setActiveCamera((Camera) world.find(units[playerIndex].thirdPersonCameraId));
                computeViewport();
            }
            units[playerIndex].setCurrentImage(0);
            hintImage = null;
            String[] lines = GfxUtil.wrapText(Texts.GAME_OVER[language]);
            hintUntil = gameTime + 10000;
            hintLines = null;
            hintLines = lines;
            for (int i = 0; i < unitCount; i++) {
                units[i].stopSound();
            }
            try {
                Thread.sleep(3L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            playSound(1, 1);
            if (menu.active) {
                Display.getDisplay(midlet).vibrate(2000);
            }
            levelEnded = true;
            return false;
        }
        return true;
    }

    /**
     * Measures each active unit's pick distance along its facing and stores it in unitDistances
     * for updateAwareness; the player holding DOWN measures backward unless frozen. Within 1.6
     * units, the unit applies its position, turns automatically and raises its alert level to 50.
     * Otherwise a non-frozen unit within 4, or a frozen unit within 20, gets level 20.
     */
    private void updateTargeting() {
        for (int i = 0; i < unitCount; i++) {
            if (i == playerIndex || units[i].rootGroup.isRenderingEnabled()) {
                if (units[i].rootGroup.getTransformTo(world, tmpTransform)) {
                    tmpTransform.get(unitMatrix);
                }
                if (i != playerIndex || !keysHeld[DOWN] || units[i].frozen) {
                    unitDistances[i] = units[i].pickDistance(1, unitMatrix[3], unitMatrix[7], unitMatrix[11]);
                } else {
                    unitDistances[i] = units[i].pickDistance(-1, unitMatrix[3], unitMatrix[7], unitMatrix[11]);
                }
                shotScore = 0;
                // A frozen unit whose pick returned -1 only applies its position.
                if (!units[i].frozen || unitDistances[i] != -1.0f) {
                    if (unitDistances[i] <= 1.6f) {
                        shotScore = 50;
                        units[i].applyPosition();
                        if (i == playerIndex && units[i].moveMode == 0 && keysHeld[DOWN]) {
                            units[i].setAutoTurn(true, -1);
                        } else {
                            units[i].setAutoTurn(true, 1);
                        }
                    } else if (!units[i].frozen) {
                        if (unitDistances[i] <= 4.0f) {
                            shotScore = 20;
                        }
                    } else if (unitDistances[i] <= 20.0f) {
                        shotScore = 20;
                    }
                    if (shotScore != 0) {
                        units[i].raiseAlertLevel(shotScore);
                        // A close result for a player whose moveMode is not 0 flashes the screen,
                        // and vibrates for 500 ms when menu.active is set.
                        if (shotScore == 50 && i == playerIndex && units[i].moveMode != 0) {
                            flashActive = true;
                            flashStart = gameTime;
                            if (menu.active) {
                                Display.getDisplay(midlet).vibrate(500);
                            }
                        }
                    }
                } else {
                    units[i].applyPosition();
                }
            }
        }
    }

    /**
     * Tests each pair of active units once, with j starting after i, using an axis-aligned box of
     * half-size hitRange around their world positions. The base range of 0.6 doubles to 1.2 when
     * either unit is not renderMode 1. It quadruples to 2.4 when both are renderMode 1 and either
     * has moveMode 1 or 4. Touching units of different teams, neither of team 9, both go to alert
     * 60 and record the other's team in animFrame. Every touching renderMode 1 unit applies its
     * position.
     */
    private void resolveCollisions() {
        for (int i = 0; i < unitCount; i++) {
            if (units[i].rootGroup.isRenderingEnabled() || i == playerIndex) {
                if (units[i].rootGroup.getTransformTo(world, tmpTransform)) {
                    tmpTransform.get(unitMatrix);
                    for (int j = i + 1; j < unitCount; j++) {
                        if ((units[j].rootGroup.isRenderingEnabled() || j == playerIndex) && units[j].rootGroup.getTransformTo(world, tmpTransform)) {
                            tmpTransform.get(otherMatrix);
                            hitRange = 0.6f;
                            if (units[i].renderMode == 1 && units[j].renderMode == 1) {
                                int mode1 = units[i].moveMode;
                                int mode2 = units[j].moveMode;
                                if (mode1 == 1 || mode1 == 4 || mode2 == 1 || mode2 == 4) {
                                    hitRange *= 4.0f;
                                }
                            } else {
                                hitRange *= 2.0f;
                            }
                            if (Math.abs(unitMatrix[3] - otherMatrix[3]) < hitRange && Math.abs(unitMatrix[7] - otherMatrix[7]) < hitRange && Math.abs(unitMatrix[11] - otherMatrix[11]) < hitRange) {
                                if (!(units[i].phase == units[j].phase || units[i].phase == 9 || units[j].phase == 9)) {
                                    units[i].raiseAlertLevel(60);
                                    units[i].animFrame = units[j].phase;
                                    units[j].raiseAlertLevel(60);
                                    units[j].animFrame = units[i].phase;
                                    if (i == playerIndex || j == playerIndex) {
                                        flashActive = true;
                                        flashStart = gameTime;
                                        if (menu.active) {
                                            Display.getDisplay(midlet).vibrate(500);
                                        }
                                    }
                                }
                                if (units[i].renderMode == 1) {
                                    units[i].applyPosition();
                                }
                                if (units[j].renderMode == 1) {
                                    units[j].applyPosition();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs each active unit i with each visible unit j of another team, skipping team 9 on both
     * sides, and computes j's bearing relative to i's yaw, normalised to -180..180. When i is the
     * player with moveMode not 0, that bearing also places j on the minimap. Within 40 degrees of
     * yaw, and of pitch when either unit has moveMode 3 or more, j counts as seen if nearer than
     * i's pick distance. If i's loopAfterEnd is set and j lies inside the aim tolerance, j is hit.
     */
    private void updateAwareness() {
        for (int i = 0; i < unitCount; i++) {
            if (i == playerIndex || (units[i].phase != 9 && units[i].rootGroup.isRenderingEnabled())) {
                units[i].rootGroup.getTransformTo(world, tmpTransform);
                tmpTransform.get(unitMatrix);
                unitHeading = ((int) units[i].yaw) % 360;
                unitAngle = ((int) units[i].pitch) % 360;
                for (int j = 0; j < unitCount; j++) {
                    if (i != j && units[j].phase != 9 && units[i].phase != units[j].phase && (units[j].rootGroup.isRenderingEnabled() || j == playerIndex)) {
                        units[j].rootGroup.getTransformTo(world, tmpTransform);
                        tmpTransform.get(otherMatrix);
                        bearing = atan2Degrees(-(otherMatrix[11] - unitMatrix[11]), otherMatrix[3] - unitMatrix[3]);
                        relYaw = bearing - unitHeading;
                        if (relYaw > 180) {
                            relYaw -= 360;
                        }
                        if (relYaw < -180) {
                            relYaw += 360;
                        }
                        relYaw %= 360;
                        if (i == playerIndex && units[i].moveMode != 0) {
                            // relYaw 0 (straight ahead) gives walkSteps 17 and turnSteps (int)
                            // -0.5 = 0, the top middle of the 35x25 minimap; relYaw 90 gives
                            // walkSteps 0 and turnSteps 12, the left edge.
                            units[j].walkSteps = (int) (17.0d + ((-Math.sin(Math.toRadians(relYaw))) * 35.0d / 2.0d));
                            units[j].turnSteps = (int) (12.0d + ((-Math.cos(Math.toRadians(relYaw))) * 25.0d / 2.0d));
                        }
                        if (Math.abs(relYaw) <= 40) {
                            if (units[i].moveMode < 3 && units[j].moveMode < 3) {
                                relPitch = 0;
                            } else {
                                // The elevation uses only the X offset as the horizontal leg, not
                                // the full horizontal distance.
                                pitchBearing = atan2Degrees(otherMatrix[7] - unitMatrix[7], Math.abs(otherMatrix[3] - unitMatrix[3]));
                                relPitch = pitchBearing - unitAngle;
                                if (relPitch > 180) {
                                    relPitch -= 360;
                                }
                                if (relPitch < -180) {
                                    relPitch += 360;
                                }
                                relPitch %= 360;
                            }
                            if (Math.abs(relPitch) <= 40) {
                                distance = (float) Math.sqrt((((otherMatrix[3] - unitMatrix[3]) * (otherMatrix[3] - unitMatrix[3])) + ((otherMatrix[7] - unitMatrix[7]) * (otherMatrix[7] - unitMatrix[7]))) + ((otherMatrix[11] - unitMatrix[11]) * (otherMatrix[11] - unitMatrix[11])));
                                if (aimVisible && i == playerIndex) {
                                    // Project the target onto the screen for the aim marker
                                    sinA = sinDegrees(-relYaw);
                                    sinB = cosDegrees(-relYaw);
                                    cosA = sinDegrees(-relPitch);
                                    cosB = cosDegrees(-relPitch);
                                    // The distance cancels out: aimX works out to aspectRatio *
                                    // tan(-relYaw) and aimY to aspectRatio * tan(-relPitch). With
                                    // relYaw 10, relPitch 0 and aspectRatio 214.3, aimX is about
                                    // -37 before centerX is added.
                                    projA = distance * (sinA * cosB);
                                    projC = distance * (cosA * sinB);
                                    projB = distance * (cosB * sinB);
                                    aimX = (int) ((aspectRatio / projB) * projA);
                                    aimY = (int) ((aspectRatio / projB) * projC);
                                    // When the unit's body is tilted, the marker offset is rotated
                                    // by the opposite angle before it is centred.
                                    if (units[i].bodyTilt != 0.0f) {
                                        int bodyRotation = (int) (-units[i].bodyTilt);
                                        int rotated = (int) ((aimX * cosDegrees(bodyRotation)) - (aimY * sinDegrees(bodyRotation)));
                                        aimY = (int) ((aimX * sinDegrees(bodyRotation)) + (aimY * cosDegrees(bodyRotation)));
                                        aimX = rotated;
                                    }
                                    aimX += centerX;
                                    aimY += centerY;
                                }
                                if (distance < unitDistances[i]) {
                                    if (units[i].alertLevel <= 30) {
                                        units[i].raiseAlertLevel(30);
                                        units[i].nextAction = units[j].phase;
                                        units[i].cameraDistance = relYaw;
                                        units[i].cameraHeight = relPitch;
                                    }
                                    // The tolerance starts at 2 degrees and widens by the angle
                                    // the target's range subtends: range 1 at distance 10 adds
                                    // atan2Degrees(1, 10), which is 5.
                                    aimTolerance = 2.0f;
                                    if (unitRanges[j] != 0.0f && units[i].loopAfterEnd) {
                                        aimTolerance += (float) Math.abs(atan2Degrees(unitRanges[j], distance));
                                    }
                                    // A hit needs the tolerance met on both axes and loopAfterEnd
                                    // set on i. When both units have moveMode 0, hits land only
                                    // within 60 units, and between 30 and 60 only when the current
                                    // millisecond count is even. The target is then told the
                                    // bearing back to i.
                                    if (Math.abs(relYaw) <= aimTolerance && Math.abs(relPitch) <= aimTolerance && units[i].loopAfterEnd && (units[i].moveMode != 0 || units[j].moveMode != 0 || (!(distance > 60.0f) && (!(distance > 30.0f) || System.currentTimeMillis() % 2 != 0)))) {
                                        units[j].raiseAlertLevel(60);
                                        units[j].animFrame = units[i].phase;
                                        bearing = atan2Degrees(-(unitMatrix[11] - otherMatrix[11]), unitMatrix[3] - otherMatrix[3]);
                                        unitHeading = ((int) units[j].yaw) % 360;
                                        relYaw = bearing - unitHeading;
                                        if (relYaw > 180) {
                                            relYaw -= 360;
                                        }
                                        if (relYaw < -180) {
                                            relYaw += 360;
                                        }
                                        units[j].cameraDistance = relYaw;
                                        if (i == playerIndex && units[j].energy > 0) {
                                            flashTimer = 3;
                                        }
                                        if (j == playerIndex) {
                                            flashActive = true;
                                            flashStart = gameTime;
                                            if (menu.active) {
                                                Display.getDisplay(midlet).vibrate(500);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drives the player portrait from loopAfterEnd. When it is set, image 2 shows for 150 ms of
     * gameTime; then image 1 returns and setLooping(false) is called. abilityActive keeps the 150
     * ms window from restarting while it runs.
     */
    private void updateAbility() {
        if (abilityActive && abilityStart + 150 < gameTime) {
            abilityActive = false;
            units[playerIndex].setCurrentImage(1);
            units[playerIndex].setLooping(false);
            portrait = null;
            portrait = units[playerIndex].getCurrentImage();
        }
        if (units[playerIndex].loopAfterEnd && !abilityActive) {
            abilityActive = true;
            abilityStart = gameTime;
            units[playerIndex].setCurrentImage(2);
            portrait = null;
            portrait = units[playerIndex].getCurrentImage();
        }
    }

    /**
     * Consumes each unit's spawnCount request once. Value 1 shows a dialog message with the unit's
     * image 0 for 10 s; the text index is language + scoreDelta * 7, so language 1 and scoreDelta
     * 2 read entry 15 of the player's dialog texts. Any other value goes to units of team
     * scoreDelta whose alert level is below 10, and only to renderMode 2 units when the value is
     * 2. Each receiver gets the value as hitCount, the sender's team as lastAction and alert 10.
     */
    private void processActions() {
        for (int i = 0; i < unitCount; i++) {
            CharacterAgent unit = units[i];
            if (unit.spawnCount != 0) {
                if (unit.spawnCount == 1) {
                    unit.spawnCount = 0;
                    hintUntil = gameTime + 10000;
                    unit.setCurrentImage(0);
                    hintImage = null;
                    hintImage = unit.getCurrentImage();
                    String text = GfxUtil.decode(units[playerIndex].getDialogText(language + (unit.scoreDelta * 7)));
                    String[] lines = GfxUtil.wrapText(text);
                    hintLines = null;
                    hintLines = lines;
                } else {
                    for (int j = 0; j < unitCount; j++) {
                        CharacterAgent other = units[j];
                        if (j != i && other.phase == unit.scoreDelta && other.alertLevel < 10 && (unit.spawnCount != 2 || other.renderMode == 2)) {
                            other.hitCount = unit.spawnCount;
                            other.lastAction = unit.phase;
                            other.raiseAlertLevel(10);
                            // A renderMode 2 receiver with a parent is moved onto that parent at
                            // once.
                            if (other.renderMode == 2 && other.parentId != 0) {
                                attachUnit(other.agentId);
                            }
                        }
                    }
                }
                unit.spawnCount = 0;
            }
        }
    }

    /**
     * Checks the level's goal. Type 1 needs every team-6 unit with renderMode 1 at energy 0 or
     * below. Type 2 needs the player inside a box of half-size 2.4 (4.8 for moveMode 4) around the
     * goal point. Type 3 needs both, with the box fixed at 2.4. With no team-6 unit, 0 dead out of
     * 0 satisfies the count at once.
     */
    private boolean checkVictory() {
        boolean won = false;
        int totalEnemies = 0;
        int deadEnemies = 0;
        switch (goalType) {
            case 1:
                for (int i = 0; i < unitCount; i++) {
                    if (units[i].phase == 6 && units[i].renderMode == 1) {
                        totalEnemies++;
                        if (units[i].energy <= 0) {
                            deadEnemies++;
                        }
                    }
                }
                if (deadEnemies == totalEnemies) {
                    won = true;
                    break;
                }
                break;
            case 2:
                if (units[playerIndex].rootGroup.getTransformTo(world, tmpTransform)) {
                    tmpTransform.get(unitMatrix);
                    float dist = 2.4f;
                    if (units[playerIndex].moveMode == 4) {
                        dist *= 2.0f;
                    }
                    if (Math.abs(unitMatrix[3] - goalX) < dist && Math.abs(unitMatrix[7] - goalY) < dist && Math.abs(unitMatrix[11] - goalZ) < dist) {
                        won = true;
                        break;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < unitCount; i++) {
                    if (units[i].phase == 6 && units[i].renderMode == 1) {
                        totalEnemies++;
                        if (units[i].energy <= 0) {
                            deadEnemies++;
                        }
                    }
                }
                if (deadEnemies == totalEnemies && units[playerIndex].rootGroup.getTransformTo(world, tmpTransform)) {
                    tmpTransform.get(unitMatrix);
                    if (Math.abs(unitMatrix[3] - goalX) < 2.4f && Math.abs(unitMatrix[7] - goalY) < 2.4f && Math.abs(unitMatrix[11] - goalZ) < 2.4f) {
                        won = true;
                        break;
                    }
                }
                break;
        }
        // On a win, the camera with id 421 shows the player's model. The final-victory track plays
        // if no level follows; otherwise the level-victory track plays.
        if (won) {
            firstPersonCamera = false;
            units[playerIndex].rootGroup.setRenderingEnable(true);
            world.setActiveCamera((Camera) world.find(421));
            computeViewport();
            // saveProgress must run first because it refreshes levelCount, which picks the
            // victory or congratulation text below.
            saveProgress();
            units[playerIndex].setCurrentImage(0);
            hintImage = units[playerIndex].getCurrentImage();
            if (currentLevel + 1 >= levelCount) {
                String[] lines = GfxUtil.wrapText(Texts.VICTORY[language]);
                hintLines = null;
                hintLines = lines;
                playSound(3, 1);
            } else {
                String[] lines2 = GfxUtil.wrapText(Texts.CONGRATULATIONS[language]);
                hintLines = null;
                hintLines = lines2;
                playSound(2, 1);
            }
            levelEnded = true;
            // Play the victory animation for a fixed time before leaving the level
            long victoryStart = System.currentTimeMillis();
            long victoryEnd = victoryStart + 9300;
            while (System.currentTimeMillis() < victoryEnd) {
                // This loop blocks the game thread for 9300 ms. The animation time is the elapsed
                // milliseconds divided by 11, so it ends near 845.
                playerGroup.animate((int) ((System.currentTimeMillis() - victoryStart) / 11));
                renderFrame();
                try {
                    Thread.sleep(3L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            running = false;
        }
        return won;
    }

    /**
     * Converts the minimap offsets into screen pixels, matching the map drawn at x 10 and y
     * screenHeight - 30: on a 320-pixel screen, turnSteps 12 gives y 302.
     */
    private void updateScreenPositions() {
        for (int i = 0; i < unitCount; i++) {
            CharacterAgent unit = units[i];
            if (unit.phase != 9 && unit.rootGroup.isRenderingEnabled()) {
                screenXs[i] = unit.walkSteps + 10;
                screenYs[i] = (unit.turnSteps + screenHeight) - 25;
                screenYs[i] = screenYs[i] - 5;
            }
        }
    }

    /**
     * Switches control between the player's unit and a nearby one. From a moveMode 0 unit, it
     * takes the first visible unit with another moveMode inside a 3.2-unit box and hands it the
     * player's team and camera. The old unit is marked team 9 and remembered in previousFocus.
     * From a swapped unit, it hands control back and places the old unit 3.2 units off on X and Z,
     * unless the current unit has moveMode 5. The unit left behind is reset to team 9. Without a
     * prior swap, the second branch does nothing.
     */
    private void switchPlayerUnit() {
        if (units[playerIndex].moveMode == 0) {
            int i = 0;
            while (true) {
                if (i >= unitCount) {
                    break;
                }
                CharacterAgent unit = units[i];
                if (unit.moveMode != 0 && unit.rootGroup.isRenderingEnabled()) {
                    units[playerIndex].rootGroup.getTransformTo(world, tmpTransform);
                    tmpTransform.get(unitMatrix);
                    unit.rootGroup.getTransformTo(world, tmpTransform);
                    tmpTransform.get(otherMatrix);
                    if (Math.abs(unitMatrix[3] - otherMatrix[3]) < 3.2f && Math.abs(unitMatrix[7] - otherMatrix[7]) < 3.2f && Math.abs(unitMatrix[11] - otherMatrix[11]) < 3.2f) {
                        // The old unit stays visible only when the new one has moveMode 5.
                        if (unit.moveMode != 5) {
                            units[playerIndex].rootGroup.setRenderingEnable(false);
                        } else {
                            units[playerIndex].rootGroup.setRenderingEnable(true);
                        }
                        unit.phase = units[playerIndex].phase;
                        units[playerIndex].phase = 9;
                        units[playerIndex].looping = false;
                        unit.looping = true;
                        playerCameraId = unit.firstPersonCameraId;
                        world.setActiveCamera((Camera) world.find(playerCameraId));
                        focusIndex = i;
                        previousFocus = playerIndex;
                        playerIndex = i;
                        unitSwapped = true;
                        units[playerIndex].setCurrentImage(1);
                        portrait = null;
                        portrait = units[playerIndex].getCurrentImage();
                        break;
                    }
                }
                i++;
            }
        } else {
            if (!unitSwapped) {
                return;
            }
            units[previousFocus].rootGroup.setRenderingEnable(false);
            if (units[playerIndex].moveMode != 5) {
                units[playerIndex].rootGroup.getTransformTo(world, tmpTransform);
                tmpTransform.get(otherMatrix);
                units[previousFocus].rootGroup.getTransformTo(world, tmpTransform);
                tmpTransform.get(unitMatrix);
                units[previousFocus].rootGroup.setTranslation(3.2f + otherMatrix[3], unitMatrix[7], 3.2f + otherMatrix[11]);
                units[previousFocus].begin(gameTime, false);
            }
            units[playerIndex].looping = false;
            units[previousFocus].looping = true;
            units[previousFocus].phase = units[playerIndex].phase;
            units[playerIndex].reset();
            units[playerIndex].phase = 9;
            playerCameraId = units[previousFocus].firstPersonCameraId;
            world.setActiveCamera((Camera) world.find(playerCameraId));
            focusIndex = previousFocus;
            playerIndex = previousFocus;
            unitSwapped = false;
            units[playerIndex].setCurrentImage(1);
            portrait = null;
            portrait = units[playerIndex].getCurrentImage();
        }
        // The HUD offset and aim marker follow the new player's moveMode, as in placeUnits.
        if (units[playerIndex].moveMode == 0) {
            hudOffset = cellSize;
        } else {
            hudOffset = 0;
        }
        if (units[playerIndex].moveMode != 4) {
            aimVisible = false;
        }
    }

    /**
     * Moves the unit with agent id unitId onto its carrier, the unit whose agentId equals its
     * parentId. If no unit has unitId, index 0 is used. If no carrier exists or its node transform
     * is unavailable, nothing moves.
     */
    public final void attachUnit(int unitId) {
        positionTmp[2] = 0.0f;
        positionTmp[1] = 0.0f;
        positionTmp[0] = 0.0f;
        int unitIndex = 0;
        for (int i = 0; i < unitCount; i++) {
            if (units[i].agentId == unitId) {
                unitIndex = i;
                break;
            }
        }
        int i = 0;
        while (true) {
            if (i < unitCount) {
                // The unit's parentId names the carrier by agentId. The unit is moved onto the
                // carrier's fireRefPlaneId node and copies its tilt, yaw and pitch.
                if (units[i].agentId == units[unitIndex].parentId) {
                    Node node = (Node) world.find(units[i].fireRefPlaneId);
                    if (node.getTransformTo(world, tmpTransform)) {
                        tmpTransform.get(unitMatrix);
                        positionTmp[0] = unitMatrix[3];
                        positionTmp[1] = unitMatrix[7];
                        positionTmp[2] = unitMatrix[11];
                        units[unitIndex].position = positionTmp;
                        units[unitIndex].applyTranslation();
                        units[unitIndex].bodyTilt = units[i].bodyTilt;
                        units[unitIndex].setYaw(units[i].yaw);
                        units[unitIndex].setPitch(units[i].pitch);
                        return;
                    }
                    return;
                }
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Reads the first save record, refreshes levelCount from it and unlocks the next level only
     * when one exists and this level is at or beyond the stored stage. Example: stage 2,
     * currentLevel 2 and mapCount 5 store stage 3; replaying level 1 saves nothing.
     */
    private void saveProgress() {
        try {
            RecordSet records = PersistenceManager.getInstance().find(SaveData.class, null, null);
            if (records.size() > 0) {
                SaveData saveData = (SaveData) records.getRecord(0);
                levelCount = saveData.mapCount;
                if (currentLevel + 1 < saveData.mapCount && currentLevel >= saveData.stage) {
                    saveData.stage = currentLevel + 1;
                    PersistenceManager.getInstance().save(saveData);
                }
            }
        } catch (ScriptException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * If the canvas size differs from the one recorded in run, it blocks the game thread until the
     * original size returns, drawing an unsupported-orientation notice into the back buffer. The
     * wait counts as paused time, and paint shows the back buffer unchanged while resizing is set.
     */
    private void handleResize() {
        if (getWidth() != screenWidth || getHeight() != screenHeight) {
            resizing = true;
            int maxDim = getWidth() > getHeight() ? getWidth() : getHeight();
            paused = true;
            pauseStart = System.currentTimeMillis();
            backGraphics.setColor(0);
            // The fill uses twice the larger side so the whole buffer is cleared in either
            // orientation.
            backGraphics.fillRect(0, 0, maxDim * 2, maxDim * 2);
            Font warningFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            backGraphics.setFont(warningFont);
            backGraphics.setColor(65280);
            backGraphics.drawString(Texts.ORIENTATION_UNSUPPORTED[language], 10, 10, Graphics.TOP | Graphics.LEFT);
            // Wait until the screen returns to its original size
            while (getWidth() != screenWidth || getHeight() != screenHeight) {
                repaint();
                try {
                    Thread.sleep(3L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            pauseEnd = System.currentTimeMillis();
            pausedTime += pauseEnd - pauseStart;
            resizing = false;
            paused = false;
        }
    }

    /**
     * Index lookups into units; an index at or beyond unitCount reaches a null slot.
     */
    public final String getUnitName(int index) {
        return units[index].agentName;
    }

    public final int getUnitId(int index) {
        return units[index].agentId;
    }

    /**
     * Clearing musicStarted makes the run loop call stopMusic again on its next unpaused frame,
     * which applies the new setting.
     */
    public final void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        musicStarted = false;
    }

    public final String getUnitDescription(int index) {
        return units[index].scriptSource;
    }

    /**
     * Replaces the script text of the first unit whose name matches, ignoring case and surrounding
     * spaces, then recompiles and resets that unit; with no match nothing changes.
     */
    public final void setUnitLabel(String unitName, String label) {
        for (int i = 0; i < unitCount; i++) {
            if (units[i].agentName.trim().equalsIgnoreCase(unitName.trim())) {
                units[i].setScriptSource(label);
                Script script = new Script();
                units[i].compileScript(script);
                units[i].reset();
                return;
            }
        }
    }

    /**
     * Plays track soundId loopCount times when sound is on and a player with a volume control
     * exists. A different track closes the old player and builds a new one at volume 33; the same
     * track is simply started again. A loopCount of 0 or less does nothing. If the rebuild fails,
     * the exception is printed and no music plays.
     */
    private void playSound(int soundId, int loopCount) {
        if (soundEnabled && loopCount > 0) {
            try {
                if (musicPlayer != null && volumeControl != null) {
                    if (soundId != currentTrack) {
                        musicPlayer.stop();
                        musicPlayer.deallocate();
                        musicPlayer.close();
                        volumeControl = null;
                        musicPlayer = null;
                        Thread.sleep(3L);
                        currentTrack = soundId;
                        playTrack(soundId);
                        musicPlayer.setLoopCount(loopCount);
                        volumeControl.setLevel(33);
                    }
                    musicPlayer.start();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Passing true stops the music and every unit's sound; passing false restarts the music when
     * musicPlaying is still true.
     */
    public final void setMusicPlaying(boolean playing) {
        try {
            if (playing) {
                if (musicPlaying) {
                    musicPlayer.stop();
                }
                for (int i = 0; i < unitCount; i++) {
                    units[i].stopSound();
                }
            } else if (musicPlaying) {
                musicPlayer.start();
            }
            Thread.sleep(3L);
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
    }

    // Precomputed per-degree trigonometry tables
    private static void initTables() {
        // tanTable covers 0 through 180 so atan2Degrees can search 0..89 for non-negative ratios
        // and 91..179 for negative ones; entry 90 is never compared.
        tanTable = new float[181];
        for (int i = 0; i <= 180; i++) {
            tanTable[i] = (float) Math.tan(Math.toRadians(i));
        }
        sinTable = new float[360];
        for (int i = 0; i < 360; i++) {
            sinTable[i] = (float) Math.sin(Math.toRadians(i));
        }
        cosTable = new float[360];
        for (int i = 0; i < 360; i++) {
            cosTable[i] = (float) Math.cos(Math.toRadians(i));
        }
    }

    /**
     * Integer-degree atan2 in 0..359, found by a linear search of tanTable. A non-negative ratio
     * finds the first angle from 0 whose tangent exceeds it, a negative ratio searches upward from
     * 91, and one is subtracted, giving the largest table angle whose tangent is not above the
     * ratio. Examples: (0, 1) gives 0, (1, 0) gives 90, (0, -1) gives 180, and (0, 0) gives 270.
     */
    private static int atan2Degrees(float y, float x) {
        int angle;
        if (x == 0.0f) {
            return y > 0.0f ? 90 : 270;
        }
        float ratio = y / x;
        if (ratio >= 0.0f) {
            int i = 0;
            while (true) {
                if (i >= 90) {
                    angle = i;
                    break;
                } else if (tanTable[i] > ratio) {
                    angle = i;
                    break;
                } else {
                    i++;
                }
            }
        } else {
            int i = 91;
            while (true) {
                if (i >= 180) {
                    angle = i;
                    break;
                } else if (tanTable[i] > ratio) {
                    angle = i;
                    break;
                } else {
                    i++;
                }
            }
        }
        if (angle > 0) {
            angle--;
        }
        // The ratio's sign already sends quadrants II and IV to the 91..179 search, so adding 180
        // for negative y moves quadrant III and IV results into 180..359.
        if (y < 0.0f) {
            angle += 180;
        }
        if (y == 0.0f && x < 0.0f) {
            angle += 180;
        }
        if (angle >= 360) {
            return angle % 360;
        }
        return angle;
    }

    /**
     * Looks up the sine of any integer angle using sin(-x) = -sin(x) and wrapping by 360: -30
     * gives -0.5 and 390 gives 0.5.
     */
    private static float sinDegrees(int degrees) {
        int deg = degrees;
        if (degrees < 0) {
            deg *= -1;
        }
        if (deg >= 360) {
            deg %= 360;
        }
        if (degrees >= 0) {
            return sinTable[deg];
        }
        return -sinTable[deg];
    }

    /**
     * Cosine is even, so only the magnitude is wrapped: -60 and 420 both give 0.5.
     */
    private static float cosDegrees(int degrees) {
        int deg = degrees;
        if (degrees < 0) {
            deg *= -1;
        }
        if (deg >= 360) {
            deg %= 360;
        }
        return cosTable[deg];
    }
}
