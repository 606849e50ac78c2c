/**
 * Holds two public ints; the one-argument constructor stores -1 as the second.
 */
public class IntPair {

    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public IntPair(int one) {
        this(one, -1);
    }
}
