/**
 * A parser symbol that carries nothing but its number: a token such as ";" or a reduced
 * statement.
 */
public class ErrorBase extends IntPair
{
    public ErrorBase(int n)
    {
        super(n);
    }
}
