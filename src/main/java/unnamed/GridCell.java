/*
 * Abstract cell built on Widget2; the constructor without alignment passes 0. Subclasses define
 * the reported position, painting within a given rectangle, value and text access, whether the
 * cell is interactive, and key handling with an int result.
 */
package unnamed;

public abstract class GridCell extends Widget2
{
    public GridCell( int x, int y, int alignment, boolean abs )
    {
        super( x, y, alignment, abs );
    }

    public GridCell( int x, int y, boolean abs )
    {
        this( x, y, 0, abs );
    }

    public abstract int getX();

    public abstract int getY();

    public abstract void paintContent( int x, int y, int width, int height, Painter p );

    public abstract Object getValue();

    public abstract String getText();

    public abstract void setValue( Object value );

    public abstract void setText( String value );

    public abstract boolean isInteractive();

    public abstract int handleInput( int key, int n1 );
}
