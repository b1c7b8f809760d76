/*
 * Draws a seven-segment gauge in gradient colors from a minimum and maximum pair set through
 * setValue. Segments are drawn from 7 downward while above level, the last one partly. They stack
 * along y when verticalLayout is false, otherwise along x as chosen by mode3.
 */
package unnamed;

public final class SignalStrengthItem extends GridCell {
   private double minValue;
   private double maxValue;
   private double level;
   private boolean verticalLayout;
   private int mode3;

   public SignalStrengthItem(int itemId, int linkUri, int iconNo, int mode) {
      super(itemId, linkUri, iconNo, false);
      this.minValue = -1.0D;
      this.maxValue = -1.0D;
      // 7 leaves every segment empty until setValue runs.
      this.level = 7.0D;
      this.verticalLayout = false;
      this.mode3 = 0;
      // Taken from MainScreenManager.isAhead at construction; the mode argument then selects the
      // x-axis drawing in paintContent.
      this.verticalLayout = MainScreenManager.isAhead();
      this.mode3 = mode;
   }

   public final boolean isInteractive() {
      return false;
   }

   public final Object getValue() {
      // Returns a new array holding the minimum and maximum.
      return new double[]{this.minValue, this.maxValue};
   }

   /**
    * level becomes 7 * max / min, kept between 0 and 7, then inverted. If either bound is -1, all seven
    * segments stay empty. Example: min 10 and max 5 give 3.5, so segments 7 to 4 draw, with
    * segment 4 at half size. A max above the min makes level 0 and fills all seven.
    */
   public final void setValue(Object value) {
      this.minValue = ((double[])((double[])value))[0];
      this.maxValue = ((double[])((double[])value))[1];
      if (this.minValue != -1.0D && this.maxValue != -1.0D) {
         this.level = this.maxValue / this.minValue * 7.0D;
         if (this.level < 0.0D) {
            this.level = 0.0D;
         }
         if (this.level > 7.0D) {
            this.level = 7.0D;
         }
      } else {
         this.level = 0.0D;
      }

      // level counts the segments that stay empty
      this.level = 7.0D - this.level;
   }

   public final int getY() {
      return this.height;
   }

   public final int getX() {
      return this.width;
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
      int leftPadding = this.style.getInt((byte)3);
      int barLength = width - this.style.getInt((byte)5) - leftPadding;
      // Segment size and margin come from the extent along the stacking axis. Example: extent 78
      // gives size (78 - 8) / 7 = 10 and margin (78 - 70 - 6) / 2 = 1.
      int segmentSize = ((this.verticalLayout ? barLength : height) - 8) / 7;
      int margin = ((this.verticalLayout ? barLength : height) - 7 * segmentSize - 6) / 2;
      if (!this.verticalLayout) {
         // Segment 7 lands lowest. With level 3.5, segment 4 is partial: shrink is 10 - (int)(10 *
         // 0.5) = 5, cut from its top.
         for(int segment = 7; segment > this.level; --segment) {
            int shrink = 0;
            if (segment - 1 <= this.level) {
               shrink = segmentSize - (int)(segmentSize * (segment - this.level));
            }

            // A segment without a color entry in gradientColors is skipped by the catch below.
            try {
               painter.setColor(AppConstants.gradientColors[segment - 1]);
               painter.fillRoundRect(x + 1 + 1 + 1, y + 1 + margin + (segment - 1) * 1 + (segment - 1) * segmentSize + shrink + 1, barLength - 1 - 2 - 2, segmentSize - shrink - 2, 4, 4);
            } catch (ArrayIndexOutOfBoundsException e) {
            }
         }

         return;
      }

      // Mode 3 places each segment by its number, segment 7 at the right, with margin as spacing;
      // the partial segment loses width from its left.
      if (this.mode3 == 3) {
         for(int segment = 7; segment > this.level; --segment) {
            int shrink = 0;
            if (segment - 1 <= this.level) {
               shrink = segmentSize - (int)(segmentSize * (segment - this.level));
            }

            try {
               painter.setColor(AppConstants.gradientColors[segment - 1]);
               painter.fillRoundRect(x + 1 + 1 + (segment - 1) * margin + (segment - 1) * segmentSize + shrink + 1, y + 1 + margin + 1, segmentSize - shrink - 2, height - 1 - margin * 2 - 2, 4, 4);
            } catch (ArrayIndexOutOfBoundsException e) {
            }
         }

         return;
      }

      // Mode 4 packs drawn segments from the left, segment 7 first; the partial one loses width
      // only on its right. Other modes draw nothing in this layout.
      if (this.mode3 == 4) {
         int drawn = 0;
         for(int segment = 7; segment > this.level; --segment) {
            int shrink = 0;
            if (segment - 1 <= this.level) {
               shrink = segmentSize - (int)(segmentSize * (segment - this.level));
            }

            try {
               painter.setColor(AppConstants.gradientColors[segment - 1]);
               painter.fillRoundRect(x + 1 + 1 + drawn * margin + drawn * segmentSize + 1, y + 1 + margin + 1, segmentSize - shrink - 2, height - 1 - margin * 2 - 2, 4, 4);
               ++drawn;
            } catch (ArrayIndexOutOfBoundsException e) {
            }
         }
      }

   }
}
