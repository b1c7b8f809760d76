/*
 * Shows an overlay that lets the user pick a map scale from the list returned by hideView, with
 * index as the chosen position. Up and down status codes move index and mark the item changed,
 * which isRefreshDue reports once. The left soft key or menu key applies the zoom for the chosen
 * entry and removes the overlay, and the right soft key removes it unchanged. showLabels picks a
 * full bar with icons, segments and scale text, or a compact block with only the scale text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bar for choosing the map scale.
 */
public class SettingItem extends ScaleBarOverlay implements MenuLabels, Sized {

   /**
    * The icons are shared by all instances, and loadIcons loads each one only while it is still
    * null.
    */
   private static Image smallIcon = null;

   private static Image bigIcon = null;
   private boolean changed = false;
   private boolean showLabels = true;
   /**
    * Total height of the bar.
    */
   private int barHeight;

   public SettingItem(int key,
                      int weight,
                      FormManager host) {
      this(key, weight, true, host);
   }

   public SettingItem(int key,
                      int weight,
                      boolean showLabels,
                      FormManager host) {

      // barHeight is the largest of margin and the two icon heights, plus 29. With labels, margin
      // is first set to the menu bar height. For example, a margin of 20 and a big icon 24 high
      // give 53.
      super(key, weight, showLabels);

      this.showLabels = showLabels;
      loadIcons();
      Image big = getBigIcon();
      Image small = getSmallIcon();

      // Set bar height to be enough for icons or menu bar.
      if (this.showLabels) {
         margin = FormManager.getMenuBarHeight();
      }
      barHeight = margin;
      if (big != null && big.getHeight() > barHeight) {
         barHeight = big.getHeight();
      }
      if (small != null && small.getHeight() > barHeight) {
         barHeight = small.getHeight();
      }

      barHeight += 29;
   }

   public final int refreshState() {
      return 0;
   }

   public final int getRefreshInterval() {
      return 0;
   }

   final public void paintContents(int width, int topMargin, int height,
                                   int bottomMargin,
                                   Graphics g) {
      if (showLabels) {
         paintFull(topMargin, height, bottomMargin, g);
      } else {
         paintCompact(topMargin, bottomMargin, g);
      }
   }

   /**
    * Paints compact view, with only sliding component displayed.
    */
   final public void paintCompact(int width, int topMargin, Graphics g) {

      int canvasHeight = MainScreenManager.
         getCanvas().getHeight();

      // The block sits margin plus 61 pixels above the canvas bottom, and its scale text is
      // formatted for the full canvas width.
      int y = canvasHeight - this.margin - 8 - 53;

      g.setColor(0xED1B23);
      g.fillRect(5, y, 50, 50);

      drawScaleBar(g, 8, y,
         formatScale(scaledValues[index], MainScreenManager.
         getCanvas().getWidth(),
            (index >= firstLargeIndex)));
   }

