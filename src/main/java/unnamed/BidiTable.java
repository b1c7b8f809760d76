package unnamed;

/**
 * Maps each char to a one-byte class: ASCII by table lookup, everything else by Unicode block.
 */
public class BidiTable extends BidiEncoder
{
    public byte[] classTable;
    public static final byte[] initialClasses=
	{
	    18,18,18,18,18,18,18,18,                //0-7
	    18,16,15,16,15,15,18,18,                //8-15
	    18,18,18,18,18,18,18,18,                //16-23
	    18,18,18,18,15,15,15,16,                //24-31
	    17,18,18,10,10,10,18,18,                //32-39
	    18,18,18,10,12,10,12,9,                 //40-47
	    8,8,8,8,8,8,8,8,                        //48-55
	    8,8,12,18,18,18,18,18,                  //56-63
	    18,0,0,0,0,0,0,0,                       //64-71
	    0,0,0,0,0,0,0,0,                        //72-79
	    0,0,0,0,0,0,0,0,                        //80-87
	    0,0,0,18,18,18,18,16,                   //88-95
	    18,0,0,0,0,0,0,0,                       //96-103
	    0,0,0,0,0,0,0,0,                        //104-111
	    0,0,0,0,0,0,0,0,                        //112-119
	    0,0,0,18,18,18,18,18                    //120-127
	};


    /**
     * The name argument is not stored; every instance starts from a private copy of
     * initialClasses, so markChars never alters the shared array.
     */
    public BidiTable(final String name)
    {
        classTable = new byte[initialClasses.length];

        System.arraycopy(initialClasses, 0, classTable, 0, initialClasses.length);

        markChars((byte)6, "}");
        markChars((byte)2, "{");
        markChars((byte)7, "^");
        markChars((byte)5, "]");
        markChars((byte)1, "[");
        markChars((byte)13, "~");
        markChars((byte)14, "`");
        markChars((byte)15, "|");
        markChars((byte)16, "_");
    }



    /**
     * Each char of chars must be below classTable.length (128), or the store throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void markChars(final byte code, final String chars)
    {
        for (int i = 0; i < chars.length(); i++)
        {
            classTable[chars.charAt(i)] = code;
        }
    }


    public final void encode(final char[] in, final int inOffset, final byte[] out,
            final int outOffset, final int length)
    {
        try
        {
            for (int i = 0; i < length; i++)
            {
                char c;

                // characters beyond the table: Hebrew block, Arabic block, everything else
                if ((c = in[inOffset + i]) >= classTable.length)
                {
                    if (c >= 0x0590 && c <= 0x05ff)
                    {
                        out[outOffset + i] = 3;
                    }
                    else if (c >= 0x0600 && c <= 0x06ff)
                    {
                        out[outOffset + i] = 4;
                    }
                    else
                    {
                        out[outOffset + i] = 0;
                    }
                    continue;
                }

                out[outOffset + i] = classTable[in[inOffset + i]];
            }
        }
        catch (final java.lang.ArrayIndexOutOfBoundsException ex)
        {
        }
    }
}
