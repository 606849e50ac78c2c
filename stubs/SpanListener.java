/*
 * Part of the widget toolkit replacement in stubs/: told when a span of items starts and ends.
 */
public interface SpanListener {
    void onSpanStart(int first, int second);

    void onSpanEnd(int first, int second);
}
