/**
 * Holds only the value; the int arguments and the event passed to the constructors are ignored.
 * matched starts false and only setFlag sets it.
 */
public final class Symbol
{
    public Object value;
    public boolean matched;

    public Symbol(Object obj1)
    {
        value = obj1;
    }

    public Symbol(Object obj1, int i)
    {
        value = obj1;
    }

    public Symbol(Object obj1, int i, int j)
    {
        value = obj1;
    }

    public Symbol(ItemModel obj1, AlertEvent event, int i, int j)
    {
        value = obj1;
    }

    /**
     * Returns null when value is not an ItemModel, including when value is null.
     */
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
