import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Editor screen for one script, with a button row, a rule picker panel and a variable picker
 * panel. It also handles the form's own menu commands, where Exit returns the display to
 * scriptStore.
 */
public final class ScriptScreen implements ConsumableEventListener {
    private Controller form = null;
    private Panel formView = null;
    private Panel editorPanel = null;
	private Panel centerPanel = null;
	private ButtonWidget newButton = null;
	private ButtonWidget genButton = null;
	private ButtonWidget varButton = null;
	private ButtonWidget identButton = null;
	private ButtonWidget makeButton = null;
	private ButtonWidget saveButton = null;
	private TextEditor scriptEditor = null;
    private Screen commandPanel = null;
    private Panel ruleRow = null;
    private Panel ruleBox = null;
    private Panel ruleButtons = null;
    private ButtonWidget selectButton = null;
    private ButtonWidget cancelButton = null;
    private ChoiceList ruleList = null;
    private String ruleKeywords[];
    private String ruleTexts[] = new String[80];
    private int ruleCount = 0;
    private Screen varPanel = null;
    private Panel varRow = null;
    private Panel varBox = null;
    private Panel varButtons = null;
    private ButtonWidget varSelectButton = null;
    private ButtonWidget varCancelButton = null;
    private ChoiceList varsList = null;
    private String[] lines = new String[100];
    private int lineCount = 0;
    private MIDlet midlet = null;
    private UnitMenuCanvas scriptStore = null;
    private int cursorPos = 0;

    public ScriptScreen(MIDlet midlet, UnitMenuCanvas scriptStore, String script) {
        this.midlet = midlet;
        this.scriptStore = scriptStore;

        EventQueue.init(this.midlet);

        buildUi();
        scriptEditor.setText(script);
    }

