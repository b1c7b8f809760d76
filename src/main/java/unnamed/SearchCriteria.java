/*
 * Holds a named set of entries, each a pair of strings plus an int flag kept in three parallel
 * arrays of fixed size, and a type string that getTypeCode maps to a number. toString writes all
 * of it with '^' separators.
 */
package unnamed;

public final class SearchCriteria
{
	public String name;
	public Integer id;
    public String type;
    private String[] firstValues;
    private String[] secondValues;
    private int[] flags;

    public SearchCriteria(String m, int size)
    {
        this.name = m;
        // The default type maps to code 3.
        this.type = "Address";
        this.firstValues = new String[size];
        this.secondValues = new String[size];
        this.flags = new int[size];
    }

    /**
     * No bounds check: i must lie between 0 and size() - 1, and slots never set stay null and 0.
     */
    public final void setEntry(String key, String value, int mode, int i)
    {
        this.firstValues[i] = key;
        this.secondValues[i] = value;
        this.flags[i] = mode;
    }
    /**
     * An index at or past the end gives null here, and -1 from getFlag; a negative index throws.
     */
    public final String getFirstValue(int i)
    {
    	if(i>=this.firstValues.length)return null;
        return this.firstValues[i];
    }
    public final String getSecondValue(int i)
    {
    	if(i>=this.secondValues.length)return null;
        return secondValues[i];
    }
    public final int getFlag(int i)
    {
    	if(i>=this.firstValues.length)return -1;
        return this.flags[i];
    }
    public final int size()
    {
        return this.firstValues.length;
    }

    /**
     * A name "A" with one entry ("k", "v", 3) gives "A^1^k^v^3^"; null strings are written as
     * "null".
     */
    public final String toString()
    {
        StringBuffer strBuf = new StringBuffer();

        strBuf.append(this.name).append('^');
        strBuf.append(firstValues.length).append('^');

        for(int i = 0; i < this.firstValues.length; i++)
        {
            strBuf.append(this.firstValues[i]).append('^');
            strBuf.append(this.secondValues[i]).append('^');
            strBuf.append(this.flags[i]).append('^');
        }

        return strBuf.toString();
    }
    /**
     * "Circle" gives 2, "Address" 3, "By name" 10 and "By phone" 11; any other type gives 0, and a
     * null type throws.
     */
    public final int getTypeCode()
    {
        int searchType = 0;
        
        if(this.type.equals("Circle"))
        {
            searchType = 2;
        }
        else if(this.type.equals("Address"))
        {
            searchType = 3;
        }
        else if(this.type.equals("By name"))
        {
            searchType = 10;
        }
        else if(this.type.equals("By phone"))
        {
            searchType = 11;
        }
        return searchType;
    }
    
    
}
