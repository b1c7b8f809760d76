/*
 * Plain state record whose Paintable methods do nothing. reset assigns the next id from the static
 * counter and clears most fields. copyFrom transfers values between states.
 */
package unnamed;

public final class SessionState implements Paintable
{

    /**
     * Next id handed out by reset()
     */
    public static long nextId = 0;

    public long stateId = 0;

    public boolean active;

    public boolean visible;

    public byte kind;

    public long startTime;

    public int mode = 0;

    public int level;

    public byte[] data;

    public LazyImage icon;

    public int width;

    public int height;

    public float scale;

    public int count;

    public int offset;

    public int padding;

    public int margin;

    public int priority;

    public Location outbox;

    public Location inbox;

    public Location cache;

    public String label;
    
    public int lifetime;
    
    public boolean paused = false;

    /**
     * Default Constructor
     */
    public SessionState()
    {
    	// reset already creates both Location objects; these lines replace them with fresh ones.
    	reset();
        outbox = new Location();
        inbox = new Location();
    }

    /**
     * Copies all fields except cache and label
     */
    public final boolean copyFrom(SessionState state)
    {
        // The id is copied too, so after a copy both states carry the same stateId.
        this.stateId = state.stateId;
        this.active = state.active;
        this.visible = state.visible;
        this.kind = state.kind;
        this.startTime = state.startTime;
        this.level = state.level;
        // The array and object fields are assigned by reference, so data, icon, outbox and inbox
        // end up shared between the two states.
        this.data = state.data;
        this.icon = state.icon;
        this.width = state.width;
        this.height = state.height;
        this.scale = state.scale;
        this.count = state.count;
        this.offset = state.offset;
        this.padding = state.padding;
        this.margin = state.margin;
        this.priority = state.priority;
        this.outbox = state.outbox;
        this.inbox = state.inbox;
        this.lifetime = state.lifetime;
        this.mode = state.mode;
        this.paused = state.paused;

        // Returns true on every call.
        return true;
    }

    /**
     * Gives the state a new id and resets its fields
     */
    public final void reset()
    {
        // reset leaves width, scale, count, offset, padding, margin and label untouched; lifetime
        // is set back to 100.
        this.stateId = nextId++;
        this.active = false;
        this.visible = false;
        this.priority = 0;
        this.cache = null;
        this.data = null;
        this.kind = 0;
        this.icon = null;
        this.startTime = 0;
        this.level = 0;
        this.outbox = new Location();
        this.inbox = new Location();
        this.height = 0;
        this.mode = 0;

        this.lifetime = 100;
        this.paused = false;
    }
    
    public final byte getKind() {
        // Returns the fixed kind 10, whatever the kind field holds.
        return 10;
    }
    
     public final void setBytes(byte[] bb)
     {
     }
     
    public final void paintItem(ScreenController sc, int x, int y, int width, int height)
     {
        
     }
    
    public final byte[] getBytes2()
    {
        return null;
    }
    
    public final String getLabel() {
        return null;
    }    
}