    /**
     * Initializes all UI widgets used by this screen.
     */
    private void buildUi() {
        // Widgets and listeners are created only once; a second call returns at once.
        if(form != null) {
            return;
        }

        // A theme that fails to load is only printed, and the widgets below are still built.
        try {
            ThemeLoader reader = ThemeLoader.open("/res/JBrScriptTheme.res");
            Style style = reader.read("JBrScriptTheme");
            EventBus eventBus = EventBus.getInstance();
            eventBus.register(style);
        } catch(IOException ex) {
            ex.printStackTrace();
        }

        // Initialize widgets.

        // Form
        form = new Controller("JBrScript");
        form.setOption(false);
        formView = new Panel();
        editorPanel = new Panel();
        centerPanel = new Panel();
        newButton = new ButtonWidget("New");
        genButton = new ButtonWidget("Gen");
        varButton = new ButtonWidget("Var");
        identButton = new ButtonWidget("Ident");
        makeButton = new ButtonWidget("Make");
        saveButton = new ButtonWidget("Save");
        scriptEditor = new TextEditor(100, 60);
        scriptEditor.alignment = 0;
        scriptEditor.wrapText = true;
        scriptEditor.setInputMode(3);
        scriptEditor.modal = true;

        // Setup layout management and add sub widgets.
        form.setLayout(new RowLayout(1));
        formView.setLayout(new RowLayout(2));
        editorPanel.setLayout(new RowLayout(2));
        centerPanel.setLayout(new BorderLayout());

        formView.add(newButton);
        formView.add(genButton);
        formView.add(varButton);
        formView.add(identButton);
        formView.add(makeButton);
        formView.add(saveButton);
        form.add(formView);

        // The editor sits in the BorderLayout "Center" slot, so it takes the space the layout
        // leaves over.
        centerPanel.add((Object) "Center", scriptEditor);

        editorPanel.add(centerPanel);
        form.add(editorPanel);

        // Set up event listeners.
        newButton.setListener(new ConsumableEventListener() {
            public final void onCommand(Symbol ev) {
                ScriptScreen.this.onNewCommand(ev);
            }
        });
        genButton.setListener(new ConsumableEventListener() {
            public final void onCommand(Symbol ev) {
                ScriptScreen.this.onGenCommand(ev);
            }
        });
        varButton.setListener(new ConsumableEventListener() {
            public final void onCommand(Symbol ev) {
                ScriptScreen.this.onVarCommand(ev);
            }
        });
        // The Ident button runs onMakeCommand, which reindents the script. The Make button runs
        // onSaveCommand, which compiles it.
        identButton.setListener(new ConsumableEventListener() {
            public final void onCommand(Symbol ev) {
                ScriptScreen.this.onMakeCommand(ev);
            }
        });
        makeButton.setListener(new ConsumableEventListener() {
            public final void onCommand(Symbol ev) {
                ScriptScreen.this.onSaveCommand(ev);
            }
        });
        saveButton.setListener(new ConsumableEventListener() {
            public final void onCommand(Symbol ev) {
                ScriptScreen.this.onSaveScriptCommand(ev);
            }
        });
        // Editor events are only marked consumed here; text changes are read later from the
        // editor's text field.
        scriptEditor.setListener(new ConsumableEventListener() {
            public final void onCommand(Symbol ev) {
            	ev.setFlag();
            }
        });
        form.setOption(new ItemModel("Exit"));
        form.setListener(this);

        commandPanel = new Screen();
        ruleRow = new Panel();
        ruleBox = new Panel();
        ruleButtons = new Panel();
        selectButton = new ButtonWidget("Select");
        cancelButton = new ButtonWidget("Cancel");

        // Setup layout management and add sub widgets.
        commandPanel.setLayout(new RowLayout(2));
        ruleRow.setLayout(new ColumnLayout());
        ruleBox.setLayout(new ColumnLayout());
        ruleButtons.setLayout(new GridLayout(1, 2));

        // Must run before the ChoiceList is built, because it fills ruleKeywords. If the resource
        // is missing or reading fails, ruleKeywords stays null.
        loadRules();

        ruleList = new ChoiceList(ruleKeywords);
        ruleList.scrollable = true;
        ruleRow.add(ruleList);
        ruleButtons.add(selectButton);
        ruleButtons.add(cancelButton);
        ruleBox.add(ruleButtons);
        commandPanel.add(ruleRow);
        commandPanel.add(ruleBox);
        commandPanel.setPadX(10);
        commandPanel.setPadY(10);
        Screen.setFullScreen(true);
        Screen.setDefaultSlot("South");
        commandPanel.slot = "South";

        // Set up event listeners.
        ruleList.setListener(new ConsumableEventListener() {
            public final void onCommand(Symbol ev) {
            	ev.setFlag();
            }
        });
        selectButton.setListener(new ConsumableEventListener() {
            public final void onCommand(Symbol ev) {
                ScriptScreen.this.onRuleSelect(ev);
            }
        });
        // Cancel on the rule panel runs onVarSelect, which only hides commandPanel.
        cancelButton.setListener(new ConsumableEventListener() {
            public final void onCommand(Symbol ev) {
                ScriptScreen.this.onVarSelect(ev);
            }
        });

        varPanel = new Screen();
        varRow = new Panel();
        varBox = new Panel();
        varButtons = new Panel();
        varSelectButton = new ButtonWidget("Select");
        varCancelButton = new ButtonWidget("Cancel");

        // Setup layout management and add sub widgets.
        varPanel.setLayout(new RowLayout(2));
        varRow.setLayout(new ColumnLayout());
        varBox.setLayout(new ColumnLayout());
        varButtons.setLayout(new GridLayout(1, 2));

        // Creates varsList, so it must come before varsList is configured.
        loadVars();

        varsList.scrollable = true;
        varRow.add(varsList);
        varButtons.add(varSelectButton);
        varButtons.add(varCancelButton);
        varBox.add(varButtons);
        varPanel.add(varRow);
        varPanel.add(varBox);
        varPanel.setPadX(10);
        varPanel.setPadY(10);
        varPanel.slot = "South";

        // Set up event listeners.
        varsList.setListener(new ConsumableEventListener() {
            public final void onCommand(Symbol ev) {
            	ev.setFlag();
            }
        });
        // Select on the variable panel inserts the chosen entry and closes the panel. Cancel only
        // closes it.
        varSelectButton.setListener(new ConsumableEventListener() {
            public final void onCommand(Symbol ev) {
                ScriptScreen.this.onVarCancelSelect(ev);
            }
        });
        varCancelButton.setListener(new ConsumableEventListener() {
            public final void onCommand(Symbol ev) {
                ScriptScreen.this.onRuleCancel(ev);
            }
        });

    }

    /**
     * Presents this screen to the user.
     */
    public final void refreshView() {
        form.show();
    }

