/*
 * Describes a style as a record of 19 property slots that can have a parent style. getBackground
 * and getFont walk up the parent chain when a slot is empty or holds a value of the wrong type.
 * Font metrics are measured by drawing characters into an off-screen image and scanning its
 * pixels. The three resulting values are cached in fields, so measuring happens at most once per
 * style. Alignment lookups swap the values 0 and 2 when Orientation is not normal.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Style extends Record
{
	// property ids
	public static final byte PROPERTY_BG_BORDER = 0;
	public static final byte PROPERTY_FONT = 1;
	public static final byte PROPERTY_COLOR = 2;
	public static final byte PROPERTY_PADDING_LEFT = 3;
	public static final byte PROPERTY_PADDING_TOP = 4;
	public static final byte PROPERTY_PADDING_RIGHT = 5;
	public static final byte PROPERTY_PADDING_BOTTOM = 6;
	public static final byte PROPERTY_MARGIN_LEFT = 7;
	public static final byte PROPERTY_MARGIN_TOP = 8;
	public static final byte PROPERTY_MARGIN_RIGHT = 9;
	public static final byte PROPERTY_MARGIN_BOTTOM = 10;
	public static final byte PROPERTY_TEXT_HORIZONTAL_ALIGN = 11;
	public static final byte PROPERTY_TEXT_VERTICAL_ALIGN = 12;
	public static final byte PROPERTY_TEXT_WRAPPING = 13;
	public static final byte PROPERTY_ROW_SPACE = 14;
	public static final byte PROPERTY_TEXT_DIRECTION = 15;
	public static final byte PROPERTY_IMAGE_HORIZONTAL_ALIGN = 16;
	public static final byte PROPERTY_ARROW_COLOR = 17;
	public static final byte PROPERTY_TEMP_Z_INDEX = 18;
	/**
	 * Must equal the number of property ids and the length of propertyNames, because toString
	 * indexes propertyNames by id from 0 to 18.
	 */
	private static final int propertyCount = 19;
	public static final String[] propertyNames = {
		"PROPERTY_BG_BORDER",
		"PROPERTY_FONT",
		"PROPERTY_COLOR",
		"PROPERTY_PADDING_LEFT",
		"PROPERTY_PADDING_TOP",
		"PROPERTY_PADDING_RIGHT",
		"PROPERTY_PADDING_BOTTOM",
		"PROPERTY_MARGIN_LEFT",
		"PROPERTY_MARGIN_TOP",
		"PROPERTY_MARGIN_RIGHT",
		"PROPERTY_MARGIN_BOTTOM",
		"PROPERTY_TEXT_HORIZONTAL_ALIGN",
		"PROPERTY_TEXT_VERTICAL_ALIGN",
		"PROPERTY_TEXT_WRAPPING",
		"PROPERTY_ROW_SPACE",
		"PROPERTY_TEXT_DIRECTION",
		"PROPERTY_IMAGE_HORIZONTAL_ALIGN",
		"PROPERTY_ARROW_COLOR",
		"PROPERTY_TEMP_Z_INDEX"
	};
	// Font metrics
	private int ascent = -1;
	/**
	 * -1 means not yet measured; all three values come from one fontMetrics array, which is
	 * computed on the first getter call.
	 */
	private int baseline = -1;
	private int descent = -1;
	private int[] fontMetrics;

	public Style( String id, Style parentStyle )
	{
		super( id, parentStyle, propertyCount );
	}

	/**
	 * Sets a plain, medium system font and the given values; PROPERTY_BG_BORDER,
	 * PROPERTY_IMAGE_HORIZONTAL_ALIGN and PROPERTY_TEMP_Z_INDEX are not set here.
	 */
	public Style( String id, Style parentStyle, int fontColor, int paddingLeft, int paddingTop, int paddingRight,
		int paddingBottom, int marginLeft, int marginTop, int marginRight, int marginBottom,
		byte textAlignment, byte verticalTextAlignment, boolean textWrapping, int rowSpace,
		byte textDirection, int vectorImageColor )
	{
		this( id, parentStyle );
		// set default font
		setProperty( PROPERTY_FONT, createFont( Font.STYLE_PLAIN, Font.SIZE_MEDIUM ) );
		// set default properties
		setProperty( PROPERTY_COLOR, fontColor );
		setProperty( PROPERTY_PADDING_LEFT, paddingLeft );
		setProperty( PROPERTY_PADDING_TOP, paddingTop );
		setProperty( PROPERTY_PADDING_RIGHT, paddingRight );
		setProperty( PROPERTY_PADDING_BOTTOM, paddingBottom );
		setProperty( PROPERTY_MARGIN_LEFT, marginLeft );
		setProperty( PROPERTY_MARGIN_TOP, marginTop );
		setProperty( PROPERTY_MARGIN_RIGHT, marginRight );
		setProperty( PROPERTY_MARGIN_BOTTOM, marginBottom );
		setProperty( PROPERTY_TEXT_HORIZONTAL_ALIGN, textAlignment );
		setProperty( PROPERTY_TEXT_VERTICAL_ALIGN, verticalTextAlignment );
		setProperty( PROPERTY_TEXT_WRAPPING, textWrapping );
		setProperty( PROPERTY_ROW_SPACE, rowSpace );
		setProperty( PROPERTY_TEXT_DIRECTION, textDirection );
		setProperty( PROPERTY_ARROW_COLOR, vectorImageColor );
	}

	/**
	 * Writes an XML-like text with one tag for each non-null property, where the font is given as
	 * its size and style codes.
	 */
	public final String toString()
	{
		StringBuffer style = new StringBuffer();

		if ( parent != null )
		{
			style.append( "<STYLE name=\"" ).append( name );
			style.append( "\" extends=\"" ).append( parent.name ).append( "\">" );
		} else
		{
			style.append( "<STYLE name=\"" ).append( name );
			style.append( "\">" );
		}

		for ( int i = 0; i < propertyCount; i++ )
		{
			if ( getProperty( ( byte ) i ) != null )
			{
				style.append( "<" ).append( propertyNames[i] ).append( ">" );

				if ( i == PROPERTY_FONT )
				{
					Font font = getFont();
					style.append( "<font>\n" );
					style.append( "<size>" ).append( font.getSize() ).append( "</size>" );
					style.append( "<style>" ).append( font.getStyle() ).append( "</style>" );
					style.append( "</font>\n" );
				} else
				{
					style.append( getProperty( ( byte ) i ).toString() );
				}

				style.append( "</" ).append( propertyNames[i] ).append( ">" );

				style.append( "\n" );
			}
		}
		style.append( "</STYLE>" );

		return style.toString();
	}

	/**
	 * A value that is not a Background counts as absent, and the lookup continues with the parent;
	 * the root style returns null.
	 */
	public final Background getBackground()
	{
		try
		{
			Background background;
			if ( ( background = ( Background ) getProperty( PROPERTY_BG_BORDER ) ) != null )
			{
				return background;
			}
		} catch ( ClassCastException e )
		{
			//ignore: will return parent
		}
		if ( parent == null )
		{
			return null;
		} else
		{
			return ( ( Style ) parent ).getBackground();
		}
	}

	public final int getAscent()
	{
		// The cached value is used when set; otherwise the shared metrics array is measured once.
		if ( ascent == -1 )
		{
			if ( fontMetrics == null )
			{
				fontMetrics = measureFontMetrics();
			}
			// The array order is {baseline, ascent, descent}, so ascent is element 1.
			ascent = fontMetrics[1];
		}
		return ascent;
	}

	public final int getBaseline()
	{
		if ( baseline == -1 )
		{
			if ( fontMetrics == null )
			{
				fontMetrics = measureFontMetrics();
			}
			baseline = fontMetrics[0];
		}
		return baseline;
	}

	public final int getDescent()
	{
		if ( descent == -1 )
		{
			if ( fontMetrics == null )
			{
				fontMetrics = measureFontMetrics();
			}
			descent = fontMetrics[2];
		}
		return descent;
	}

	/**
	 * Averages ascent and descent with integer division; for example, ascent 16 and descent 8 give
	 * 12.
	 */
	public final int getLineHeight()
	{
		return ( ( getAscent() + getDescent() ) / 2 );
	}

	public final Font getFont()
	{
		try
		{
			Font font;
			if ( ( font = ( Font ) getProperty( PROPERTY_FONT ) ) != null )
			{
				return font;
			}
		} catch ( ClassCastException e )
		{
			//ignore: will return the parent font
		}
		if ( parent == null )
		{
			return null;
		} else
		{
			return ( ( Style ) parent ).getFont();
		}
	}

	public final byte getHorizontalAlign()
	{
		return getAlignment( true );
	}

	public final byte getImageHorizontalAlign()
	{
		return getAlignment( false );
	}

	/**
	 * Values 0 and 2 are swapped when the orientation is not normal, and any other value, such as
	 * 1, is returned unchanged.
	 */
	private byte getAlignment( boolean isText )
	{
		byte property = getByteProperty( isText ? PROPERTY_TEXT_HORIZONTAL_ALIGN : PROPERTY_IMAGE_HORIZONTAL_ALIGN );
		// swap alignments 0 and 2 when the orientation is not the normal one
		if ( !Orientation.isNormal() )
		{
			if ( property == 0 )
			{
				return 2;
			} else if ( property == 2 )
			{
				return 0;
			}
		}
		return property;
	}

	public static Font createFont( int style, int size )
	{
		Font font = Font.getFont( Font.FACE_SYSTEM, style, size );
		return font;
	}

	/**
	 * The translated "fontChecker" string must contain two '-' separators, which measureCharacter
	 * uses to split it into three groups of characters.
	 */
	private int[] measureFontMetrics()
	{
		String fontChecker = StringResources.getInstance().translate( "fontChecker" );
		return measureCharacter( fontChecker, getFont() );
	}

	/**
	 * Creates an image which contains the specified string printed with
	 * the specified font. Then, from the pixels color data, tries to measure
	 * the positions of the baseline, ascent and descent.
	 *
	 * @return number[] = { baseline, ascent, descent }
	 */
	private static int[] measureCharacter( String s, Font f )
	{
		// Returns {baseline, ascent, descent}; the image is only as wide as the string's first
		// character.
		int[] ret = new int[3];
		// number[] = { baseline, ascent, descent }

		int w = f.charWidth( s.charAt( 0 ) );
		// The image is a third of the canvas height tall, and glyphs are drawn with their top at y
		// = 20, so they must fit below that row.
		int h = AppContext.getCanvas().getHeight() / 3;
		Image charImage = Image.createImage( w, h );
		Graphics g = charImage.getGraphics();
		g.setFont( f );

		// Splits at the first two '-' characters into the top group, the bottom group and the x
		// group; if a '-' is missing, substring throws StringIndexOutOfBoundsException.
		String topChars = s.substring( 0, s.indexOf( '-' ) );
		s = s.substring( s.indexOf( '-' ) + 1 );
		String bottomChars = s.substring( 0, s.indexOf( '-' ) );
		String xChar = s.substring( s.indexOf( '-' ) + 1 );

		int height1, height2, top1 = -1, bottom1 = -1, top2 = -1, bottom2 = -1;

		// measure top and bottom of the top and bottom characters
		g.setColor( 0x000000 );
		// Fills the image black, then draws every character of the first two groups over one
		// another at (0, 20), so the ink covers their combined extent.
		g.fillRect( 0, 0, w, h );
		g.setColor( 0xffffffff );
		for ( int i = 0; i < topChars.length(); i++ )
		{
			g.drawString( "" + topChars.charAt( i ), 0, 20, Graphics.TOP | Graphics.LEFT );
		}
		for ( int i = 0; i < bottomChars.length(); i++ )
		{
			g.drawString( "" + bottomChars.charAt( i ), 0, 20, Graphics.TOP | Graphics.LEFT );
		}
		int[] rgbData = new int[ h * w ];
		charImage.getRGB( rgbData, 0, w, 0, 0, w, h );
		// Scans rows from the top for the first row with any pixel that is not opaque black
		// (0xff000000); its row number becomes top1.
		for ( int i = 0; i < h * w; i += w )
		{
			boolean pixelFound = false;
			for ( int j = 0; j < w; j++ )
			{
				if ( rgbData[i + j] != 0xff000000 )
				{
					pixelFound = true;
					break;
				}
			}
			if ( pixelFound )
			{
				top1 = i / w;
				break;
			}
		}
		// Starting at top1, the first row that is entirely black gives bottom1, the row just below
		// the ink.
		for ( int i = top1 * w; i < h * w; i += w )
		{
			boolean allColor = true;
			for ( int j = 0; j < w; j++ )
			{
				if ( rgbData[i + j] != 0xff000000 )
				{
					allColor = false;
					break;
				}
			}
			if ( allColor )
			{
				bottom1 = i / w;
				break;
			}
		}

		// measure top and bottom of the x character
		g.setColor( 0x000000 );
		// Repeats the fill and both scans for the x group alone, giving top2 and bottom2.
		g.fillRect( 0, 0, w, h );
		g.setColor( 0xffffffff );
		for ( int i = 0; i < xChar.length(); i++ )
		{
			g.drawString( xChar.charAt( i ) + "", 0, 20, Graphics.TOP | Graphics.LEFT );
		}
		rgbData = new int[ h * w ];
		charImage.getRGB( rgbData, 0, w, 0, 0, w, h );

		for ( int i = 0; i < h * w; i += w )
		{
			boolean pixelFound = false;
			for ( int j = 0; j < w; j++ )
			{
				if ( rgbData[i + j] != 0xff000000 )
				{
					pixelFound = true;
					break;
				}
			}
			if ( pixelFound )
			{
				top2 = i / w;
				break;
			}
		}
		for ( int i = top2 * w; i < h * w; i += w )
		{
			boolean allColor = true;
			for ( int j = 0; j < w; j++ )
			{
				if ( rgbData[i + j] != 0xff000000 )
				{
					allColor = false;
					break;
				}
			}
			if ( allColor )
			{
				bottom2 = i / w;
				break;
			}
		}

		// The two swaps ensure top1 ≤ top2 and bottom1 ≥ bottom2, so rows 1 form the outer span
		// and rows 2 the inner span.
		if ( top1 > top2 )
		{
			int aux = top2;
			top2 = top1;
			top1 = aux;
		}

		if ( bottom1 < bottom2 )
		{
			int aux = bottom1;
			bottom1 = bottom2;
			bottom2 = aux;
		}

		// The smaller overhang is widened to match the larger. For example, top1 5, top2 9,
		// bottom2 17 and bottom1 19 give height1 4 and height2 2, so bottom1 becomes 21.
		height1 = top2 - top1;
		height2 = bottom1 - bottom2;
		if ( height1 > height2 )
		{
			bottom1 = bottom2 + height1;
		} else if ( height2 > height1 )
		{
			top1 = top2 - height2;
		}

		// Continuing that example gives baseline 20−5 = 15, ascent 21−5 = 16 and descent 17−9 = 8.
		ret[0] = 20 - top1;
		ret[1] = bottom1 - top1;
		ret[2] = bottom2 - top2;

		return ret;
	}
}