   /**
    * Paints full view, with labels.
    */
   final public void paintFull(int width, int topMargin, int height,
                               Graphics g) {
      int canvasWidth = MainScreenManager.
         getCanvas().getWidth();
      int canvasHeight = MainScreenManager.
         getCanvas().getHeight();

      g.setClip(0, 0, canvasWidth, canvasHeight);

      // hby is the bar's top edge, leaving margin plus 5 pixels below the bar.
      int hby = canvasHeight - this.margin - 5 - barHeight;

      int mode = 0;
      // bby is one segment's width, the canvas width less 30 split evenly over the scale entries,
      // and bheight spans all segments plus 2. For example, width 176 with 5 entries gives bby 29
      // and bheight 147.
      int bby = (canvasWidth - 30)
         / hideView().length;
      int bheight = bby * hideView().length
         + 2;

      g.setColor(StyleSheet.colorInfo);
      g.fillRect(8, hby,
         canvasWidth - 16, barHeight);
      g.setColor(StyleSheet.colorStatistic);
      g.drawRect(8, hby,
         canvasWidth - 16, barHeight);

      int iconsVPos = hby + barHeight - 8 - 14;
      if (getSmallIcon() != null) {
         g.drawImage(getSmallIcon(),
            15,
            iconsVPos, Graphics.BOTTOM | Graphics.LEFT);
      }

      if (getBigIcon() != null) {
         g.drawImage(getBigIcon(),
            canvasWidth - 8 - 7,
            iconsVPos, Graphics.BOTTOM | Graphics.RIGHT);
      }

      g.setColor(StyleSheet.colorShadow);
      g.fillRect(15,
         hby + barHeight - 8 - 7,
         bheight, 8);

      // hydposshift centres the segments in the track. Because bheight is bby times the count plus
      // 2, it works out to (2 - 1) / 2 = 0.
      int hydposshift = (bheight - bby * hideView().length
         - 1) / 2;
      int p = 0;

      // Segments are drawn right to left, so entry 0 sits at the right end. The chosen segment
      // gets an outline and the highlight colour.
      while (p < hideView().length) {
         if (index != p) {
            g.setColor(StyleSheet.colorIconTint);
         } else {
            g.setColor(StyleSheet.colorMapOverlay);
            g.drawRect(hydposshift + 15 +
                           (hideView().length - p - 1) *
               bby,
               hby + barHeight - 8 - 7,
               bby + 1, 7);
            g.setColor(StyleSheet.colorHighlight);
         }
         g.fillRect(hydposshift + 2 + 15 +
                        (hideView().length - p - 1) * bby,
            hby + barHeight - 8 - 7 + 2,
            bby - 2, 4);
         p++;
      }
      g.setColor(0xFF000000);
      drawScaleBar(g, hydposshift + bheight / 2, iconsVPos);

   }

   public void drawScaleBar(Graphics g, int hydposhift, int headY) {
      drawScaleBar(g, hydposhift, headY,
         formatScale(scaledValues[index], width,
            (index >= firstLargeIndex)));
   }

   public void loadIcons() {
      if (getSmallIcon() == null) {
         smallIcon = DrawUtil.loadImage("app/scaleSmall.png");
      }
      if (getBigIcon() == null) {
         bigIcon = DrawUtil.loadImage("app/scaleBig.png");
      }
   }

   final public Object getValue() {
      return null;
   }

   final public String getText() {
      return null;
   }

   final public void setValue(Object value) {
      // Not editable.
   }

   final public void setText(String str) {
      // Not editable.
   }

   public int measureExtra(int key, int status) {
      // Status 2 raises index and status 5 lowers it, each kept within the list bounds; both mark
      // a change even at a bound. Returns -1001 after the item removes itself from its parent
      // LayoutContainer, and 0 otherwise.
      switch (status) {
         case 2:
            if (index < hideView().length - 1) {
               index++;
            }
            changed = true;
            return 0;
         case 5:
            if (index > 0) {
               index--;
            }
            changed = true;
            return 0;
         default:
            if (key == MainScreen.softRightKeyCode) {
               ( (LayoutContainer) parent).removeChild(this);
               return -1001;
            } else
            if (key == MainScreen.softLeftKeyCode
               || key == MainScreen.menuKeyCode)
            {
               // The zoom value is the hideView entry at index itself, with 0 as the second
               // argument.
               MainScreenManager.getInstance().appState.screen.setZoom(
                  hideView()[index], 0);
               ( (LayoutContainer) parent).removeChild(this);
               return -1001;
            }
      }

      return 0;
   }

   public final boolean isRefreshDue() {
      // Reports a change once and then clears the flag, so each index move triggers one refresh.
      if (changed) {
         changed = false;
         return true;
      }
      return false;
   }

   public final String getPrimaryLabel() {
      return showLabels
         ? LocalizedStrings.getInstance().getString("BSelect")
         : null;
   }

   public final String getSecondaryLabel() {
      return showLabels
         ? LocalizedStrings.getInstance().getString("BClose")
         : null;
   }

   public final int getWidth2() {
      return 0;
   }

   public final int getHeight2() {
      return 0;
   }

   public final void onShow() {
   }

   public final void onHide() {
   }

   public Image getBigIcon() {
      return bigIcon;
   }

   public Image getSmallIcon() {
      return smallIcon;
   }
}
