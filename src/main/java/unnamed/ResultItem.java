package unnamed;

/**
 * A list entry that can label itself, persist itself as bytes and add itself to a form grid.
 */
public abstract class ResultItem implements ListingScreen
{
    public int position;


    public abstract String getLabel();


    public abstract void load(final byte[] data);


    public abstract byte[] save();


    public abstract void addItem(final FormScreen itemGrid, final int x, final int y,
                                 final String title, final String onSelect);
}
