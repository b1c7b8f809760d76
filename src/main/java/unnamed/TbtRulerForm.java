/*
 * Shows turn-by-turn figures: distance to the next turn with its icon, time to destination and
 * distance to destination. The constructor registers with appState as a listener and seeds each
 * figure from the controller's last values. onStep later rewrites only the figures that changed,
 * and onSwap or computeMaxChildHeight redraw the turn icon. The narrow layout nests the turn image
 * and distance in a sub-container while the wide layout adds them directly, so every lookup of ids
 * 4 and 5 checks wideLayout. redraw removes the listener registered here.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TbtRulerForm extends LayoutContainer implements Listener {
   private LayoutContainer nextTurnContainer;
   private RouteSegment turnImage;
   /**
    * turnIndex, timeIndex and distanceIndex hold the last values shown; any value below zero is
    * shown as empty text.
    */
   private int turnIndex = 0;
   private int timeIndex;
   private int distanceIndex;
   /**
    * Two-slot scratch buffer shared by all formatting calls; each call fills it and it is joined
    * at once, so its contents never outlive one update.
    */
   private String[] distanceTexts = new String[2];
   /**
    * Set when the turn image could not be applied; reported through isRefreshDue.
    */
   private boolean imageMissing = false;
   private boolean wideLayout = MainScreenManager.isWide();
   /**
    * Passed to every RichTextItem together with the mapNumbers image and the icon offsets.
    */
   private static final String[] unitSymbols = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "ft", "mi", "km", "m"};

   public TbtRulerForm(int id) {
      super(id, "tbtruler", "tbt-ruller", false);
      MapController controller;
      (controller = MainScreenManager.getInstance().appState).addListener(this);
      this.turnIndex = controller.lastStatus;
      String turnText = "";
      if(this.turnIndex > -1) {
         // The next-turn distance passes true as the final formatDistance flag and joins parts
         // with a space. The destination distance passes false and joins them with no separator.
         StringUtil.getInstance().formatDistance(this.turnIndex, MainScreenManager.getInstance().appState.userProfile.units, this.distanceTexts, false, false, true);
         StringUtil.getInstance();
         turnText = StringUtil.join(this.distanceTexts, " ");
      }

      Object noImage = null;
      if(!this.wideLayout) {
         this.nextTurnContainer = new LayoutContainer(1, "tbt-ruler-next-turn-container", "tbt-ruller-nexr-turn-container");
         this.nextTurnContainer.addChild(new RichTextItem(5, "tbt-next-turn-distance", "tbt-ruller-nexr-turn-distance", false, turnText, ImageFactory.getInstance().loadImage("onMap/mapNumbers.png"), LayoutMetrics.getInstance().iconOffsets, unitSymbols));
         ImageItem turnImageItem = new ImageItem(4, (Image)noImage, "tbt-next-turn-image", "tbt-ruller-nexr-turn-image");
         this.nextTurnContainer.addChild(turnImageItem);
         this.addChild(this.nextTurnContainer);
      } else {
         this.addChild(new ImageItem(4, (Image)noImage, "tbt-next-turn-image-wide", "tbt-ruller-nexr-turn-image-wide"));
         this.addChild(new RichTextItem(5, "tbt-next-turn-distance-wide", "tbt-ruller-nexr-turn-distance-wide", false, turnText, ImageFactory.getInstance().loadImage("onMap/mapNumbers.png"), LayoutMetrics.getInstance().iconOffsets, unitSymbols));
      }

      this.timeIndex = controller.lastCode;
      String timeText = "";
      if(this.timeIndex > -1) {
         StringUtil.getInstance();
         StringUtil.formatTime(this.timeIndex, this.distanceTexts);
         StringUtil.getInstance();
         timeText = StringUtil.join(this.distanceTexts, "");
      }

      this.addChild(new ImageTextItem("tbt-ruller-time-to-destination", 3, "tbt-ruler-time-to-destination", timeText, timeText, new String[]{"notifications/timeLeft_icon_small.png"}, false));
      this.distanceIndex = controller.lastCount;
      String distanceText = "";
      if(this.distanceIndex > -1) {
         StringUtil.getInstance().formatDistance(this.distanceIndex, MainScreenManager.getInstance().appState.userProfile.units, this.distanceTexts, false, false, false);
         StringUtil.getInstance();
         distanceText = StringUtil.join(this.distanceTexts, "");
      }

      this.addChild(new ImageTextItem("tbt-ruller-distance-to-destination", 2, "tbt-ruler-distance-to-destination", distanceText, distanceText, new String[]{"notifications/distanceLeft_icon_small.png"}, false));
      this.fontHeight = 6;
   }

   public final void redraw() {
      MainScreenManager.getInstance().appState.removeListener(this);
   }

   public final boolean isRefreshDue() {
      return this.imageMissing;
   }

   /**
    * Each figure is reformatted only when its new value differs from the stored one, so repeated
    * identical steps do no work.
    */
   public final void onStep(int turn, int time, int distance) {
      String text;
      if(this.turnIndex != turn) {
         this.turnIndex = turn;
         RichTextItem turnItem = null;

         try {
            if(!this.wideLayout) {
               // If the child is missing or is not a RichTextItem, the exception is swallowed and
               // the text update is skipped, though turnIndex has already changed.
               turnItem = (RichTextItem)this.nextTurnContainer.getChildById(5);
            } else {
               turnItem = (RichTextItem)this.getChildById(5);
            }
         } catch (Exception e) {
         }

         if(turnItem != null) {
            text = "";
            if(this.turnIndex > -1) {
               StringUtil.getInstance().formatDistance(turn, MainScreenManager.getInstance().appState.userProfile.units, this.distanceTexts, false, false, true);
               StringUtil.getInstance();
               text = StringUtil.join(this.distanceTexts, " ");
            }

            turnItem.setText(text);
         }
      }

      if(this.timeIndex != time) {
         this.timeIndex = time;
         String timeText = "";
         if(this.timeIndex > -1) {
            StringUtil.getInstance();
            StringUtil.formatTime(time, this.distanceTexts);
            StringUtil.getInstance();
            timeText = StringUtil.join(this.distanceTexts, "");
         }

         this.getChildById(3).setText(timeText);
      }

      if(this.distanceIndex != distance) {
         this.distanceIndex = distance;
         text = "";
         if(this.distanceIndex > -1) {
            StringUtil.getInstance().formatDistance(this.distanceIndex, MainScreenManager.getInstance().appState.userProfile.units, this.distanceTexts, false, false, false);
            StringUtil.getInstance();
            text = StringUtil.join(this.distanceTexts, "");
         }

         this.getChildById(2).setText(text);
      }

   }

   /**
    * Redraws only when the segment object changes; references are compared, not equals.
    */
   public final void onSwap(RouteSegment previous, RouteSegment current) {
      if(this.turnImage != current) {
         this.turnImage = current;
         this.applyPendingFocus();
      }

   }

   public final void onReset() {
   }

   public final void onFinish() {
   }

   /**
    * Uses the controller's endPoint as the segment for the icon.
    */
   public final void computeMaxChildHeight() {
      this.turnImage = MainScreenManager.getInstance().appState.endPoint;
      this.applyPendingFocus();
   }

   /**
    * Clears imageMissing and sets it again when the image item is missing or any step throws, so
    * isRefreshDue asks for another attempt.
    */
   private void applyPendingFocus() {
      this.imageMissing = false;
      ImageItem imageItem = null;

      try {
         if(!this.wideLayout) {
            imageItem = (ImageItem)this.nextTurnContainer.getChildById(4);
         } else {
            imageItem = (ImageItem)this.getChildById(4);
         }
      } catch (Exception e) {
      }

      label5: {
         try {
            if(imageItem == null) {
               break label5;
            }

            // Inner size is the preferred size minus padding; e.g. a preferred width of 40 with 2
            // on each side gives 36.
            int width = imageItem.getPreferredWidth() - imageItem.getLeftSpace() - imageItem.getRightSpace();
            int height = imageItem.getPreferredHeight() - imageItem.getTopSpace() - imageItem.getBottomSpace();
            Image icon = null;
            if(this.turnImage != null) {
               // Code 100 uses IconFactory's default icon instead of the segment's own.
               if(this.turnImage.code != 100) {
                  icon = this.turnImage.getIcon(width, height, true);
               } else {
                  icon = IconFactory.createDefault(width, height, true);
               }
            }

            // without a turn icon a blank placeholder image is shown
            if(this.turnImage == null || icon == null) {
               // Negative sizes fall back to a 20 by 20 blank image.
               if(width < 0 || height < 0) {
                  width = 20;
                  height = 20;
               }

               ImageFactory.getInstance();
               imageItem.setValue(ImageFactory.createImage(width, height));
            } else {
               imageItem.setValue(icon);
            }
         } catch (Exception e) {
            this.imageMissing = true;
         }

         return;
      }

      this.imageMissing = true;
   }
}
