/*
 * Draws a map scale bar. A scale is taken from a fixed distance table by index, or from the route
 * view's pixelScale, and becomes a rounded metric or imperial distance for about a fifth of the
 * screen width. That distance is shown as a label over a segmented black bar near the bottom-left
 * corner. The tables and the bar length scalePixels are static and shared by all instances;
 * formatDistance sets scalePixels, which paintContent and drawLabel then use, so it must run
 * first.
 */
package unnamed;

public final class ScaleBarItem extends GridCell {
   /**
    * Index into distanceTable and scaleTable; -1 when the distance passed in is not in the table.
    */
   public int index = 0;
   public int barWidth;
   public static int scalePixels;
   private static int[] distanceTable = null;
   private int barOffset;
   public static int[] scaleTable;
   /**
    * Sentinel: thresholdIndex is only replaced while it still equals this value, so once set it
    * keeps the first index found.
    */
   private static int defaultThreshold = 15;
   public static int thresholdIndex;

   public ScaleBarItem(int itemId, int distance, int barOffset) {
      super(itemId, 0, false);
      initDistanceTable();
      this.index = indexOfDistance(distance);
      this.barOffset = barOffset;
      // Example: font height 12 gives 16 * 12 / 10 = 19.
      this.barWidth = 16 * this.style.getFontHeight() / 10;
      buildScaleTable();
      headerHeight = 6;
   }

   private static void initDistanceTable() {
      if (!AppConfig.isBeta()) {
         // 15 distances; the beta build adds a 16th.
         distanceTable = UnitFormatter.splitToInts("2500#5000#10000#25000#50000#100000#250000#500000#1000000#2500000#5000000#10000000#25000000#50000000#100000000", '#');
         return;
      }
      distanceTable = UnitFormatter.splitToInts("2500#5000#10000#25000#50000#100000#250000#500000#1000000#2500000#5000000#10000000#25000000#50000000#100000000#500000000", '#');
   }

   private static void buildScaleTable() {
      scaleTable = new int[getDistanceTable().length];

      for(int i = 0; i < scaleTable.length; ++i) {
         // Example: 10000 gives 16949; entries at or above MapView.zoomThreshold are then
         // multiplied by 8.982708287 as well.
         scaleTable[i] = (int)((double)getDistanceTable()[i] * 1.694914D);
         // scales from the zoom threshold on get an extra factor
         if (getDistanceTable()[i] >= MapView.zoomThreshold) {
            if (thresholdIndex == defaultThreshold) {
               thresholdIndex = i;
            }

            scaleTable[i] = (int)((double)scaleTable[i] * 8.982708287D);
         }
      }

   }

   /**
    * The label is centered above y; the bar is scalePixels wide and 3 pixels high.
    */
   private void drawLabel(Painter painter, int centerX, int y, String label) {
      painter.setColor(-16777216);
      UnitFormatter.drawText(painter, label, centerX, y - this.style.getFontHeight(), 17, this.style);
      int quarter = scalePixels / 4;
      painter.setColor(-16777216);
      painter.fillRect(centerX - quarter * 2, y, scalePixels, 3);
      painter.setColor(16777215);

      // white gaps split the black bar into segments
      for(long segmentX = (long)(centerX - quarter * 2 + 1); segmentX < (long)(centerX + quarter * 2); segmentX += (long)(quarter * 2)) {
         painter.fillRect((int)segmentX, y + 1, quarter - 1, 1);
      }

   }

