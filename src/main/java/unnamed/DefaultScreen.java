/*
 * Subclass of AppConstants that adds only an empty no-argument constructor.
 */
package unnamed;

public final class DefaultScreen extends AppConstants
{

    /**
     * Constructor
     */
    public DefaultScreen()
    {
    }

}
