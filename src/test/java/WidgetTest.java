/*
 * Tests, under JUnit 4, the game's widget toolkit and the script editor built on it. The tests
 * cover button release and listener order, consumed commands and the form's fallback, delivery
 * onto the event thread, sprite frames by time, rectangle edges, text measurement and the font
 * registry, and the editor's buttons end to end. Widget calls go through onEventThread, which
 * blocks until they have run. Listeners log into heard, and each test compares its toString with
 * the expected order.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The widget toolkit classes of the game and the script editor built on them.
 */
public class WidgetTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so every test starts with this log
     * empty.
     */
    private final Vector heard = new Vector();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStore();
    }

    /** Runs the task on the event thread and waits until the thread has done everything queued. */
    private static void onEventThread(Runnable task) throws Exception {
        final Object done = new Object();
        // Holding done's monitor while queuing means the notifying task cannot reach notifyAll
        // until wait below has released the monitor and is listening.
        synchronized (done) {
            EventThread.getInstance().invokeLater(task);
            EventThread.getInstance().invokeLater(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notifyAll();
                    }
                }
            });
            // EventThread runs tasks first in, first out, so this wakes after task has run; after
            // five seconds it returns anyway, and the assertion that follows reports whatever was
            // heard.
            done.wait(5000);
        }
    }

    private ConsumableEventListener listener(final String name, final boolean consume) {
        return new ConsumableEventListener() {
            public void onCommand(Symbol ev) {
                // The suffix appears only when the listener runs off the event thread, so each
                // expected log also checks the thread.
                heard.addElement(name + (EventThread.getInstance().isEventThread() ? "" : " off thread"));
                // Marks the command as handled; the second test expects later listeners and the
                // form to miss it.
                if (consume) ev.setFlag();
            }
        };
    }

    @Test
    public void buttonPressesThenTellsItsListenersInOrder() throws Exception {
        final ButtonWidget button = new ButtonWidget("Make");
        button.setListener(listener("first", false));
        button.setListener(listener("second", false));
        onEventThread(new Runnable() {
            public void run() {
                // The expected log shows that press tells no one and release tells both listeners
                // in the order set, so the second setListener added a listener rather than
                // replacing the first.
                button.press();
                heard.addElement(button.isPressed() ? "pressed" : "not pressed");
                button.release();
                heard.addElement(button.isPressed() ? "pressed" : "not pressed");
            }
        });
        assertEquals("[pressed, first, second, not pressed]", heard.toString());
    }

    @Test
    public void consumedCommandStopsAndAnUnconsumedOneReachesTheForm() throws Exception {
        Controller form = new Controller("form");
        final ItemModel exit = new ItemModel("Exit");
        final ButtonWidget button = new ButtonWidget(exit);
        form.add(button);
        form.setListener(new ConsumableEventListener() {
            public void onCommand(Symbol ev) {
                heard.addElement("form " + ev.getItemModel().label);
            }
        });
        onEventThread(new Runnable() {
            public void run() {
                button.click();
            }
        });
        assertEquals("[form Exit]", heard.toString());

        heard.removeAllElements();
        button.addListener(listener("taken", true));
        button.addListener(listener("late", false));
        onEventThread(new Runnable() {
            public void run() {
                button.click();
            }
        });
        // Only the consuming listener hears the second click: neither the later listener nor the
        // form gets it.
        assertEquals("[taken]", heard.toString());
    }

    @Test
    public void eventFiredOffTheEventThreadIsDeliveredOnIt() throws Exception {
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.addListener(listener("one", false));
        // Fired from the test thread, yet logged without the off-thread suffix, so it is delivered
        // on the event thread.
        dispatcher.fireEvent(new Symbol("x"));
        EventDispatcher spans = new EventDispatcher();
        spans.addListener(new SpanListener() {
            public void onSpanStart(int first, int second) {
                heard.addElement("start");
            }

            public void onSpanEnd(int first, int second) {
                heard.addElement("end " + first + " " + second);
            }
        });
        spans.fireSpanEnd(1, 2);
        onEventThread(new Runnable() {
            public void run() {
            }
        });
        assertEquals("[one, end 1 2]", heard.toString());
    }

    @Test
    public void spriteShowsTheFrameOfItsElapsedTime() throws Exception {
        int[] sheet = new int[8 * 2];
        // Opaque pixels whose blue byte marks their 2-wide column pair: 0, 0x40, 0x80 and 0xc0
        // from left to right in both rows. That gives one shade per 2x2 cell, so the sheet holds
        // four frames.
        for (int i = 0; i < sheet.length; i++) sheet[i] = 0xff000000 | (((i % 8) / 2) * 0x40);
        Sprite sprite = Sprite.createFromFrame(new Node2(sheet, 8, 2), 0, 0);
        sprite.setFrameLayout(2, 2, 100);
        Image image = Image.createImage(4, 4);
        int[] pixel = new int[1];
        // The expected values agree with frame = (milliseconds in that call / 100) mod 4: 250
        // gives 2 (0x80), then 1000 gives 10 mod 4 = 2 (0x80 again), and 399 gives 3 (0xc0).
        sprite.advanceMotions(250);
        sprite.draw(new Graphics2(image.getGraphics()), 1.0f, 1.0f);
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0x80, pixel[0] & 0xff);
        sprite.advanceMotions(1000);
        sprite.draw(new Graphics2(image.getGraphics()), 1.0f, 1.0f);
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0x80, pixel[0] & 0xff);
        sprite.advanceMotions(399);
        sprite.draw(new Graphics2(image.getGraphics()), 1.0f, 1.0f);
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xc0, pixel[0] & 0xff);

        // two and a half rows of cells make six frames
        sheet = new int[6 * 5];
        // With x = i % 6 and cell row i / 12, the blue byte is (x / 2 + 3 * cell row) * 0x20, that
        // is, the cell's number counted across then down, times 0x20.
        for (int i = 0; i < sheet.length; i++) sheet[i] = 0xff000000 | (((i % 6) / 2 + 3 * (i / 12)) * 0x20);
        sprite = Sprite.createFromFrame(new Node2(sheet, 6, 5), 0, 0);
        sprite.setFrameLayout(2, 2, 100);
        sprite.advanceMotions(700);
        sprite.draw(new Graphics2(image.getGraphics()), 1.0f, 1.0f);
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // 700 / 100 = 7, and 7 mod 6 = 1 gives 0x20; had the half row counted as cells there would
        // be nine frames, and 7 would give 0xe0.
        assertEquals(0x20, pixel[0] & 0xff);
    }

    @Test
    public void rectangleEdgesCountAsInside() {
        Rectangle box = new Rectangle(0, 0, 10, 10);
        // The box spans 0 to 10 and its far edge counts as inside, so 10, 10 is in and 11 is out.
        assertTrue(box.containsPoint(10, 10));
        assertFalse(box.containsPoint(11, 5));
        assertTrue(box.containsRect(0, 0, 10, 10));
        assertFalse(box.containsRect(1, 1, 10, 2));
        assertTrue(Rectangle.areDisjoint(0, 0, 10, 10, 5, 5, 10, 10));
        assertFalse(Rectangle.areDisjoint(0, 0, 10, 10, 10, 0, 5, 5));
        assertFalse(Rectangle.areDisjoint(0, 0, 0, 10, 0, 0, 5, 5));
    }

    @Test
    public void textRendererMeasuresThroughTheFontLayerAndIsFoundByItsKey() {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        TextRenderer text = TextRenderer.createFrom(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // The arguments are a start and a length, so 2, 3 means "cde", measured against the lcdui
        // font of the same face, style and size.
        assertEquals(font.stringWidth("cde"), text.measureSubstring("abcdef", 2, 3));
        assertEquals(font.getHeight(), text.getHeight());
        assertEquals(0, text.measureString(null));

        // Glyph '0' is the 2 pixels from x 0 and glyph '1' the 4 pixels from x 2 of a blank 6x2
        // image; a key never registered gives null.
        TextRenderer bitmap = TextRenderer.createAndRegister("digits", new Node2(new int[6 * 2], 6, 2), new int[] {0, 2}, new int[] {2, 4}, "01");
        assertSame(bitmap, TextRenderer.lookup("digits"));
        assertNull(TextRenderer.lookup("letters"));
    }

    private static void click(Object editor, String buttonName) throws Exception {
        final ButtonWidget button = (ButtonWidget) TestSupport.field(editor, buttonName);
        onEventThread(new Runnable() {
            public void run() {
                button.click();
            }
        });
    }

    @Test
    public void scriptEditorCommands() throws Exception {
        JBrMIDlet midlet = new JBrMIDlet();
        GameScreen game = TestSupport.playing(midlet, 0);
        UnitMenuCanvas units = new UnitMenuCanvas(midlet, new MenuCanvas2(midlet, game, true), game);
        units.loadItems();
        ScriptScreen editor = new ScriptScreen(midlet, units, "fire();");
        TextEditor text = (TextEditor) TestSupport.field(editor, "scriptEditor");
        editor.refreshView();

        click(editor, "newButton");
        assertEquals("", text.text);
        click(editor, "makeButton");
        assertSame(TestSupport.field(editor, "form"), EventQueue.getInstance().top());

        click(editor, "genButton");
        assertSame(TestSupport.field(editor, "commandPanel"), EventQueue.getInstance().top());
        ChoiceList rules = (ChoiceList) TestSupport.field(editor, "ruleList");
        // Steps the rule list until the selection starts with "if "; the assertion fails the test
        // after 20 presses.
        for (int i = 0; !rules.selectedValue().toString().startsWith("if "); i++) {
            rules.keyPressed(-2);
            assertTrue(i < 20);
        }
        click(editor, "selectButton");
        assertEquals("if(       .&&.       == 0     ) {\n}", text.text);
        click(editor, "cancelButton");
        assertSame(TestSupport.field(editor, "form"), EventQueue.getInstance().top());
        editor.setScriptText("x;");
        click(editor, "genButton");
        click(editor, "selectButton");
        // With text already present, the template is appended right after it, with no line break.
        assertTrue(text.text.startsWith("x;if("));
        click(editor, "cancelButton");

        editor.setScriptText("x = 0;\nif(x == 0) {\nfire();\n}");
        click(editor, "identButton");
        // identButton indents the block body by four spaces and ends the text with a newline.
        assertEquals("x = 0;\nif(x == 0) {\n    fire();\n}\n", text.text);

        click(editor, "varButton");
        click(editor, "varSelectButton");
        assertTrue(text.text.endsWith("}\nSystem vars"));

        editor.setScriptText("x = 0;\nfire();");
        click(editor, "makeButton");
        Screen message = EventQueue.getInstance().top();
        // make opens a message dialog whose second child holds the report; a success also stores
        // the script as unit 0's description.
        assertEquals("Compilacao feita com sucesso. Bytecodes: 3", ((TextEditor) message.children.elementAt(1)).text);
        assertEquals("x = 0;\nfire();", game.getUnitDescription(0));

        editor.setScriptText("x = ;");
        click(editor, "makeButton");
        message = EventQueue.getInstance().top();
        // A syntax error reports where compilation stopped, here the ";" after "x =".
        assertEquals("Erro de compilacao em: ;", ((TextEditor) message.children.elementAt(1)).text);
    }
}
