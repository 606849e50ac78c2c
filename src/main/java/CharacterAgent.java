/*
 * Models one scripted agent in an M3G scene and drives its animation, movement and sound. The
 * constructor copies the agent's record from persisted AgentData. buildVisuals then turns the
 * named images into scaled 2D images or a billboard sprite that hangs under a root, head and body
 * Group chain. Each frame, begin stamps the time and reads the root translation, and update turns
 * or moves those groups. The script engine also hooks into update, runScript and applyPosition.
 * requestSound and run share volatile flags, so sound playback happens on whatever thread runs
 * run, not on the caller.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Serves both as the listener for its Player objects and as the body of the sound worker loop. The
 * per-slot arrays for frames, image names, images, sprite images, sounds, players and volume
 * controls are all sized eleven.
 */
public final class CharacterAgent implements PlayerListener, Runnable {

    public int agentId = 0;
    public String agentName = null;
    public int headGroupId = 0;
    public int bodyGroupId = 0;
    public int renderMode = 0;
    public int moveMode = 0;
    public int parentId = 0;
    public int firstPersonCameraId = 0;
    public int thirdPersonCameraId = 0;
    public int fireRefPlaneId = 0;
    public float moveSpeed = 0.0F;

    /**
     * Frame range of each slot, copied from AgentData. getFrameStart and getFrameEnd return 0 for
     * an index outside 0..10.
     */
    private int[] frameStarts = new int[11];
    private int[] frameEnds = new int[11];
    private String[] imageNames = new String[11];
    private String[] soundNames = new String[11];
    /**
     * Seventy dialog lines filled by loadFromData. getDialogText does not check bounds, so an
     * index outside 0..69 throws.
     */
    private String[] dialogTexts = new String[70];

    public boolean looping = false;
    public int phase = 0;
    public float bodyTilt = 0.0F;
    public float yaw = 0.0F;
    public float pitch = 0.0F;
    public String scriptSource = null;
    public int pickRange = 0;

    private GameScreen world = null;

    public int energy = 100;
    public int alertLevel = 0;
    public float cameraDistance = 0.0F;
    public float cameraHeight = 0.0F;
    public int animFrame = 0;
    public int nextAction = 0;
    public int spawnCount = 0;
    public int hitCount = 0;
    public int scoreDelta = 0;
    public int lastAction = 0;
    /**
     * World translation of rootGroup. begin copies it from the group, and applyPosition and
     * applyTranslation write it back.
     */
    public float[] position = new float[3];

    public boolean frozen = false;
    /**
     * Steering lean built up while frozen. It is clamped to ±60, or to ±6 in moveMode 1, and it
     * drifts back toward zero when there is no turn input.
     */
    private float turnAngle = 0.0F;
    private float headTilt = 0.0F;
    private float moveDelta = 0.0F;
    /**
     * Time of the previous movement step. setFrozen resets it so that the first frozen update
     * moves by zero distance.
     */
    private long lastUpdateTime = 0L;
    private boolean justEntered = false;
    private float sinHeading = 0.0F;
    private float cosHeading = 1.0F;
    private float headingRad = 0.0F;
    private float sinPitch = 0.0F;
    private float cosPitch = 1.0F;
    private float pitchRad = 0.0F;

    public Group rootGroup = null;
    public Group headGroup = null;
    public Group bodyGroup = null;

    private Image[] images = new Image[11];
    private int currentImageIndex = 0;
    private Camera pickCamera = null;
    private RayIntersection rayHit = new RayIntersection();
    private Image2D[] spriteImages = new Image2D[11];
    private Sprite3D sprite;
    private float[] rayBuffer = new float[6];
    private Player[] players = new Player[11];
    private VolumeControl[] volumeControls = new VolumeControl[11];
    private float fadeLevel = 0.0F;
    private int activePlayer = 0;
    public boolean soundEnabled = false;
    private Thread worker = null;
    /**
     * Written by requestSound and release on the caller's thread and polled by run, hence
     * volatile.
     */
    private volatile boolean playRequested = false;
    private volatile boolean stopRequested = false;
    private int requestedPlayer = 0;
    private int requestedVolume = 0;
    public boolean loopAfterEnd = false;
    public boolean updatedThisFrame = false;
    private ScriptRunner scriptEngine = null;
    public long timeMillis = 0L;
    public int walkSteps = 0;
    public int turnSteps = 0;
    private boolean autoTurn = false;
    private int autoTurnDir = 0;

