package unnamed;

import java.util.Vector;

public final class ListCache {
    public Vector items;
	public LabelValue selection = new LabelValue();	

    public ListCache(int type) 
	{
	    this.items = GpsRouteHelper.collectCandidates(type);
               
    }

	 /**
	  * Linear search that returns the first item with this name, or null. Every item's name must
	  * be non-null.
	  */
	 public final TreeNode findItem(String name) 
	{
        for (int index = 0; index < this.items.size(); index++) 
		{
            TreeNode item;
            if ((item = (TreeNode) this.items.elementAt(index)).name.equals(name)) 
			{
                return item;
            }
        }
        return null;
    }
}