    /**
     * Handles commands performed by the user.
     *
     * @param ev The event that contains the command information.
     */
    public final void onCommand(Symbol ev) {
        // Only "Exit" (any case) is handled and consumed; any other command is left unconsumed.
        String activationWord = ev.getItemModel().label;
        if(activationWord.equalsIgnoreCase("Exit")) {
        	ev.setFlag();
            Display.getDisplay(midlet).setCurrent(scriptStore);
        }
    }

    /**
     * Handles the new command event.
     *
     * @param ev The event that contains the menu item information.
     */
    private void onNewCommand(Symbol ev) {
        ev.setFlag();
        // The cursor goes back to 0 so the next insertText targets the start of the now empty
        // text.
        scriptEditor.setText("");
        cursorPos = 0;
    }

    /**
     * Handles the gen command event.
     *
     * @param ev The event that contains the menu item information.
     */
    private void onGenCommand(Symbol ev) {
        ev.setFlag();
        commandPanel.show();
    }

    /**
     * Handles the variables command event.
     *
     * @param ev The event that contains the menu item information.
     */
    private void onVarCommand(Symbol ev) {
        ev.setFlag();
        varPanel.show();
    }

    /**
     * Handles the ident command event.
     *
     * @param ev The event that contains the menu item information.
     */
    private void onMakeCommand(Symbol ev) {
        ev.setFlag();
        formatScript();
    }

    /**
     * Handles the make command event.
     *
     * @param ev The event that contains the menu item information.
     */
    private void onSaveCommand(Symbol ev) {
        ev.setFlag();
        compileScript(true);
    }

    /**
     * Handles the rule select event.
     *
     * @param ev The event that contains the menu item information.
     */
    private void onRuleSelect(Symbol ev) {
        ev.setFlag();
        insertRule(ruleList.selectedValue().toString());
        // The rule panel is shown again after inserting, so several rules can be added in a row;
        // only Cancel closes it.
        commandPanel.hide();
        commandPanel.show();
    }

    /** 
     * Handles the rule cancel event.
     *
     * @param ev The event that contains the menu item information.
     */
    private void onVarSelect(Symbol ev) {
    	ev.setFlag();
        commandPanel.hide();
    }

    /**
     * Handles the save command event.
     *
     * @param ev The event that contains the menu item information.
     */
    private void onSaveScriptCommand(Symbol ev) {
        ev.setFlag();
        // The confirmation appears only when saveValue returns true; a failed save shows
        // nothing.
        if(scriptStore.saveValue(scriptEditor.text)) {
            Screen.showMessage("MiniScript", "Script saved", "Ok", null);
        }
    }

    /**
     * Handles the variable select event.
     *
     * @param ev The event that contains the menu item information.
     */
    private void onVarCancelSelect(Symbol ev) {
    	ev.setFlag();
    	insertVar(varsList.selectedValue().toString());
    	varPanel.hide();
    }

    /**
     * Handles the variable cancel event.
     *
     * @param ev The event that contains the menu item information.
     */
    private void onRuleCancel(Symbol ev) {
    	ev.setFlag();
    	varPanel.hide();
    }

