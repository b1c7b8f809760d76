/*
 * A Storable screen that exposes a label and accepts items from a FormScreen.
 */
package unnamed;

public abstract interface ListingScreen
  extends Storable
{
  public abstract String getLabel();
  
  public abstract void addItem(FormScreen paramFormScreen, int paramInt1, int paramInt2, String paramString1, String paramString2);
}
