/**
 * Wraps a parsed value with a matched flag that setFlag sets to true. Every constructor stores
 * only source and ignores its other arguments, and getItemModel returns value when it is an
 * ItemModel, else null.
 */
public final class Symbol
{
    public Object value;
    public boolean matched;

    public Symbol(Object source)
    {
        value = source;
    }

    public Symbol(Object source, int i)
    {
        value = source;
    }

    public Symbol(Object source, int i, int j)
    {
        value = source;
    }

    public Symbol(ItemModel source, AlertEvent event, int i, int j)
    {
        value = source;
    }

    public final ItemModel getItemModel()
    {
        if (value instanceof ItemModel)
            return (ItemModel)value;
        else
            return null;
    }

    public final void setFlag()
    {
        matched = true;
    }
}
