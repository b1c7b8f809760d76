package unnamed;

public final class Bearing
{

    public boolean flag;
    public int value;

    public Bearing()
    {
        flag = false;
        value = -1;
    }

    /**
     * With a null source the fields keep Java defaults (false, 0), not the -1 the other
     * constructor sets.
     */
    public Bearing(Bearing other)
    {
        if (other != null)
        {
            value = other.value;
            flag = other.flag;
        }
    }

    public final String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append(" ").append(this.value).append(", ").append(flag);
        return result.toString();
    }
}
