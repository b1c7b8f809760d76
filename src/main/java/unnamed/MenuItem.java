/*
 * Menu entry with a label, hint, owner point and a checked flag that toggle flips; apply and
 * fromBytes do nothing, and toBytes returns null.
 */
package unnamed;

public final class MenuItem extends  AbstractTransfer {
	public MapPoint owner;
	public String label;
	public String hint;
	public boolean checked;
	
	public MenuItem(MapPoint owner, String label, int index, String hint) {
		this.owner = owner;
		this.label = label;
		this.index = index;
		this.hint = hint;
		this.checked = false;
	}
	
	public void apply( AppHost screen, int commandId, int labelId, String labelFormat, String dataFormat) {}	
	
	public void fromBytes (byte[] bytes) {		
	};
	
	public byte[] toBytes() {
		return null;
	};
	
	
        public String getName2()
	{
		return label;
	}
	
	public void toggle() { this.checked = !checked; }
  
}
