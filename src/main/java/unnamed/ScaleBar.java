package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Scale bar control drawn over the map */
public class ScaleBar extends FormItem {

    /**
     * Per-index values derived from getScales() in the constructor. These, not the raw table
     * entries, are passed to formatScale.
     */
    public int[] scaledSteps;

    public static int[] scalesImperial = {
                              2500,
                              5000,
                              10000,
                              25000,
                              50000,
                              100000,
                              250000,
                              500000,
                              1000000,
                              2500000,
                              5000000,
                              10000000,
                              25000000,
                              50000000,
                              100000000,
                              500000000

                           };

    public static int[] scalesMetric = {
                              5000,
                              10000,
                              25000,
                              50000,
                              100000,
                              250000,
                              500000,
                              1000000,
                              2500000,
                              5000000,
                              10000000,
                              25000000,
                              50000000,
                              100000000,
                              500000000
                           };

    /** Currently used table of scale values */
    public static int[] scaleSteps = scalesMetric;

    public static int[] scalesSmall = {
                              5000,
                              10000,
                              25000,
                              50000,
                              100000,
                              250000,
                              500000,
                              1000000,
                              2500000,
                              5000000,
                              10000000,
                              25000000,
                              50000000,
                              100000000
                           };

    /** Bottom offset in the map view */
    private int bottomOffset;

    /** Height of the scale bar area in pixels */
    private int barWidth;

    /** Index of the current scale within the scaleSteps table */
    public int currentIndex = 0;

    /** Index of the first scale at or above the map view's kilometre threshold */
    public static int scaleThresholdIndex = 0;

    /** Length of the bar excluding the text (without an inset) */
    public int barPixels;

    /**
     * Computed once from the table in force at class load (the metric one). It is not updated when
     * the constructor switches tables.
     */
    public static int scaleCount = scaleSteps.length;

    static {
        // Sentinel meaning no threshold index has been found yet. The constructor overwrites it at
        // most once per class load.
        scaleThresholdIndex = scaleCount;
    }

    /**
     *  Creates a scale bar control.
     */
    public ScaleBar(int id, int scale, boolean show) {
        this(id, scale, 0);
    }

    /**  Creates a scale bar control.
     * @param offset   scale bar distance from the bottom of the map view
     */
    public ScaleBar(int id, int scale, int offset) {
        super(id, "map", false);

        // Table choice: mapType 0 uses scalesSmall, otherwise extended scales use scalesImperial,
        // otherwise scalesMetric. It is static, so it affects every instance.
        scaleSteps = scalesMetric;
        if (AppContext.getInstance().engine.settings.mapType == 0) {
            scaleSteps = scalesSmall;
        }
        else if (AppConfig.useExtendedScales()) {
           scaleSteps = scalesImperial;
        }
        // Returns -1 when the scale is not in the chosen table. A later paint with scaleMode 0
        // would then index scaledSteps with -1.
        currentIndex = indexOf(scale);

        bottomOffset = offset;

        // calculate the bar size
        barWidth = 16 * font.getHeight() / 10;

        // calculate all scale values in advance
        scaledSteps = new int[getScales().length];
        for (int i = 0; i < scaledSteps.length; i++) {
            // Example: 5000 * 1.694914 gives 8474.
            scaledSteps[i] = (int)( getScales()[i] * 1.694914);

            // large scales are stored multiplied by an extra factor
            if (getScales()[i] >= Codec.kmScaleThreshold) {
                // Only the first index at or above the threshold is recorded, and only while the
                // sentinel is still in place.
                if (scaleThresholdIndex == scaleCount) {
                    scaleThresholdIndex = i;
                }
                scaledSteps[i] = ((int)(scaledSteps[i] * 8.982708287));
            }
        }
        CUSTOM_FLAGS = 7;
    }

   /** Draws the scale bar (two rows) */
     public void drawBar(Graphics g, int xCenter, int yBottom, String text) {

        g.setColor(0x000000);

        // write the text
        StringUtils.drawText(g, text, xCenter, yBottom - font.getHeight(),
                        Graphics.TOP | Graphics.HCENTER, font);

        // Draw bar

        // a quarter of the bar length, used for the dashes
        final int barBit = barPixels / 4,
                  left = xCenter - barBit * 2;

        g.setColor(0x000000);
        // draws the full length bar center
        g.fillRect(left, yBottom, barPixels, 3);

        // draw dashes
        g.setColor(0xffffff);
        // White dashes go at offsets 0 and 2*barBit, giving alternating black and white quarters.
        // Long keeps the step from overflowing.
        long dash = left + 1;
        while (dash < xCenter + barBit * 2) {
            g.fillRect((int)dash, yBottom + 1, barBit - 1, 1);
            dash += barBit*2;
        }
    }

