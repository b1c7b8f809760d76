/*
 * Pairs a Location with a slot number and carries an alert time and state. It takes part in
 * Paintable code but draws nothing and reports kind 25.
 */
package unnamed;

/**
 * Keyed by cell and slot only; alertTime and alertState do not affect equality. The Paintable methods do
 * nothing.
 */
public final class CellKey implements Paintable{
    public Location cell;
    public int slot;
    public long alertTime;
    public byte alertState = (byte)0;
   
    public CellKey(Location cell, int slot) {
        this.cell = cell;
        this.slot = slot;
        // No alert time is set yet, so it starts at -1.
        this.alertTime  = -1;
    }
    
    public final boolean equals(Object obj){
        // Casting a non-CellKey throws, and so does dereferencing a null argument or a null cell.
        // Every such case is caught and returns false.
        try{
            CellKey cellKey = (CellKey)obj;
            return
                cell.equals(cellKey.cell) && slot==cellKey.slot;
        }catch(Exception e){
            return false;
        }
    }

    public final void setBytes(byte[] images){
    }

    public final byte[] getBytes2(){
        return null;
    }

    public final void paintItem(ScreenController gc, int x, int y, int width, int height){
    }

    public final String getLabel(){
        return "";
    }

    public final byte getKind(){
        return 25;
    }
}
