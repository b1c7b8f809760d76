/*
 * Draws a seven-segment level bar, horizontal or vertical according to AppContext's layout at
 * construction time, from the pair of doubles passed to setValues. The second value divided by the
 * first, times seven, gives the number of lit segments. It is stored inverted as the count of
 * unlit segments. paintSegments fills segments from the seventh downward until it reaches that
 * count, drawing the lowest lit segment only in part.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelBarItem extends FormItem {
   /**
    * -1 marks a value as unset; getValues returns both values exactly as they were given.
    */
   private double rawMin = -1.0D;
   private double rawMax = -1.0D;
   /**
    * The default of 7 means no segment is lit until setValues runs.
    */
   private double segmentLevel = 7.0D;
   private boolean vertical;

   public LevelBarItem(int id, String style, String layout) {
      super(id, style, layout, false);
      this.vertical = AppContext.isVerticalLayout();
   }

   public final boolean isEditable() {
      return false;
   }

   public final Object getValues() {
      return new double[]{this.rawMin, this.rawMax};
   }

   public final int getPreferredHeight() {
      return preferredHeight;
   }

   public final int getPreferredWidth() {
      return preferredWidth;
   }

   public final String getHelpText() {
      return null;
   }

   public final int getIndex(int x, int y) {
      return 0;
   }

   public final void paintSegments(int x, int y, int width, int height, Graphics g) {
      int segmentSize;
      int offset;
      if (!this.vertical) {
         // Each segment gets an equal share of the height minus 8 pixels, and the leftover pixels
         // are split as the offset. For example, height 80 gives size 10 and offset (80-70-6)/2 =
         // 2.
         segmentSize = (height - 8) / 7;
         offset = (height - segmentSize * 7 - 6) / 2;
         int segment = 7;

         while(true) {
            // For example, a level of 3.5 draws segments 7, 6, 5 and 4, then stops at 3.
            if ((double)segment <= this.segmentLevel) {
               return;
            }

            // the lowest lit segment is drawn only partially
            int cut = 0;
            // With level 3.5 and size 10, segment 4 gets cut = 10 - (int)(10*0.5) = 5, so its
            // first 5 pixels are skipped and half the segment is filled.
            if ((double)(segment - 1) <= this.segmentLevel) {
               cut = segmentSize - (int)((double)segmentSize * ((double)segment - this.segmentLevel));
            }

            try {
               // Each segment takes its own colour from Orientation.colors. An index outside the
               // table skips that segment instead of failing the paint.
               g.setColor(Orientation.colors[segment - 1]);
               g.fillRoundRect(x + 1 + 1 + 1, y + 1 + offset + 1 * (segment - 1) + (segment - 1) * segmentSize + cut + 1, width - 1 - 2 - 2, segmentSize - cut - 2, 4, 4);
            } catch (ArrayIndexOutOfBoundsException ignored) {
            }

            --segment;
         }
      } else {
         // The same arithmetic runs along the width, and the partial cut trims the left side of
         // the segment.
         segmentSize = (width - 8) / 7;
         offset = (width - segmentSize * 7 - 6) / 2;
         int segment = 7;

         while(true) {
            if ((double)segment <= this.segmentLevel) {
               return;
            }

            // the lowest lit segment is drawn only partially
            int cut = 0;
            if ((double)(segment - 1) <= this.segmentLevel) {
               cut = segmentSize - (int)((double)segmentSize * ((double)segment - this.segmentLevel));
            }

            try {
               g.setColor(Orientation.colors[segment - 1]);
               g.fillRoundRect(x + 1 + offset + 1 * (segment - 1) + (segment - 1) * segmentSize + cut + 1, y + 1 + 1 + 1, segmentSize - cut - 2, height - 1 - 2 - 2, 4, 4);
            } catch (ArrayIndexOutOfBoundsException ignored) {
            }

            --segment;
         }
      }
   }

   public final void setValues(Object values) {
      this.rawMin = ((double[])values)[0];
      this.rawMax = ((double[])values)[1];
      // A ratio is computed only when both values are set and the first is non-zero; otherwise
      // nothing is lit. For example, 4 and 2 give 0.5*7 = 3.5 lit segments, stored as 3.5 unlit.
      if (this.rawMin != -1.0D && this.rawMax != -1.0D && this.rawMin != 0.0D) {
         this.segmentLevel = (double)(this.rawMax / this.rawMin) * 7.0D;
         if (this.segmentLevel < 0.0D) {
            this.segmentLevel = 0.0D;
         }
      } else {
         this.segmentLevel = 0.0D;
      }

      // stored as the number of unlit segments
      this.segmentLevel = 7.0D - this.segmentLevel;
   }

   public final void setText(String text) {
   }
}
