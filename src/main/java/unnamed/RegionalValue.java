/*
 * ListScroller that carries a primary and a secondary string, both "0" until setPair replaces the
 * two together.
 */
package unnamed;

public final class RegionalValue extends ListScroller
{
	public String secondary;
	
	public String primary;
	
	public int kind;
	
	public RegionalValue(int kind)
	{
		super(kind);
		secondary = "0";
		primary = "0";
	}
	
	public final void setPair(String primary, String secondary)
	{
		this.primary = primary;
		this.secondary = secondary;
	}
}
