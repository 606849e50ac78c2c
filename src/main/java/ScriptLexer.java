/**
 * Cuts a script into tokens. The last lexer made is kept in current, so that a caller can tell
 * where the last error began.
 */
public final class ScriptLexer
{
    /**
     * Symbol numbers run from 28 to 44 without gaps. SEMI through DIVIDE follow the order of
     * SINGLES, and the keywords count upward from KEYWORD, so "random", the fifteenth, gets 58.
     */
    public static final int EOF = 28, SEMI = 29, COMMA = 30, LPAREN = 31, RPAREN = 32,
        LBRACE = 33, RBRACE = 34, ASSIGN = 35, PLUS = 36, MINUS = 37, TIMES = 38, DIVIDE = 39,
        RELOP = 40, NUMBER = 41, IDENT = 42, VAR = 43, KEYWORD = 44;

    /**
     * Keyword i has symbol number KEYWORD + i.
     */
    public static final String[] KEYWORDS = {"print", "if", "while", "restart", "sound", "show",
        "position", "rotate", "move", "drive", "message", "animate", "fire", "wait", "random"};

    /**
     * A character's position here, added to SEMI, gives its symbol: ';' gives 29 and '/' gives 39,
     * so reordering this string renumbers the tokens.
     */
    private static final String SINGLES = ";,(){}=+-*/";

    /**
     * Each constructor overwrites this, so after a failed parse it names the lexer that parse
     * made.
     */
    public static ScriptLexer current = null;

    /**
     * Character position where the last error began.
     */
    public int errorPosition = 0;
    /**
     * Character position where the last token read began.
     */
    public int tokenStart = 0;

    private final String source;
    private int pos = 0;

    public ScriptLexer(String source)
    {
        this.source = source;
        current = this;
    }

    public final IntPair next() throws Exception
    {
        while (pos < source.length() && source.charAt(pos) <= ' ') pos++;
        // Every character up to and including ' ' is skipped first, so tokenStart points at the
        // token's first visible character.
        tokenStart = pos;
        // At the end of the source, each further call returns another EOF token.
        if (pos >= source.length()) return new ErrorBase(EOF);
        final char c = source.charAt(pos);
        final char d = pos + 1 < source.length() ? source.charAt(pos + 1) : 0;
        // Two-character operators are tried before the single '<' and '>' and before the '=' in
        // SINGLES. So "==" is one RELOP rather than two ASSIGNs, and "<>" is a RELOP too.
        if ((c == '=' && d == '=') || (c == '>' && d == '=') || (c == '<' && (d == '=' || d == '>')))
        {
            pos += 2;
            return new CodedMessage(RELOP, source.substring(tokenStart, pos));
        }
        if (c == '<' || c == '>')
        {
            pos++;
            return new CodedMessage(RELOP, String.valueOf(c));
        }
        if (SINGLES.indexOf(c) >= 0)
        {
            pos++;
            return new ErrorBase(SEMI + SINGLES.indexOf(c));
        }
        if (Character.isDigit(c))
        {
            while (pos < source.length() && Character.isDigit(source.charAt(pos))) pos++;
            // A fraction is taken only when a digit follows the dot: "3.5" reads as 3.5, while in
            // "3." the dot stays and the next call throws on it.
            if (pos + 1 < source.length() && source.charAt(pos) == '.' && Character.isDigit(source.charAt(pos + 1)))
            {
                pos++;
                while (pos < source.length() && Character.isDigit(source.charAt(pos))) pos++;
            }
            final Operand number = new Operand(NUMBER);
            number.value = Double.parseDouble(source.substring(tokenStart, pos));
            return number;
        }
        // After '$' only letters join the name, so "$a1" yields VAR "$a" and then a NUMBER; the
        // '$' stays in the text.
        if (c == '$')
        {
            pos++;
            while (pos < source.length() && isLetter(source.charAt(pos))) pos++;
            return new CodedMessage(VAR, source.substring(tokenStart, pos));
        }
        if (isLetter(c) || c == '_')
        {
            while (pos < source.length() && (isLetter(source.charAt(pos)) || Character.isDigit(source.charAt(pos)) || source.charAt(pos) == '_')) pos++;
            final String word = source.substring(tokenStart, pos);
            for (int i = 0; i < KEYWORDS.length; i++)
                if (KEYWORDS[i].equals(word)) return new ErrorBase(KEYWORD + i);
            return new CodedMessage(IDENT, word);
        }
        // pos is not advanced, so calling next() again throws at the same character.
        errorPosition = tokenStart;
        throw new Exception("Caractere invalido: " + c);
    }

    /**
     * CLDC has no Character.isLetter; scripts are written in ASCII letters.
     */
    private static boolean isLetter(char c)
    {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}
