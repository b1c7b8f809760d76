/*
 * Describes a resource by its address, kind, display name and a short name cut from the address,
 * together with mutable storage fields (payload, offset, count, position, timestamps). The public
 * constructors both delegate to one private constructor, and encodeName converts the prefixed
 * address to bytes through UnitFormatter.
 */
package unnamed;

/**
 * ResourceRef - holds the path of a resource together with its storage data.
 */

public final class ResourceRef {

    public int position;
    public int offset;
    public int count;
	
    public final byte kind;
	
    public final String shortName;
	
	
    public byte[] payload;

    public final String names;

    public long[] timestamps;
	
    public final String address;
	
    /**
	 * Creates a new instance of the resource entry.
	 * 
	 * @param s
	 *            The id of the resource
	 */
    public ResourceRef( String s ) {
        // Uses kind 0, so the short name is cut from s, and uses UnitSettings.defaultUnitSystem as
        // the name.
        this( s, (byte)0, UnitSettings.defaultUnitSystem, (byte)0 );
    }
	
    public ResourceRef( String pathz, String name, byte type ) {
        this( pathz, (byte)0, name, type );
    }
	
    private ResourceRef( String pathz, byte pad, String name, byte type ) {
        super();
        this.payload = null;
        this.offset = 0;
        this.count = 1;
        this.names = name;
        this.address = pathz;
        this.kind = type;
        if ( kind == 0 ) {
            // The short name is the four characters after the first '$': "ab$c123x" gives "c123".
            // Without a '$', start is 0 and the first four characters are taken. A shorter path
            // throws StringIndexOutOfBoundsException.
            int start = pathz.indexOf( "$" ) + 1;
            this.shortName = pathz.substring( start, start + 4 );
        } else {
            this.shortName = "";
        }
    }
	
    private static byte[] encode( String s ) {
        return UnitFormatter.toBytes( s );
    }
	
    /**
     * The extension is placed before the address; for example, "x/" with the address "a" encodes
     * "x/a".
     */
    public final byte[] encodeName( String extension ) {
        StringBuffer buffer = new StringBuffer( extension );
        buffer.append( address );
        return encode( buffer.toString() );
    }
}
