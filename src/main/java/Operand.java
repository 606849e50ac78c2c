/**
 * A parser symbol with a number: the value of a NUMBER token, 0 for a reduced expression.
 */
public final class Operand extends IntPair
{
    public double value;

    public Operand(int n)
    {
        super(n);
    }
}
