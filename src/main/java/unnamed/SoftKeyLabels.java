/*
 * Declares soft-key select and close labels and a check for whether a key is enabled.
 */
package unnamed;

public interface SoftKeyLabels
{

    public String getSelectLabel();

    public String getCloseLabel();

    public boolean isKeyEnabled(int paramInt);

}
