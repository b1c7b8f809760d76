package unnamed;

import java.util.Vector;

public final class NamedEntryList
{
  public Vector items;

  public NamedEntryList(boolean useFavorites)
  {
    items = EntryUtils.loadEntries(useFavorites);
  }

  /**
   * Finds a MenuItem by its label.
   * @param name - label to look for
   * @return the matching MenuItem or null
   */
  public final MenuItem findByName(String name)
  {
    MenuItem item;

    // This returns the first item whose label matches exactly, with a case-sensitive comparison.
    for (int i = 0; i < items.size(); i++)
      if (((MenuItem) (item = (MenuItem) items.elementAt(i))).label.equals(name))
        return item;
    return null;
  }
}
