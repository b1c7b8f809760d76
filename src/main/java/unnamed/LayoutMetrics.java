/*
 * Singleton that holds the pixel layout tables and soft-key codes used by other screens. On the
 * first getInstance call, the constructor sets the left, right and back key codes from the device
 * brand and text direction. It then copies one of four size sets (tiny, small, medium, large) into
 * the public fields, picked by the providers' logo size string. Callers read those public fields
 * directly.
 */
package unnamed;

public final class LayoutMetrics {
   /**
    * Defaults for the soft and back keys. detectKeyCodes overwrites all three in every branch and
    * the constructor calls it first, so these values never survive construction.
    */
   public int leftSoftKey = -6;
   public int rightSoftKey = -7;
   public int backKey = -5;
   /**
    * Created on the first getInstance call and reused afterwards.
    */
   private static LayoutMetrics instance;
   /**
    * Column offset tables have ten ascending x offsets starting at 0, one table per size. They are
    * shared statics handed out by reference.
    */
   private static int[] largeColumnOffsets = new int[]{0, 38, 76, 113, 151, 189, 227, 264, 302, 341};
   private static int[] mediumColumnOffsets = new int[]{0, 30, 59, 88, 117, 146, 175, 204, 233, 262};
   private static int[] smallColumnOffsets = new int[]{0, 20, 41, 61, 82, 102, 123, 143, 164, 184};
   private static int[] tinyColumnOffsets = new int[]{0, 15, 29, 43, 57, 71, 87, 100, 115, 130};
   /**
    * Each size set has a sixteen-entry line offset table, plus line, row and bar heights and left
    * and right margins. The constructor copies one set into the public fields below.
    */
   private int[] largeLineOffsets = new int[]{0, 15, 27, 43, 59, 76, 92, 110, 126, 143, 160, 181, 199, 211, 227, 235};
   private int largeLineHeight = 22;
   private int largeRowHeight = 30;
   private int largeBarHeight = 33;
   private int largeLeftMargin = 60;
   private int largeRightMargin = 65;
   private int[] mediumLineOffsets = new int[]{0, 13, 22, 35, 46, 60, 73, 86, 99, 112, 125, 140, 154, 163, 175, 181};
   private int mediumLineHeight = 22;
   private int mediumRowHeight = 30;
   private int mediumBarHeight = 25;
   private int mediumLeftMargin = 46;
   private int mediumRightMargin = 50;
   private int[] smallLineOffsets = new int[]{0, 8, 14, 23, 32, 41, 50, 59, 68, 78, 87, 98, 107, 114, 123, 127};
   private int smallLineHeight = 17;
   private int smallRowHeight = 18;
   private int smallBarHeight = 18;
   private int smallLeftMargin = 33;
   private int smallRightMargin = 35;
   private int[] tinyLineOffsets = new int[]{0, 7, 11, 17, 23, 30, 36, 43, 49, 55, 62, 70, 76, 81, 87, 90};
   private int tinyLineHeight = 11;
   private int tinyRowHeight = 14;
   private int tinyBarHeight = 12;
   private int tinyLeftMargin = 23;
   private int tinyRightMargin = 24;
   /**
    * Active layout values chosen by the constructor. They stay null or 0 when the size string
    * matches none of the four names. The arrays are the size tables themselves, not copies, so
    * writing into one changes the shared table.
    */
   public int[] columnOffsets;
   public int[] lineOffsets;
   public int lineHeight;
   public int rowHeight;
   public int barHeight;
   public int leftMargin;
   public int rightMargin;
   /**
    * Text offset tables have twelve entries for large, medium and small but eleven for tiny, so
    * index 11 exists only for the bigger sizes.
    */
   public static int[] largeTextOffsets = new int[]{0, 28, 58, 87, 115, 145, 174, 204, 231, 261, 290, 300};
   public static int[] mediumTextOffsets = new int[]{0, 23, 46, 68, 90, 113, 135, 158, 179, 202, 224, 231};
   public static int[] smallTextOffsets = new int[]{0, 16, 30, 47, 62, 79, 94, 110, 125, 140, 155, 162};
   public static int[] tinyTextOffsets = new int[]{0, 13, 22, 34, 44, 56, 67, 78, 89, 100, 114};
   public int[] textOffsets;
   /**
    * Icon offset tables exist for large, medium and small only; on the tiny path iconOffsets is
    * left null.
    */
   public static int[] largeIconOffsets = new int[]{0, 15, 26, 42, 57, 74, 90, 106, 121, 137, 153, 159, 167, 183, 198, 213};
   public static int[] mediumIconOffsets = new int[]{0, 12, 21, 32, 44, 57, 69, 81, 93, 105, 117, 123, 129, 141, 153, 164};
   public static int[] smallIconOffsets = new int[]{0, 8, 15, 23, 31, 40, 48, 57, 65, 74, 83, 86, 90, 99, 107, 115};
   public int[] iconOffsets;