    /**
     * An id of zero or less skips loading, leaving world null and every field at its default.
     * width and height are not used here.
     */
    public CharacterAgent(int id, int width, int height, GameScreen world) {
        if (id > 0) {
            this.world = world;
            agentId = id;
            loadFromData();
        }
    }

    public final void playerUpdate(Player player, String event, Object data) {
        // "endOfMedia" is the event string that PlayerListener uses for END_OF_MEDIA. Only this
        // event is handled.
        if (event.equalsIgnoreCase("endOfMedia")) {
            world.setMusicPlaying(false);
            // A pending loop is cleared only when slot 0 is the one that finished.
            if (loopAfterEnd && activePlayer == 0) {
                loopAfterEnd = false;
            }
        }
    }

    /**
     * Spins, yielding each pass, until release sets stopRequested, and serves one pending request
     * per pass.
     */
    public final void run() {
        while (!stopRequested) {
            if (playRequested) {
                try {
                    if (players[requestedPlayer] != null && volumeControls[requestedPlayer] != null) {
                        // A non-looping request is dropped once the fade has passed 100 percent.
                        if (!looping && fadeLevel > 100.0F) {
                            playRequested = false;
                            continue;
                        }
                        // effective volume after fading; too quiet means nothing is played
                        int volume = requestedVolume - (int) (fadeLevel * requestedVolume / 100.0F);
                        // For example, with requestedVolume 80 and fadeLevel 97 the volume is 80 -
                        // 77 = 3, which plays. With fadeLevel 98 it is 80 - 78 = 2, which is
                        // dropped.
                        if (volume < 3) {
                            playRequested = false;
                            continue;
                        }
                        // Frees the previous player's resources before starting the new slot. The
                        // short sleep gives the deallocation time to take effect.
                        if (players[activePlayer] != null) {
                            players[activePlayer].deallocate();
                            Thread.sleep(3L);
                        }
                        activePlayer = requestedPlayer;
                        world.setMusicPlaying(true);
                        players[activePlayer].start();
                    }
                } catch (MediaException mediaException) {
                    mediaException.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Cleared after success and after an exception alike, so a failing request is not
                // retried on the next pass.
                playRequested = false;
            }
            Thread.yield();
        }
    }

    /**
     * Asks the worker to stop and only sleeps briefly instead of joining it. It then closes every
     * player and drops all references, so any later call that touches the arrays or groups throws.
     */
    public final void release() {
        int i = 0;

        if (worker != null) {
            playRequested = false;
            stopRequested = true;
            try {
                Thread.sleep(3L);
                Thread.yield();
            } catch (InterruptedException interruptedException) {
                // ignored
            }
            worker = null;
        }

        agentName = null;
        frameStarts = null;
        frameEnds = null;
        imageNames = null;
        soundNames = null;
        dialogTexts = null;
        scriptSource = null;
        position = null;
        bodyGroup = null;
        headGroup = null;
        rootGroup = null;
        images = null;
        pickCamera = null;
        rayHit = null;
        sprite = null;
        rayBuffer = null;

        for (i = 0; i < 11; i++) {
            spriteImages[i] = null;
            if (volumeControls[i] != null) {
                volumeControls[i] = null;
            }
            if (players[i] != null) {
                players[i].deallocate();
                players[i].close();
                players[i] = null;
            }
        }
        spriteImages = null;
        players = null;
        volumeControls = null;
        // The engine is released before its reference is dropped.
        if (scriptEngine != null) {
            scriptEngine.release();
        }
        scriptEngine = null;
        world = null;
    }

    /**
     * Scans every AgentData record in turn and copies the first one whose agentId matches. With no
     * records or no match, the fields keep their defaults. An exception partway through is printed
     * and can leave the copy half done.
     */
    private void loadFromData() {
        int i = 0;

        try {
            AgentData agentData = null;
            RecordSet records = PersistenceManager.getInstance().find(
                    AgentData.class, null, null);
            int total = records.size();
            if (total <= 0) {
                return;
            }
            for (i = 0; i < total; i++) {
                agentData = (AgentData) records.getRecord(i);
                if (agentData.agentId == agentId) {
                    agentName = agentData.agentName;
                    headGroupId = agentData.headGroupId;
                    bodyGroupId = agentData.bodyGroupId;
                    renderMode = agentData.renderMode;
                    moveMode = agentData.moveMode;
                    parentId = agentData.parentId;
                    firstPersonCameraId = agentData.firstPersonCameraId;
                    thirdPersonCameraId = agentData.thirdPersonCameraId;
                    fireRefPlaneId = agentData.fireRefPlaneId;
                    moveSpeed = agentData.moveSpeed;
                    // Copies eleven slots of frames, images and sounds, then seventy dialog lines.
                    for (int j = 0; j < 11; j++) {
                        frameStarts[j] = agentData.getFrameStart(j);
                        frameEnds[j] = agentData.getFrameEnd(j);
                        imageNames[j] = agentData.getImageName(j);
                        soundNames[j] = agentData.getSoundName(j);
                    }
                    for (int j = 0; j < 70; j++) {
                        dialogTexts[j] = agentData.getDialogText(j);
                    }
                    return;
                }
            }
        } catch (ScriptException scriptException) {
            scriptException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Loads each non-empty image name from /res/. In renderMode 1 the images are scaled for 2D
     * drawing. In every other mode each image is wrapped in an Image2D with alpha blending. Names
     * are set to null once handled, so a second call skips them.
     */
    public final void buildVisuals(int width, int height) {
        int j;
        int k;
        Image tempImage;
        for (int i = 0; i < imageNames.length; i++) {
            if (imageNames[i] != null && !imageNames[i].equalsIgnoreCase("")) {
                try {
                    images[i] = null;
                    images[i] = Image.createImage(new StringBuffer().append("/res/").append(imageNames[i]).toString());
                    if (renderMode == 1) {
                        switch (i) {
                        case 0:
                            // Slot 0 becomes an eighth of the screen, for example 240x320 gives
                            // 30x40.
                            tempImage = GfxUtil.scaleImage(images[i], width / 8, height / 8);
                            images[i] = null;
                            images[i] = tempImage;
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            j = width;
                            // Slots 1 to 4 fill the full width and keep their aspect ratio: a
                            // 120x60 image on a 240-wide screen becomes 240x120. In moveMode 0
                            // they are a third of the screen each way instead.
                            k = images[i].getHeight() * width / images[i].getWidth();
                            if (moveMode == 0) {
                                k = height / 3;
                                j = width / 3;
                            }
                            tempImage = GfxUtil.scaleImage(images[i], j, k);
                            images[i] = null;
                            images[i] = tempImage;
                            break;
                        }
                    } else if (!imageNames[i].equals("")) {
                        spriteImages[i] = null;
                        // Format 100 is Image2D.RGBA, and blending 64 is CompositingMode.ALPHA.
                        spriteImages[i] = new Image2D(100, images[i]);
                        CompositingMode compositingMode = new CompositingMode();
                        compositingMode.setBlending(64);
                        Appearance appearance = new Appearance();
                        appearance.setCompositingMode(compositingMode);
                        // Only slot 0 builds the sprite and the root→head→body→sprite group chain.
                        // Other slots are kept only for selectSpriteImage.
                        if (i == 0) {
                            sprite = null;
                            sprite = new Sprite3D(true, spriteImages[0], appearance);
                            sprite.setScale(1.0F * yaw, 1.0F * yaw, 1.0F * yaw);
                            bodyGroup = null;
                            bodyGroup = new Group();
                            bodyGroup.addChild(sprite);
                            headGroup = null;
                            headGroup = new Group();
                            headGroup.addChild(bodyGroup);
                            rootGroup = null;
                            rootGroup = new Group();
                            rootGroup.addChild(headGroup);
                            sprite.getAppearance().setLayer(1);
                        }
                        // The 2D image is dropped after conversion, so getCurrentImage returns
                        // null for these slots in 3D modes.
                        images[i] = null;
                    }
                    imageNames[i] = null;
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing for null or blank source. Parsing runs before the old engine is released, so a
     * parse error leaves the previous engine in place. Both success and failure are reported on
     * standard output.
     */
    public final void compileScript(Script script) {
        if (scriptSource == null || scriptSource.trim().equalsIgnoreCase("")) {
            return;
        }
        try {
            script.setSource(scriptSource);
            script.parse();
            if (scriptEngine != null) {
                scriptEngine.release();
            }
            scriptEngine = null;
            scriptEngine = new ScriptRunner(this);
            int codeSize = scriptEngine.loadProgram(script);
            System.out.println(new StringBuffer().append(agentName).append(": script compilado com sucesso. ").append(codeSize).append(" bytecodes.").toString());
        } catch (Exception exception) {
            // Prints the source from the lexer's recorded error position onward.
            System.out.println(new StringBuffer().append("Erro de compilacao. Agente ").append(agentName).append(": ").append(scriptSource.substring(ScriptLexer.current.errorPosition)).toString());
            exception.printStackTrace();
        }
    }

    public final void runScript() {
        // Phase 9 suppresses script execution.
        if (scriptEngine == null || phase == 9) {
            return;
        }
        scriptEngine.execute();
    }

    /**
     * Has two regimes. When not frozen, input rotates the groups directly and the sign of deltaZ
     * steps the script. When frozen, input steers with a lean and the agent moves forward by
     * elapsed time.
     */
    public final void update(float deltaX, float deltaY, int deltaZ) {
        if (!frozen) {
            // While auto-turning in a loop, input with the same sign as autoTurnDir is ignored
            // entirely. Opposite or zero input cancels the auto-turn and is then applied.
            if (autoTurn && looping && autoTurnDir * deltaZ > 0) {
                return;
            }
            if (autoTurn && looping && autoTurnDir * deltaZ <= 0) {
                autoTurn = false;
            }
            setYaw(yaw + deltaX);
            rootGroup.setOrientation(yaw, 0.0F, 1.0F, 0.0F);
            if (deltaY != 0.0F) {
                setPitch(pitch + deltaY);
                headGroup.setOrientation(pitch, 0.0F, 0.0F, 1.0F);
            }
            if (scriptEngine != null) {
                if (deltaZ > 0) {
                    scriptEngine.advance(1);
                }
                if (deltaZ < 0) {
                    scriptEngine.advance(-1);
                }
            }
        } else {
            // In renderMode 2 the first frozen update attaches this agent to the world once.
            if (renderMode == 2 && justEntered) {
                justEntered = false;
                world.attachUnit(agentId);
            }
            if (deltaX != 0.0F) {
                // For example, in moveMode 2 with turnAngle 0, deltaX 5 turns yaw by 5 and sets
                // turnAngle to -5. The next deltaX 5 gives a product below zero, so it turns again
                // and the lean reaches -10. In moveMode 1 yaw always turns and the lean grows with
                // the input's sign.
                if (deltaX * turnAngle <= 0.0F || moveMode == 1) {
                    setYaw(yaw + deltaX);
                    rootGroup.setOrientation(yaw, 0.0F, 1.0F, 0.0F);
                }
                turnAngle += moveMode == 1 ? deltaX : -deltaX;
            } else if (turnAngle > 0.0F) {
                turnAngle -= moveMode == 1 ? 1.0F : 0.25F;
            } else if (turnAngle < 0.0F) {
                turnAngle += moveMode == 1 ? 1.0F : 0.25F;
            }
            turnAngle = Math.max(-60.0F, Math.min(60.0F, turnAngle));
            // Modes 2 to 5 roll the body about X by the lean.
            if ((moveMode == 4 || moveMode == 3 || moveMode == 5 || moveMode == 2) && turnAngle != 0.0F) {
                bodyGroup.setOrientation(turnAngle, 1.0F, 0.0F, 0.0F);
            }
            if (moveMode == 1) {
                // moveMode 1 applies a tighter ±6 limit after the ±60 one.
                turnAngle = Math.max(-6.0F, Math.min(6.0F, turnAngle));
                if (turnAngle != 0.0F) {
                    bodyGroup.setOrientation(turnAngle, 1.0F, 0.0F, 0.0F);
                }
            }
            bodyTilt = turnAngle;
            // In modes 3 to 5 head tilt follows deltaY. Without input it returns toward zero by
            // 0.1 per call, and pitch moves with it.
            if (moveMode == 4 || moveMode == 3 || moveMode == 5) {
                if (deltaY != 0.0F) {
                    headTilt += deltaY;
                } else if (headTilt < 0.0F) {
                    setPitch(pitch + 0.1F);
                    headTilt += 0.1F;
                } else if (headTilt > 0.0F) {
                    setPitch(pitch - 0.1F);
                    headTilt -= 0.1F;
                }
            }
            if (headTilt != 0.0F) {
                headTilt = Math.max(-60.0F, Math.min(60.0F, headTilt));
                headGroup.setOrientation(headTilt, 0.0F, 0.0F, 1.0F);
            }
            // Outside renderMode 2, pitch is slaved to headTilt every frame. Mode 2 keeps its own
            // pitch and uses it for the climb below.
            if (renderMode != 2) {
                setPitch(headTilt);
            }
            headingRad = (float) Math.toRadians(yaw);
            sinHeading = (float) Math.sin(headingRad);
            cosHeading = (float) Math.cos(headingRad);
            // With no tilt the pitch terms stay neutral, so the agent moves only in the horizontal
            // plane.
            sinPitch = 0.0F;
            cosPitch = 1.0F;
            if (headTilt != 0.0F && renderMode != 2) {
                pitchRad = (float) Math.toRadians(headTilt);
                sinPitch = (float) Math.sin(pitchRad);
                cosPitch = (float) Math.cos(pitchRad);
            }
            if (renderMode == 2) {
                pitchRad = (float) Math.toRadians(pitch);
                sinPitch = (float) Math.sin(pitchRad);
                cosPitch = (float) Math.cos(pitchRad);
            }
            // Distance is speed times elapsed seconds: moveSpeed 2 over 500 ms gives 1.0.
            moveDelta = moveSpeed * (timeMillis - lastUpdateTime) / 1000.0F;
            lastUpdateTime = timeMillis;
            if (moveMode == 1) {
                // Leaning slows the agent. In moveMode 1 a lean of 6 cuts 6 percent, giving 0.94
                // of the distance. Other modes cut 1.1 percent per degree, so a lean of 60 leaves
                // 0.34.
                moveDelta -= Math.abs(turnAngle * 10.0F / 100.0F) * moveDelta;
            } else {
                moveDelta = (float) (moveDelta - Math.abs(turnAngle * 1.1 / 100.0) * moveDelta);
            }
            // Moves along the heading in the XZ plane, scaled by cos pitch, and climbs by sin
            // pitch. A yaw of 90 with no pitch moves along -Z.
            rootGroup.translate(
                moveDelta * cosHeading * cosPitch,
                moveDelta * sinPitch,
                -moveDelta * sinHeading * cosPitch
            );
        }
        // Set in both regimes so that callers can tell this agent was processed this frame.
        updatedThisFrame = true;
    }

    /**
     * Only records the request for the worker loop, and a newer request overwrites one not yet
     * served. When sound is disabled the request is dropped.
     */
    public final void requestSound(int player, int volume) {
        if (!soundEnabled) {
            return;
        }
        requestedPlayer = player;
        requestedVolume = volume;
        playRequested = true;
    }

    /**
     * Stops the current slot only. A request still pending in run is unaffected.
     */
    public final void stopSound() {
        if (players[activePlayer] != null) {
            try {
                players[activePlayer].stop();
            } catch (MediaException mediaException) {
                mediaException.printStackTrace();
            }
        }
    }

    /**
     * Returns Float.MAX_VALUE when there is no goal group, when the render mode is not 1, or on a
     * miss while not frozen. A frozen agent returns -1 if any base coordinate exceeds pickRange,
     * and 0 on a miss. A hit casts a ray from the centre of the first-person camera over all
     * scopes, and the distance is scaled by a fixed factor.
     */
    public final float pickDistance(int mode, float baseX, float baseY, float baseZ) {
        if (world.goalGroup == null) {
            return Float.MAX_VALUE;
        }
        if (frozen && (Math.abs(baseX) > pickRange || Math.abs(baseY) > pickRange || Math.abs(baseZ) > pickRange)) {
            return -1.0F;
        }
        if (renderMode == 1) {
            pickCamera = (Camera) bodyGroup.find(firstPersonCameraId);
            if (mode < 0) {
                // pick backwards by turning the body around temporarily
                bodyGroup.preRotate(180.0F, 0.0F, 1.0F, 0.0F);
                if (world.goalGroup.pick(-1, 0.5F, 0.5F, pickCamera, rayHit)) {
                    rayHit.getRay(rayBuffer);
                    // The rotation is undone on both the hit and the miss path, so the body's
                    // orientation ends unchanged.
                    bodyGroup.preRotate(-180.0F, 0.0F, 1.0F, 0.0F);
                    return Math.abs(rayHit.getDistance() * 300000.0F * 0.026F);
                }
                bodyGroup.preRotate(-180.0F, 0.0F, 1.0F, 0.0F);
                return 0.0F;
            }
            if (world.goalGroup.pick(-1, 0.5F, 0.5F, pickCamera, rayHit)) {
                rayHit.getRay(rayBuffer);
                return Math.abs(rayHit.getDistance() * 300000.0F * 0.026F);
            }
            if (frozen) {
                return 0.0F;
            }
        }
        return Float.MAX_VALUE;
    }

    /**
     * Writes position to the scene graph first, then lets the script engine apply its own
     * translation on top.
     */
    public final void applyPosition() {
        rootGroup.setTranslation(position[0], position[1], position[2]);
        if (scriptEngine != null) {
            scriptEngine.applyTranslation();
        }
    }

    /**
     * Restores energy, alert, frozen state, image slot and flags. Position and orientation are
     * left as they are.
     */
    public final void reset() {
        energy = 100;
        alertLevel = 0;
        frozen = false;
        currentImageIndex = 0;
        loopAfterEnd = false;
        updatedThisFrame = false;
        if (scriptEngine != null) {
            scriptEngine.reset();
        }
    }

    public final Image getCurrentImage() {
        return images[currentImageIndex];
    }

    public final String getDialogText(int index) {
        return dialogTexts[index];
    }

    public final float getPositionX() {
        return position[0];
    }

    public final float getPositionY() {
        return position[1];
    }

    public final float getPositionZ() {
        return position[2];
    }

    public final int getFrameEnd(int index) {
        if (0 > index || index >= 11) {
            return 0;
        }
        return frameEnds[index];
    }

    public final int getFrameStart(int index) {
        if (0 > index || index >= 11) {
            return 0;
        }
        return frameStarts[index];
    }

    /**
     * The cast to int drops the fraction before wrapping: 370.7 becomes 10, and -30.5 becomes -30
     * and then 330.
     */
    public final void setYaw(float angle) {
        yaw = angle;
        yaw = (int) yaw % 360;
        if (yaw < 0.0F) {
            yaw += 360.0F;
        }
    }

    /**
     * Keeps the fraction while wrapping into 0..360, so -10.5 becomes 349.5.
     */
    public final void setPitch(float angle) {
        pitch = angle;
        pitch = pitch % 360.0F;
        if (pitch < 0.0F) {
            pitch += 360.0F;
        }
    }

    /**
     * The level only ever rises, except that 0 resets it: 3 followed by 2 stays 3, and 0 sets it
     * to 0.
     */
    public final void raiseAlertLevel(int level) {
        if (level == 0 || level > alertLevel) {
            alertLevel = level;
        }
    }

    public final void setAutoTurn(boolean enabled, int direction) {
        autoTurn = enabled;
        autoTurnDir = direction;
    }

    /**
     * Entering the frozen state restarts the movement clock and arms the one-time attach in
     * update. Leaving it changes nothing else.
     */
    public final void setFrozen(boolean enabled) {
        frozen = enabled;
        if (frozen) {
            lastUpdateTime = timeMillis;
            justEntered = true;
        }
    }

    public final void setRootGroup(Group group) {
        rootGroup = null;
        rootGroup = group;
    }

    public final void setHeadGroup(Group group) {
        headGroup = null;
        headGroup = group;
    }

    public final void setBodyGroup(Group group) {
        bodyGroup = null;
        bodyGroup = group;
    }

    /**
     * Needs the sprite created by buildVisuals and ignores empty or out-of-range slots.
     */
    public final void selectSpriteImage(int index) {
        if (0 <= index && index < 11 && spriteImages[index] != null) {
            sprite.setImage(spriteImages[index]);
        }
    }

    public final void setCurrentImage(int index) {
        if (0 <= index && index < 11) {
            currentImageIndex = index;
        }
    }

    public final void applyTranslation() {
        rootGroup.setTranslation(position[0], position[1], position[2]);
    }

    public final void tickScript() {
        if (scriptEngine != null) {
            scriptEngine.updateHeight();
        }
    }

    public final void setScriptSource(String source) {
        scriptSource = null;
        scriptSource = source;
    }

    /**
     * Must run before update each frame, because timeMillis feeds the movement step. It also
     * reloads position from rootGroup and clears the step counters.
     */
    public final void begin(long currentTimeMillis, boolean isLooping) {
        timeMillis = currentTimeMillis;
        loopAfterEnd = isLooping;
        rootGroup.getTranslation(position);
        walkSteps = 0;
        turnSteps = 0;
    }

    public final void setLooping(boolean enabled) {
        if (enabled && players[activePlayer] != null) {
            // 400 is Player.STARTED. If the active player is not already playing, the loop is
            // armed and slot 0 is requested at volume 100. If there is no active player, only the
            // flag is set.
            if (players[activePlayer].getState() != 400) {
                loopAfterEnd = enabled;
                requestSound(0, 100);
            }
        } else {
            loopAfterEnd = enabled;
        }
    }
}
