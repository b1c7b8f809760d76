/*
 * Gives the labels a menu shows on the left and right softkeys.
 */
package unnamed;

public interface MenuLabels {

    public String getPrimaryLabel();

    public String getSecondaryLabel();
}