    /**
     *  Formats the scale and calculates bar pixels.
     * @param scale     scale value
     * @param widthInch  width of the map in pixels
     * @return          Formatted scale string
     */
    public String formatScale(int scale, int widthInch, boolean isKeyDiameter) {

        // Example: scale 84740 gives a widthCM of 8.474.
        float widthCM = (float)scale / 10000.0F;
        if (isKeyDiameter) {
            widthCM = (float)(widthCM / 8.982708287);
        }

        // bar length in pixels
        int barPixels = widthInch / 5;
        int unit = AppContext.getInstance().engine.settings.unitSystem;

        boolean renderingKM = false;
        int toDraw;

        if (unit == 0) {
            // Metric example: 48 pixels * 8.474 gives 406, rounded to 400 m. The field becomes 400
            // / 8.474, which is 47 pixels.
            int barDistanceInt = (int) (barPixels * widthCM);
            toDraw = roundToSignificant(barDistanceInt);
            this.barPixels = (int)(toDraw / widthCM);

            // Values from 1000 up are shown in km with integer division, so 2500 shows as 2.
            if (toDraw >= 1000) {
                renderingKM = true;
                toDraw = toDraw / 1000;
            }

        } else {

           // use feet and miles
           float inchToFeet  = 0.3048037F;
           long widthFeet = (long) (widthCM * 32808.0F);
           long feetPixels = widthFeet * barPixels;
           final int barDistanceInt = (int) (feetPixels / 10000);
           // Below 4500 ft the value is rounded and shown in feet. From 4500 up it is rounded to
           // whole miles.
           if (barDistanceInt < 45 * 100) {
                toDraw = roundToSignificant(barDistanceInt);
                this.barPixels = (int)(inchToFeet * toDraw / widthCM);
           } else {
                renderingKM = true;

                // round to whole miles (one significant digit) in feet
                toDraw = roundToSignificant((barDistanceInt + 2640) / 5280) * 5280;
                this.barPixels = (int)(inchToFeet * toDraw / widthCM);
           }
           if (renderingKM) {
               // one mile is 5280 feet
               final int FEET_PER_MILE = 5280;
               // Converts the whole-mile feet to miles, then rounds to one significant digit.
               toDraw = roundToSignificant(toDraw / (FEET_PER_MILE));
           }
        }

        String unitText;
        if (!renderingKM) {
            unitText = (unit == 0) ? StringResources.getInstance().translate("ScaleM") : StringResources.getInstance().translate("FeetMap");
        } else {
            unitText = (unit == 0) ? StringResources.getInstance().translate("ScaleKM") : StringResources.getInstance().translate("MilesMap");
        }
        String scaleValue = toDraw + " " + unitText;
        return scaleValue;
    }

     public boolean refreshIfNeeded() {
        return false;
    }

    public Object getModel() {
        return null;
    }

    public int getViewHeight() {
        return 0;
    }

    public int getViewWidth() {
        return 0;
    }

    public String getType() {
        return null;
    }

     public int onKeyAction(int xPos, int yPos) {
        return 0;
    }

    public void paintContent(int x, int y, int width, int height, Graphics g) {
        final Canvas canvas = AppContext.getCanvas();
        final int displayWidth = canvas.getWidth(),
                  displayHeight = canvas.getHeight();
        g.setClip(0, 0, displayWidth, displayHeight);
        // use the table scale unless the map view defines its own
        int inputScale;
        Codec mv = AppContext.getInstance().engine.mapView;
        // scaleMode 0 uses the precomputed table value; any other mode converts the map view's own
        // customScale, rounded to the nearest integer.
        if (mv.scaleMode == 0) {
            inputScale = scaledSteps[currentIndex];
        } else {
            inputScale = ((int) ((mv.customScale * 10000.0F) + 0.5));
        }

        // The isKeyDiameter flag is judged by currentIndex even when customScale is in use.
        final String scale = formatScale(inputScale, canvas.getWidth(), currentIndex >= scaleThresholdIndex);

        int CENTER_OFFSET = 8;
        // The left edge sits 8 pixels in. The y value is the bar's row measured up from the bottom
        // offset.
        drawBar(g, CENTER_OFFSET + barPixels / 2, displayHeight - bottomOffset - barWidth / 2,  scale);
    }

   public void setValue(Object value) {
       // Throws ClassCastException unless the value is an Integer. Values not in the table give an
       // index of -1.
       currentIndex = indexOf(((Integer) value).intValue());
    }

   public void setLabel(String label) {}

    /** Rounds the value to its most significant digit */
    private static int roundToSignificant(int value) {
         String scaleStr = String.valueOf(value);
        int power = scaleStr.length() - 1;
        int bw = 1;
        for (int k = 0; k < power; k++) {
            bw *= 10;
        }
        value = (value + bw / 2) / bw * bw;
        return value;
    }

  public final int indexOf(int scale) {
        for (int i = 0; i < getScales().length; i++) {
            if (scale == getScales()[i]) {
                return i;
            }
       }
       return -1;
    }

    public int[] getScales() { return scaleSteps;}
}
