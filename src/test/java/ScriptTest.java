/*
 * Every script goes through the agent's own compile and run path, and its effect is read from the
 * agent's fields afterwards, so each test checks both the parser and the commands. run() compiles
 * once, then calls runScript once per frame, advancing the agent's clock 10 ms before each call.
 */
import static org.junit.Assert.*;

import javax.microedition.m3g.Group;

import org.junit.Before;
import org.junit.Test;

/**
 * Agent scripts, compiled by Script and run by the agent's ScriptRunner as the game does it.
 */
public class ScriptTest {

    private CharacterAgent agent;

    @Before
    public void setUp() {
        agent = new CharacterAgent(0, 240, 320, null);
        agent.setRootGroup(new Group());
        agent.setHeadGroup(new Group());
        agent.setBodyGroup(new Group());
    }

    /** Compiles the script into the agent, then runs it for the given number of frames. */
    private void run(String source, int frames) {
        agent.setScriptSource(source);
        agent.compileScript(new Script());
        for (int i = 0; i < frames; i++) {
            agent.timeMillis += 10;
            agent.runScript();
        }
    }

    @Test
    public void arithmeticFollowsPrecedence() {
        // Worked: a = 2 + 12 = 14 and b = 5 * 4 = 20, so $life = 1400 + 20 = 1420.
        run("a = 2 + 3 * 4; b = (2 + 3) * 4; $life = a * 100 + b;", 1);
        assertEquals(1420, agent.energy);
        // 10 / 4 gives 2.5 since numbers are doubles, and the "-3" after '*' is read as a
        // negative. The terms after random(1) add to 6 + 2.5 - 7 - 3 = -1.5.
        run("$life = random(1) - 2 * -3 + 10 / 4 - 7 - 3;", 1);
        assertEquals(-1, agent.energy);
    }

    @Test
    public void variablesAndAgentValuesAreReadAndSet() {
        agent.energy = 80;
        // $team writes phase, $speed writes moveSpeed and $life writes energy; x is 80 - 1 = 79.
        run("$team = 6; $speed = 9.5; x = $life - 1; $life = x;", 1);
        assertEquals(6, agent.phase);
        assertEquals(9.5f, agent.moveSpeed, 0.0f);
        assertEquals(79, agent.energy);

        agent.raiseAlertLevel(60);
        // The raised alert makes $event equal $evtcollisionenemy for one run only. After that run
        // alertLevel is 0, so the second script finds no event.
        run("if ($event == $evtcollisionenemy) { $life = 50; }", 1);
        assertEquals(50, agent.energy);
        assertEquals(0, agent.alertLevel);
        run("if ($event == $evtcollisionenemy) { $life = 40; }", 1);
        assertEquals(50, agent.energy);

        agent.pitch = 30;
        run("$life = $anglez;", 1);
        assertEquals(30, agent.energy);
    }

    @Test
    public void ifAndWhileNest() {
        // The outer loop runs 3 times and the inner loop twice each time, so n is 6. "i <> 3" is
        // false there, so $life ends as 6.
        run("i = 0; n = 0; while (i < 3) { i = i + 1; j = 0; while (j <= 1) { j = j + 1; n = n + 1; } }"
            + " if (n == 6) { if (i <> 3) { $life = 1; } $life = n; } if (n > 6) { $life = 2; }", 100);
        assertEquals(6, agent.energy);
    }

    @Test
    public void restartRunsTheScriptAgain() {
        // restart runs the script again on each frame, so five frames take energy from 100 to 95.
        run("$life = $life - 1; restart;", 5);
        assertEquals(95, agent.energy);
    }

    @Test
    public void commandsActOnTheAgent() {
        run("rotate(30, 0); position(1, 2, 3); message(1, 2); fire(); show(0); drive(1); wait(500);", 20);
        assertEquals(30.0f, agent.yaw, 0.0f);
        float[] position = new float[3];
        agent.rootGroup.getTranslation(position);
        assertArrayEquals(new float[] {1, 2, 3}, position, 0.0f);
        assertEquals(1, agent.spawnCount);
        assertEquals(2, agent.scoreDelta);
        assertTrue(agent.loopAfterEnd);
        assertFalse(agent.rootGroup.isRenderingEnabled());
        assertTrue(agent.frozen);
    }

    @Test
    public void moveWalksAlongTheHeading() {
        agent.moveSpeed = 36;
        agent.pickRange = 50;
        // At yaw 90 the two moves leave x at 0 and make z negative.
        agent.setYaw(90);
        run("move(); move();", 2);
        float[] position = new float[3];
        agent.rootGroup.getTranslation(position);
        assertEquals(0.0f, position[0], 0.001f);
        assertTrue(position[2] < 0.0f);
    }

    /** Driving in moveMode 3, the head springs back by tenths and the pitch follows it. */
    @Test
    public void pitchFollowsTheHeadBack() {
        agent.moveMode = 3;
        run("drive(1);", 1);
        agent.update(0, -5, 0);
        agent.update(0, 0, 0);
        assertEquals(355.1f, agent.pitch, 0.001f);
    }

    /** Where the parse of the source failed; fails the test when it parses. */
    private static int errorPosition(String source) {
        Script script = new Script();
        script.setSource(source);
        try {
            script.parse();
        } catch (Exception expected) {
            // The lexer that the failed parse made holds the position.
            return ScriptLexer.current.errorPosition;
        }
        fail(source);
        return -1;
    }

    @Test
    public void syntaxErrorTellsWhereItBegan() throws Exception {
        // 11 is the index of the second ';', where a value is expected after "y ="; 6 is the index
        // of '#'.
        assertEquals(11, errorPosition("x = 1;\ny = ;"));
        assertEquals(6, errorPosition("x = 1 # 2;"));

        Script script = new Script();
        script.setSource("if (x == 1) { fire(); }");
        script.parse();
        assertEquals(5, script.program.count);

        // past the limit the last slot is reused and parsing goes on
        StringBuffer longScript = new StringBuffer();
        for (int i = 0; i < 70; i++) longScript.append("$life = 1;");
        script.setSource(longScript.toString());
        script.parse();
        // 70 assignments leave the count held at 127.
        assertEquals(127, script.program.count);
    }
}