    /**
     * Load all rule sections from a file.
     */
    private void loadRules() {
        try {
            String[] listKeywords = new String[80];
            InputStream in = null;

            // Read the rules resource
            if( (in = this.getClass().getResourceAsStream("/res/JBrScriptRules.txt")) == null ) {
                /* Resource not found */
                return;
            }
            
            // Only one read of at most 8192 bytes is made, so rule text past that first read is
            // never seen.
            byte inBuf[] = new byte[8192];
            int inBufCount = in.read(inBuf);
            in.close();
            int startPtr = 0;

            String tempString;
            // Lines end at '\n'. Text after the last '\n' is not turned into a rule.
            for (int i = 0; i < inBufCount; i++) {
                if (inBuf[i] == '\n') {
                    tempString = new String(inBuf, startPtr, i - startPtr);
                    tempString = tempString.trim();
                    // Each non-empty line must have at least 10 characters after trimming; a
                    // shorter one throws and ends the load in the catch below. Lines starting with
                    // "1234567890" are skipped.
                    if (!tempString.equals("") && !tempString.substring(0, 10).equalsIgnoreCase("1234567890")) {
                        // Rule text is read as fixed 10-character fields. The ten trailing spaces
                        // pad the last field so insertRule can cut it to full width.
                        ruleTexts[ruleCount] = tempString + "          ";
                        listKeywords[ruleCount] = tempString.substring(0, 10);
                        // ruleTexts holds 80 rules; one more throws and the load ends in the
                        // catch.
                        ruleCount++;
                    }
                    // The next line starts at the '\n' itself, which trim removes.
                    startPtr = i;
                }
            }

            // load ChoiceList
            ruleKeywords = new String[ruleCount];
            for (int i = 0; i < ruleCount; i++) {
                ruleKeywords[i] = listKeywords[i];
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Load all variable names
     */
    private void loadVars() {
        // Heading entries have no leading space and variable entries do; insertVar inserts
        // whichever entry is selected, headings included.
        String[] listKeywords = {"System vars",
                " $event", " $evtcollisionwall", " $evtcollisionenemy",
                " $evtproximitywall", " $evtproximityenemy", " $evtmessage",
                " $keypressed",
                "Agent position", " $positionx", " $positiony", " $positionz",
                "Agent orientation", " $angley", " $angleZ",
                "Collision agent", " $colisionteam",
                "Near agent", " $proximityangley", " $proximityanglez", " $proximityteam",
                "Messages", " $msgtype", " $msgteam",
                "Misc", " $life", " $team", " $speed"};

        varsList = new ChoiceList(listKeywords);
    }

    /**
     * Formats the text in the script editor.
     */
    private void formatScript() {
        //Process script in a easier form
        for (int i = 0; i < 100; i++) {
            // Clears the lines left over from the previous format run.
            lines[i] = null;
        }

        int posEnd = 0;
        int posStart = 0;
        lineCount = 0;
        String tempString = null;

        int count = 0;

        // Splits the text on '\n', trims each line and drops blank lines.
        while (posEnd != -1) {
            posEnd = scriptEditor.text.indexOf("\n", posStart);
            if (posEnd >= 0) {
                tempString = scriptEditor.text.substring(posStart, posEnd);
                posStart = posEnd + 1;
            } else {
                tempString = scriptEditor.text.substring(posStart);
            }
            if (((tempString.trim()).length()) == 0) {
                continue;
            }

            // With more than 100 non-blank lines the method returns and the editor text is left
            // unchanged.
            if (lineCount >= 100) {
                return;
            }

            lines[lineCount] = tempString.trim();
            lineCount++;

            count++;
            if (count > 500) {
                return;
            }
        }

        //Formatting
        int ind = 0;
        String aux = "";

        // Put in the right indentation
        for (int i = 0; i < lineCount; i++) {
            aux = "";
            // A line containing "}" is outdented before its own indent is applied. A line
            // containing "while(" or "if(" indents the lines after it. For example "if(a){",
            // "x=1;", "}" become "if(a){", "    x=1;", "}". "}else if(b){" stays at the outer
            // level and indents the next line. "if (" with a space does not count, and a negative
            // level gives no indent.
            if (lines[i].indexOf("}") >= 0) {
                ind--;
            }
            for (int j = 0; j < ind; j++) {
                aux += "    ";
            }
            lines[i] = aux + lines[i];

            if (lines[i].indexOf("while(") >= 0) {
                ind++;
            } else if (lines[i].indexOf("if(") >= 0) {
                ind++;
            }
        }

        // Generate text to script
        String script = "";
        for (int i = 0; i < lineCount; i++) {
            script += lines[i] + "\n";
        }

        // Every output line, the last included, ends with "\n".
        scriptEditor.setText(script);
    }

    /**
     * Inserts a rule to the script editor.
     */
    private void insertRule(String ruleName) {
        String word;
        String line = "";

        // Search the keyword in the array.
        for(int i = 0; i < ruleCount; i++) {
            // Field 0 of a rule text is its keyword, and each later 10-character field is one
            // word. For example, a 25-character line padded to 35 gives 3 fields, so it has 2
            // words.
            if (ruleKeywords[i].equals(ruleName)) {
                line = "";
                if (ruleTexts[i].length() < 10) {
                    continue;
                }
                int keywords = ruleTexts[i].length() / 10;
                for (int j = 1; j < keywords; j++) {
                    word = ruleTexts[i].substring(j * 10, (j * 10) + 10);
                    // A field reading ".\n" between dots (with a literal backslash) ends the
                    // current line and starts a new one.
                    if (word.trim().equalsIgnoreCase(".\\n.")) {
                        insertText(line.trim());
                        insertText("\n");
                        line = "";
                        continue;
                    }
                    // A field matching another rule's keyword, compared trimmed, is expanded in
                    // place by inserting that rule.
                    if (isRuleKeyword(word)) {
                        insertRule(word);
                    }
                    else {
                        line += word;
                    }
                }
                insertText(line.trim());
                break;
            }
        }
        // After inserting, the cursor moves to the first ".&&." placeholder, or to the end of the
        // text when there is none.
        cursorPos = scriptEditor.text.indexOf(".&&.", 0);
        if (cursorPos < 0) {
            cursorPos = scriptEditor.text.length();
        }
    }

    /**
     * Checks if the word is a rule keyword
     */
    private boolean isRuleKeyword(String word) {
        boolean retValue = false;
        for (int is = 0; is < ruleCount; is++) {
            if (ruleKeywords[is].trim().equals(word.trim())) {
                retValue = true;
                break;
            }
        }
        return retValue;
    }

    /**
     * Insert text in the editor.
     */
    private void insertText(String line) {
        String itemBuffer;

        // Empty text is ignored. Because insertRule trims each line, a blank line adds only its
        // "\n".
        if (line.equalsIgnoreCase("")) {
            return;
        }

        // A "@" marker takes priority over cursorPos: the first "@" is replaced by the line, and
        // the marker is removed. Otherwise a cursorPos past a text shortened since is taken back
        // to its end.
        if (scriptEditor.text.indexOf("@", 0) >= 0) {
            cursorPos = scriptEditor.text.indexOf("@", 0);
            itemBuffer = scriptEditor.text.substring(0, cursorPos);
            itemBuffer += line;
            itemBuffer += scriptEditor.text.substring(cursorPos + 1);
        } else {
            cursorPos = Math.min(cursorPos, scriptEditor.text.length());
            itemBuffer = scriptEditor.text.substring(0, cursorPos);
            itemBuffer += line;
            itemBuffer += scriptEditor.text.substring(cursorPos);
        }
        scriptEditor.setText(itemBuffer);
        // Moves the cursor past the inserted text, so consecutive inserts stay in order.
        cursorPos += line.length();
    }

     /**
     * Insert a variable in the editor.
     */
    private void insertVar(String varName) {
        String itemBuffer;

        if (varName.equalsIgnoreCase("")) {
            return;
        }

        // This local hides the field, so inserting a variable never moves the cursor that rule
        // insertion uses.
        int cursorPos = 0;
        // Unlike insertText, the "@" is kept and the variable goes just before it.
        if (scriptEditor.text.indexOf("@", 0) >= 0) {
            cursorPos = scriptEditor.text.indexOf("@", 0);
        }
        else {
        	// A negative caret index falls back to the start of the text.
        	cursorPos = scriptEditor.caretIndex();
        	if(cursorPos < 0) {
        		cursorPos = 0;
        	}
        }
        itemBuffer = scriptEditor.text.substring(0, cursorPos);
        itemBuffer += varName;
        itemBuffer += scriptEditor.text.substring(cursorPos);

        scriptEditor.setText(itemBuffer);
    }

    /**
     * Compiles the script and stores it.
     *
     * @param displayState Whether the result message is shown.
     */
    private void compileScript(boolean displayState) {
        ///////// Parse /////////
        String strBuffer = "";
        // Empty or blank text returns with no message, even when displayState is true.
        if (scriptEditor.text == null || scriptEditor.text.trim().equalsIgnoreCase("")) {
            return;
        }

        try {
            Script parser = new Script();
            parser.setSource(scriptEditor.text);
            parser.parse();
            // The store receives the text only after parse returns without an exception.
            scriptStore.applyValue(scriptEditor.text);
            strBuffer += "Compilacao feita com sucesso. Bytecodes: " + parser.program.count;
        }
        catch (Exception ex) {
            strBuffer += "Erro de compilacao em: ";
            // On failure, the message shows the script from ScriptLexer.current.errorPosition onward.
            strBuffer += scriptEditor.text.substring(ScriptLexer.current.errorPosition);
            ex.printStackTrace();
        }

        if (displayState) {
            Screen.showMessage("MiniScript", strBuffer, "Ok", null);
        }
    }

    public final void setScriptText(String text) {
    	// Unlike onNewCommand, this does not reset cursorPos.
    	scriptEditor.setText(text);
    }
}
