/*
 * Builds a turn-by-turn info panel in a full or compact layout and lets callers update its items
 * by id. The full layout has number item 1, distance icon and text 4 and 3, time icon and text 6
 * and 5, and progress bar 7. The compact layout has number item 1, text item 2, and image-text
 * items 3 and 5. Each setter looks its item up and does nothing when it is missing, as with
 * setProgress in the compact layout.
 */
package unnamed;

public final class TurnByTurnItemsPanel extends BaseItemPanel
{
  public TurnByTurnItemsPanel(int id, boolean compactMode)
  {
    super(id, "default-style", "tbt-items-wide", true, true);
    if (compactMode)
      buildTinyItems();
    else
      buildFullItems();
  }

  private void buildFullItems()
  {
    // The number item draws from the numbers.png image using the character set O.
    addItem(new NumberItem(1, "tbtitem", "default-format",
      false, "", ImageCache.getInstance().getImage("app/numbers.png"), AppConfig.getBlockedCodes(), TurnByTurnItemsPanel.O));

    // Distance
    addItem(new AnimatedIcon(4, "notifications/distanceLeft_icon.png", "tbt-flag-wide"));
    addItem(new ListItem("tbt-dist-and-time", 3, "tbtitem-wide", ""));

    // Time
    addItem(new AnimatedIcon(6, "notifications/timeLeft_icon.png", "tbt-flag-wide"));
    addItem(new ListItem("tbt-dist-and-time", 5, "tbtitem-wide", ""));

    // Progress bar
    addItem(new LevelBarItem(7, "tbtitem", "progress-bar"));
  }

  private void buildTinyItems()
  {
    addItem(new NumberItem(1, "tbtitem-tiny", "default-format",
      false, "", ImageCache.getInstance().getImage("app/numbers.png"), AppConfig.getBlockedCodes(), TurnByTurnItemsPanel.O));

    addItem(new ListItem("default-format", 2, "tbtitem-tiny", ""));
    addItem(new ImageTextItem("default-format",3, "tbt-item-with-image-tiny", "", "", new String[]{ "notifications/distanceLeft_icon.png" }, false));
    addItem(new ImageTextItem("default-format",5, "tbt-item-with-image-tiny", "", "", new String[]{ "notifications/timeLeft_icon.png" }, false));
  }

  public void setDistanceText(String text)
  {
    PanelItem item  = getItem(1);

    if (item != null)
      item.setText(text);
  }

  public void setPrimaryText(String text)
  {
    PanelItem item  = getItem(2);

    if (item != null)
      item.setText(text);
  }

  public void setSecondaryText(String text)
  {
    PanelItem item  = getItem(3);

    if (item != null)
      item.setText(text);
  }

  public void setTimeText(String result)
  {
    PanelItem item  = getItem(5);

    if (item != null)
      item.setText(result);
  }

  public void setProgress(double values[])
  {
    PanelItem item  = getItem(7);

    if (item != null)
      item.setValues(values);
  }

  /**
   * Characters that the number items draw from the numbers image: digits 0–9 and '.'.
   */
  private static final String[] O = new String[]
    {
      "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "."
    };
}
