/*
 * Abstract base for painting a rectangle's fill and border, where a color of -1 means "none".
 * paint calls the subclass's paintBackground and then its paintBorder, skipping whichever color is
 * -1, so the border is drawn over the fill.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Background
{

	/**
	 * Border color
	 */
	public final int borderColor;
	/**
	 * Border thick
	 */
	public final int borderThick;
	/**
	 * Background color
	 */
	public final int bgColor;

	/**
	 * Constructor
	 *
	 * @param bgColor Background color
	 * @param borderColor Border color
	 *
	 */
	public Background( int bgColor, int borderColor, int borderThick )
	{
		this.bgColor = bgColor;
		this.borderColor = borderColor;
		// Without a border color the thickness is forced to 0, so the stored thickness is 0
		// whenever no border is painted.
		if ( borderColor == -1 )
		{
			this.borderThick = 0;
		} else
		{
			this.borderThick = borderThick;
		}
	}

	public void paint( int x, int y, int width, int height, Graphics g )
	{
		// The fill comes first so that the border painted afterwards stays visible on top of it.
		if ( bgColor != -1 )
		{
			this.paintBackground( x, y, width, height, g );
		}
		if ( borderColor != -1 )
		{
			this.paintBorder( x, y, width, height, g );
		}
	}

	public abstract void paintBackground( int x, int y, int width, int height, Graphics g );

	public abstract void paintBorder( int x, int y, int width, int height, Graphics g );

	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		buff.append( "<bgColor>" ).append( bgColor ).append( "</bgColor>\n" );
		buff.append( "<borderColor>" ).append( borderColor ).append( "</borderColor>\n" );
		buff.append( "<borderThick>" ).append( borderThick ).append( "</borderThick>\n" );
		return buff.toString();
	}
}