   static {
      // This table is built but never stored.
      int[] simpleIconOffsets = new int[]{0, 6, 11, 16, 22, 29, 34, 40, 46, 52, 59, 64, 70, 76, 81};
   }

   /**
    * The size match ignores case, so "Tiny" and "tiny" pick the same set. A value such as "huge"
    * matches no branch and leaves every active layout field unset.
    */
   private LayoutMetrics() {
      this.detectKeyCodes();
      String size = DeviceInfo.getProvidersLogosSize();
      if(size.equalsIgnoreCase("tiny")) {
         this.lineOffsets = tinyLineOffsets;
         this.lineHeight = this.tinyLineHeight;
         this.rowHeight = this.tinyRowHeight;
         this.barHeight = this.tinyBarHeight;
         this.columnOffsets = tinyColumnOffsets;
         this.textOffsets = tinyTextOffsets;
         this.leftMargin = this.tinyLeftMargin;
         this.rightMargin = this.tinyRightMargin;
      } else if(size.equalsIgnoreCase("small")) {
         this.lineOffsets = smallLineOffsets;
         this.lineHeight = this.smallLineHeight;
         this.rowHeight = this.smallRowHeight;
         this.barHeight = this.smallBarHeight;
         this.columnOffsets = smallColumnOffsets;
         this.textOffsets = smallTextOffsets;
         this.iconOffsets = smallIconOffsets;
         this.leftMargin = this.smallLeftMargin;
         this.rightMargin = this.smallRightMargin;
      } else if(size.equalsIgnoreCase("medium")) {
         this.lineOffsets = mediumLineOffsets;
         this.lineHeight = this.mediumLineHeight;
         this.rowHeight = this.mediumRowHeight;
         this.barHeight = this.mediumBarHeight;
         this.columnOffsets = mediumColumnOffsets;
         this.textOffsets = mediumTextOffsets;
         this.iconOffsets = mediumIconOffsets;
         this.leftMargin = this.mediumLeftMargin;
         this.rightMargin = this.mediumRightMargin;
      } else if(size.equalsIgnoreCase("large")) {
         this.lineOffsets = largeLineOffsets;
         this.lineHeight = this.largeLineHeight;
         this.rowHeight = this.largeRowHeight;
         this.barHeight = this.largeBarHeight;
         this.columnOffsets = largeColumnOffsets;
         this.textOffsets = largeTextOffsets;
         this.iconOffsets = largeIconOffsets;
         this.leftMargin = this.largeLeftMargin;
         this.rightMargin = this.largeRightMargin;
      }

   }

   /**
    * Picks the soft and back key codes for the brand. For Motorola, Motorola car and the default
    * case, the left and right soft keys swap when StyleRegistry reports right-to-left; the
    * BlackBerry codes are fixed. Calling it again re-reads brand and direction and overwrites all
    * three fields.
    */
   public final void detectKeyCodes() {
      String devBrand;
      if((devBrand = DeviceInfo.getDevBrand()).equalsIgnoreCase("motorola")) {
         if(StyleRegistry.isLeftToRight()) {
            this.rightSoftKey = -22;
            this.leftSoftKey = -21;
         } else {
            this.rightSoftKey = -21;
            this.leftSoftKey = -22;
         }

         this.backKey = -20;
      } else if(devBrand.equalsIgnoreCase("motorola_car")) {
         if(StyleRegistry.isLeftToRight()) {
            this.rightSoftKey = -22;
            this.leftSoftKey = -21;
         } else {
            this.rightSoftKey = -21;
            this.leftSoftKey = -22;
         }

         this.backKey = -23;
      } else if(devBrand.equalsIgnoreCase("blackberry")) {
         this.rightSoftKey = 111;
         this.leftSoftKey = 113;
         this.backKey = -8;
      } else {
         if(StyleRegistry.isLeftToRight()) {
            this.rightSoftKey = -7;
            this.leftSoftKey = -6;
         } else {
            this.rightSoftKey = -6;
            this.leftSoftKey = -7;
         }

         this.backKey = -5;
      }
   }

   /**
    * Lazily creates the single instance; layout and key codes are fixed at that moment unless
    * detectKeyCodes is called again.
    */
   public static LayoutMetrics getInstance() {
      if(instance == null) {
         instance = new LayoutMetrics();
      }

      return instance;
   }
}