   /**
    * Metric example: scale 16949 and width 240 give factor 1.6949 and segment 48; 81 rounds to 80
    * m and scalePixels becomes 47. Large scales are divided back by the extra factor first.
    * Imperial distances under 4500 ft round in feet, larger ones to whole miles; scalePixels is
    * set before the distance is turned into miles.
    */
   private static String formatDistance(int scale, int screenWidth, boolean largeScale) {
      float factor = (float)scale / 10000.0F;
      if (largeScale) {
         factor = (float)((double)factor / 8.982708287D);
      }

      int useLargeUnit = 0;
      int segment = screenWidth / 5;
      int unitSystem;
      int distance;
      if ((unitSystem = MainScreenManager.getInstance().game.settings.unitSystem) == 0) {
         scalePixels = (int)((float)(distance = roundDistance((int)((float)segment * factor))) / factor);
         if (distance >= 1000) {
            useLargeUnit = 1;
            distance /= 1000;
         } else {
            useLargeUnit = 0;
         }
      } else {
         int feet;
         if ((feet = (int)((long)(factor * 32808.0F) * (long)segment / 10000L)) < 4500) {
            distance = roundDistance(feet);
         } else {
            useLargeUnit = 1;
            distance = roundDistance((feet + 2640) / 5280) * 5280;
         }

         float feetToMeters = 0.3048037F;
         scalePixels = (int)(feetToMeters * (float)distance / factor);
         if (useLargeUnit != 0) {
            distance = roundDistance(distance / 5280);
         }
      }

      String unitLabel;
      if (useLargeUnit == 0) {
         if (unitSystem == 0) {
            unitLabel = Localizer.getInstance().getString("ScaleM");
         } else {
            unitLabel = Localizer.getInstance().getString("FeetMap");
         }
      } else if (unitSystem == 0) {
         unitLabel = Localizer.getInstance().getString("ScaleKM");
      } else {
         unitLabel = Localizer.getInstance().getString("MilesMap");
      }

      return (new StringBuffer()).append(distance).append(" ").append(unitLabel).toString();
   }

   public final boolean isInteractive() {
      return false;
   }

   public final Object getValue() {
      return null;
   }

   public final void setValue(Object value) {
      index = indexOfDistance(((Integer)value).intValue());
   }

   public final int getY() {
      return 0;
   }

   public final int getX() {
      return 0;
   }

   public final String getText() {
      return null;
   }

   public final void setText(String text) {
   }

   public final int handleInput(int eventType, int eventData) {
      return 0;
   }

   public final void paintContent(int x, int y, int width, int height, Painter painter) {
      int screenWidth = MainScreenManager.getScreenWidth();
      int screenHeight = MainScreenManager.getScreenHeight();
      painter.setClip(0, 0, screenWidth, screenHeight);
      MapView mapView;
      int scale;
      if ((mapView = MainScreenManager.getInstance().game.routeManager).routeMode == 0) {
         scale = scaleTable[index];
      } else {
         // Outside route mode 0 the scale comes from pixelScale * 10000, rounded to the nearest
         // integer.
         scale = (int)((double)(mapView.pixelScale * 10000.0F) + 0.5D);
      }

      String label = formatDistance(scale, screenWidth, index >= thresholdIndex);
      int labelWidth = Painter.measureString(this.style.getFont(), label);
      int shift = 0;
      // A label wider than the bar shifts the bar right by half the excess, so the centered label
      // starts at about x 8.
      if (labelWidth > scalePixels) {
         shift = (labelWidth - scalePixels) / 2;
      }

      this.drawLabel(painter, 8 + shift + scalePixels / 2, screenHeight - this.barOffset - this.barWidth / 2, label);
   }

   /**
    * Rounds half up at each digit in turn, up to the leading one: 1449 becomes 1450, then 1500,
    * then 2000. Values under 10 are unchanged.
    */
   private static int roundDistance(int value) {
      int digits = String.valueOf(value).length() - 1;
      int power = 1;

      for(int i = 0; i < digits; ++i) {
         power *= 10;
         value = (value + 5 * (power / 10)) / power * power;
      }

      return value;
   }

   private static int indexOfDistance(int distance) {
      for(int i = 0; i < getDistanceTable().length; ++i) {
         if (distance == getDistanceTable()[i]) {
            return i;
         }
      }

      return -1;
   }

   public static int[] getDistanceTable() {
      if (distanceTable == null) {
         initDistanceTable();
      }

      return distanceTable;
   }

   static {
      scalePixels = 0;
      scaleTable = null;
      // Starts equal to defaultThreshold so the first buildScaleTable can set it.
      thresholdIndex = 15;
   }
}
