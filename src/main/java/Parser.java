import java.util.Stack;

/**
 * Parses a whole script. It keeps the symbol stack that ParserActions reads and reduces in the
 * order an LR parser would: each right-hand side lies on the stack in order, top last, when its
 * action runs; the symbols are then popped and the action's result is pushed.
 */
public final class Parser
{
    /**
     * For each keyword after "if" and "while": the number of expressions between its brackets
     * (-1: no brackets), the action of its production and the action that makes it a stmt.
     */
    private static final int[][] COMMANDS = {
        {ScriptLexer.KEYWORD + 0, 1, 36, 4},    // print ( expr ) ;
        {ScriptLexer.KEYWORD + 3, -1, 28, 7},   // restart ;
        {ScriptLexer.KEYWORD + 4, 3, 24, 8},    // sound ( expr , expr , expr ) ;
        {ScriptLexer.KEYWORD + 5, 1, 22, 9},    // show ( expr ) ;
        {ScriptLexer.KEYWORD + 6, 3, 23, 10},   // position ( expr , expr , expr ) ;
        {ScriptLexer.KEYWORD + 7, 2, 27, 11},   // rotate ( expr , expr ) ;
        {ScriptLexer.KEYWORD + 8, 0, 26, 12},   // move ( ) ;
        {ScriptLexer.KEYWORD + 9, 1, 25, 13},   // drive ( expr ) ;
        {ScriptLexer.KEYWORD + 10, 2, 21, 14},  // message ( expr , expr ) ;
        {ScriptLexer.KEYWORD + 11, 1, 20, 15},  // animate ( expr ) ;
        {ScriptLexer.KEYWORD + 12, 0, 19, 16},  // fire ( ) ;
        {ScriptLexer.KEYWORD + 13, 1, 18, 17}}; // wait ( expr ) ;

    private static final int IF = ScriptLexer.KEYWORD + 1, WHILE = ScriptLexer.KEYWORD + 2,
        RANDOM = ScriptLexer.KEYWORD + 14;

    private final ScriptLexer lexer;
    private final ParserActions actions;
    private final Stack stack = new Stack();
    private IntPair token = null;
    private boolean done = false;

    public Parser(ScriptLexer lexer, ParserActions actions)
    {
        this.lexer = lexer;
        this.actions = actions;
    }

    /**
     * start ::= stmts EOF
     */
    public final void parse() throws Exception
    {
        token = lexer.next();
        statement();
        reduce(2, 1);
        while (token.first != ScriptLexer.EOF)
        {
            statement();
            reduce(0, 2);
        }
        shift();
        reduce(1, 2);
        if (!done) fail();
    }

    /**
     * Marks the parse as finished.
     */
    public final void reset()
    {
        done = true;
    }

    private void statement() throws Exception
    {
        final int symbol = token.first;
        if (symbol == ScriptLexer.IDENT || symbol == ScriptLexer.VAR)
        {
            shift();
            expect(ScriptLexer.ASSIGN);
            expression();
            reduce(symbol == ScriptLexer.IDENT ? 40 : 39, 3);
            expect(ScriptLexer.SEMI);
            reduce(symbol == ScriptLexer.IDENT ? 38 : 37, 2);
            reduce(3, 1);
            return;
        }
        if (symbol == IF || symbol == WHILE)
        {
            shift();
            if (symbol == WHILE) reduce(29, 1);
            expect(ScriptLexer.LPAREN);
            expression();
            expect(ScriptLexer.RELOP);
            expression();
            reduce(symbol == IF ? 34 : 31, 3);
            expect(ScriptLexer.RPAREN);
            expect(ScriptLexer.LBRACE);
            statement();
            reduce(2, 1);
            while (token.first != ScriptLexer.RBRACE)
            {
                statement();
                reduce(0, 2);
            }
            shift();
            reduce(symbol == IF ? 35 : 32, 1);
            reduce(symbol == IF ? 33 : 30, 7);
            reduce(symbol == IF ? 5 : 6, 1);
            return;
        }
        for (int i = 0; i < COMMANDS.length; i++)
        {
            if (COMMANDS[i][0] != symbol) continue;
            final int args = COMMANDS[i][1];
            shift();
            int length = 2;
            if (args >= 0)
            {
                expect(ScriptLexer.LPAREN);
                for (int a = 0; a < args; a++)
                {
                    if (a > 0) expect(ScriptLexer.COMMA);
                    expression();
                }
                expect(ScriptLexer.RPAREN);
                length = args == 0 ? 4 : 3 + 2 * args;
            }
            expect(ScriptLexer.SEMI);
            reduce(COMMANDS[i][2], length);
            reduce(COMMANDS[i][3], 1);
            return;
        }
        fail();
    }

    /**
     * expr ::= expr + term | expr - term | random ( expr ) | term
     */
    private void expression() throws Exception
    {
        if (token.first == RANDOM)
        {
            shift();
            expect(ScriptLexer.LPAREN);
            expression();
            expect(ScriptLexer.RPAREN);
            reduce(43, 4);
        }
        else
        {
            term();
            reduce(44, 1);
        }
        while (token.first == ScriptLexer.PLUS || token.first == ScriptLexer.MINUS)
        {
            final int action = token.first == ScriptLexer.PLUS ? 41 : 42;
            shift();
            term();
            reduce(action, 3);
        }
    }

    /**
     * term ::= term * factor | term / factor | factor
     */
    private void term() throws Exception
    {
        factor();
        reduce(47, 1);
        while (token.first == ScriptLexer.TIMES || token.first == ScriptLexer.DIVIDE)
        {
            final int action = token.first == ScriptLexer.TIMES ? 45 : 46;
            shift();
            factor();
            reduce(action, 3);
        }
    }

    /**
     * factor ::= NUMBER | IDENT | $VAR | - factor | ( expr )
     */
    private void factor() throws Exception
    {
        switch (token.first)
        {
        case ScriptLexer.NUMBER:
            shift();
            reduce(48, 1);
            break;
        case ScriptLexer.IDENT:
            shift();
            reduce(49, 1);
            break;
        case ScriptLexer.VAR:
            shift();
            reduce(50, 1);
            break;
        case ScriptLexer.MINUS:
            shift();
            factor();
            reduce(51, 2);
            break;
        case ScriptLexer.LPAREN:
            shift();
            expression();
            expect(ScriptLexer.RPAREN);
            reduce(52, 3);
            break;
        default:
            fail();
        }
    }

    private void shift() throws Exception
    {
        stack.push(token);
        if (token.first != ScriptLexer.EOF) token = lexer.next();
    }

    private void expect(int symbol) throws Exception
    {
        if (token.first != symbol) fail();
        shift();
    }

    private void reduce(int action, int length) throws Exception
    {
        final IntPair result = actions.performAction(action, this, stack, stack.size() - 1);
        for (int i = 0; i < length; i++) stack.pop();
        stack.push(result);
    }

    private void fail() throws Exception
    {
        lexer.errorPosition = lexer.tokenStart;
        throw new Exception("Erro de sintaxe");
    }
}
