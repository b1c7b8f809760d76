/*
 * Maps each char to a small class byte. A static table covers codes 0–129. Each instance copies
 * that table and then reassigns some punctuation. encodeInto applies the table to low codes, gives
 * fixed classes to the Hebrew and Arabic blocks, and gives 0 to everything else.
 */
package unnamed;

public class ByteTableEncoder extends CharsetEncoder
{
    // Class byte for each ASCII code; Hebrew and Arabic blocks are handled separately in encodeInto
    public static final byte[] initialClasses;
    public byte[] classes;
    
    
    public ByteTableEncoder( String name )
    {
        // Copying first keeps assignClass edits on this instance, so the shared initialClasses
        // stay untouched for later encoders.
        classes = new byte[initialClasses.length];
        System.arraycopy( initialClasses, 0, classes, 0, initialClasses.length );

        // These overrides run after the copy, so they replace the static values for these nine
        // characters.
        assignClass( (byte) 6, "}" );
        assignClass( (byte) 2, "{" );
        assignClass( (byte) 7, "^" );
        assignClass( (byte) 5, "]" );
        assignClass( (byte) 1, "[" );
        assignClass( (byte) 13, "~" );
        assignClass( (byte) 14, "`" );
        assignClass( (byte) 15, "|" );
        assignClass( (byte) 16, "_" );
    }
    
    /**
     * Each char of chars is used directly as an index, so it must be below classes.length (130).
     */
    public final void assignClass( byte target, String chars  )
    {
        for (int i = 0; i < chars.length(); i++)
        {
            classes[ chars.charAt( i ) ] = target;
        }
    }

    public final void encodeInto( char[] input, int inputPos, byte[] output, int outputPos, int length )
    {
        try
        {
            for( int i = 0; i < length; i++ )
            {
                char c;
                // For example, '5' (53) reads table entry 8, U+05D0 gets 3, U+0627 gets 4, and 'é'
                // (233) falls through to 0.
                if( (c = input[ inputPos + i ]) < classes.length )
                    output[ outputPos + i ] = classes[ input[ inputPos + i ] ];
                else if( c >= '\u0590' && c <= '\u05ff' )
                    output[ outputPos + i ] = (byte) 3;
                else if( c >= '\u0600' && c <= '\u06ff' )
                    output[ outputPos + i ] = (byte) 4;
                else
                    output[ outputPos + i ] = (byte) 0;
            }
        }
        catch( ArrayIndexOutOfBoundsException e )
        {
        }
    }

    
    /**
     * Runs at class load, before any constructor copies the table; it holds 130 entries.
     */
    static
    {
        initialClasses = new byte[] {
            18, 18, 18, 18, 18, 18, 18, 18, 18, 16, 
            15, 16, 15, 15, 18, 18, 18, 18, 18, 18, 
            18, 18, 18, 18, 18, 18, 18, 18, 15, 15, 
            15, 16, 17, 18, 18, 10, 10, 10, 18, 18, 
            18, 18, 18, 10, 12, 10, 12, 9, 8, 8, 
            8, 8, 8, 8, 8, 8, 8, 8, 12, 18, 
            18, 18, 18, 18, 18, 0, 0, 0, 0, 0, 
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
            0, 18, 18, 18, 18, 16, 18, 0, 0, 0, 
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
            0, 0, 0, 0, 0, 18, 18, 18, 18, 18
         };
    }

}
