/**
 * One agent script: its source, and the instructions that parse() fills into program.
 */
public final class Script
{
    public ParserActions program = new ParserActions();
    private String source = "";

    public final void setSource(String source)
    {
        this.source = source;
    }

    /**
     * Throws on a syntax error; ScriptLexer.current then holds where it began.
     */
    public final void parse() throws Exception
    {
        program = new ParserActions();
        new Parser(new ScriptLexer(source), program).parse();
    }
}
