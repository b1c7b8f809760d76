/*
 * Draws the zoom scale selector over the map and turns key and pointer input into a new map scale.
 * When labeled, it paints a translucent panel at the bottom holding small and big zoom icons, a
 * slider with one cell per scale and the current scale text. Otherwise it paints a single square
 * button with the label. Scale indices run right to left on the slider, so index 0 is the
 * rightmost cell. getAnchor and handlePointer move currentIndex and set dirty, which isSelectable
 * reports once; a select applies the scale to mapView and closes the owning popup.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Zoom scale selector, drawn either as a full scale bar or as a small button.
 */
public class ZoomBarView extends ScaleBar implements SoftKeyLabels, ZoomRange
{
    /**
     * Static, so every instance shares the icons loadImages loads once.
     */
    private static Image smallImage = null;
    private static Image bigImage = null;

    /**
     * Set whenever the index changes and cleared by isSelectable.
     */
    private boolean dirty = false;
    private boolean labeled = true;
    /**
     * Height of the labeled panel, used by both painting and pointer hit testing.
     */
    private int barHeight;

    public ZoomBarView(int width, int height, FormScreen prevForm)
    {
        this(width, height, true, prevForm);
    }

    public ZoomBarView(int width, int height, boolean labeled, FormScreen prevForm)
    {
        super(width,height, labeled);
        this.labeled = labeled;

        this.loadImages();
        Image ic1 = getBigImage();
        Image ic2 = getSmallImage();
        // When labeled, barWidth becomes the menu bar height. barHeight is the larger of that and
        // both icon heights, plus 29; e.g. 20 and a 24-pixel icon give 53.
        if (labeled) barWidth = FormScreen.getMenuBarHeight();
        barHeight = barWidth;
        // there can be large icons
        if (ic1 != null && ic1.getHeight() > barHeight) barHeight = ic1.getHeight();
        if (ic2 != null && ic2.getHeight() > barHeight) barHeight = ic2.getHeight();
        // add space for slider and label
        barHeight += 29;

    }

    public final int getCount()
    {
        return 0;
    }

    public final int getSelectedIndex()
    {
        return 0;
    }


    public final int getMinZoom()
    {
        return 0;
    }

    public final int getMaxZoom()
    {
        return 0;
    }

    public final void onEnter()
    {
        // NOP.
    }

    public final void onExit()
    {
        // NOP.
    }

    public final void paintContent(final int up, final int left, final int width,
        final int height, final Graphics g)
    {
        if (labeled) paintScaleBar(left, width, height, g);
        else         paintZoomButton(left, height, g);
    }

    public final void paintZoomButton(final int left, final int height, final Graphics g)
    {
        final int h = AppContext.getCanvas().getHeight();

        // put it in the lower left corner, having 5 pix on the side.
        final int buttonSize = 50;
        // E.g. h=320 and barWidth=20 put the button top at 320-20-8-50-3 = 239.
        final int xpos = 5, ypos = h-barWidth-8-buttonSize-3;

        // draw button
        g.setColor(0x00ED1B23);
        // The label drawn next is centred on the screen width, because drawBar ignores its x
        // argument.
        g.fillRect(xpos,ypos,buttonSize,buttonSize);

        // draw scale label
        drawBar(g, 8 + barPixels/2,ypos,
            formatScale(scaledSteps[this.currentIndex], AppContext.getCanvas().getWidth(), (this.currentIndex >= ScaleBar.scaleThresholdIndex)));

    }

    public final void paintScaleBar(final int left, final int width, final int height, final Graphics g)
    {
        final int w = AppContext.getCanvas().getWidth();
        final int h = AppContext.getCanvas().getHeight();

        g.setClip(0, 0, w, h);
        // The panel sits 5 pixels above the barWidth strip at the bottom.
        final int yOffset = h-barWidth-5-barHeight;

        // E.g. w=240 with 7 scales gives step 30 and total 212.
        final int step = (w - 30) / getScales().length;
        final int total = step * getScales().length + 2;

        // semi-transparent background
        int c = Orientation.backgroundColor;
        final int barWi = w - 16;

        int[] line = new int[barWi*barHeight];
        // -90 shifted left 24 bits is 0xA6000000, so each pixel has alpha 166 over the background
        // colour's RGB.
        int c2 = -90 << 24;
        c2 += (c & 0x00FFFFFF);

        for (int i=0;i<line.length;i++) {
            line[i]=c2;
        }

        // The increment equals barWi, so this draws the whole panel in one drawRGB call.
        for (int i=0;i<w-16;i+=barWi){
            g.drawRGB(line,0,barWi, 8+i, yOffset,  barWi, barHeight,true);
        }

        // lineborder
        g.setColor(Orientation.borderColor);
        g.drawRect(8, yOffset, w-16, barHeight);

        // Icons and label share this bottom line, 22 pixels above the panel bottom.
        final int iconRowY = yOffset + barHeight-8-14;

        if (getSmallImage() != null )
            g.drawImage(getSmallImage(), 15, iconRowY, Graphics.LEFT | Graphics.BOTTOM);

        if (getBigImage() != null )
            g.drawImage(getBigImage(), w-8-7, iconRowY, Graphics.RIGHT | Graphics.BOTTOM);

        // slider background
        g.setColor(Orientation.sliderColor);
        g.fillRect(15, yOffset+barHeight-8-7, total, 8);

        // total exceeds step times the count by 2, so cutoff is (2-1)/2 = 0.
        int cutoff = (total-step*getScales().length-1)/2;

        for (int i=0;i<getScales().length;i++) {

            if ( this.currentIndex != i ) g.setColor(Orientation.stepColor);
            else {
                g.setColor( Orientation.selectedBorderColor);
                // Index i goes into cell length-i-1; e.g. with 7 scales index 0 sits at x =
                // 15+6*30 = 195, the right end.
                g.drawRect(cutoff+15+(getScales().length-i-1)*step, yOffset+barHeight-8-7, step+1, 7);
                g.setColor(Orientation.selectedStepColor);
            }
            g.fillRect(cutoff+2+15+(getScales().length-i-1)*step, yOffset+barHeight-8-7+2, step-2, 4);
        }

        // print distance description
        g.setColor(0xFF000000);
        this.paintLabel(g, cutoff+total/2, iconRowY);

    }

    public void paintLabel(final Graphics g, final int x, final int y)
    {
        drawBar(g, x,
           y, formatScale(scaledSteps[this.currentIndex], maxBarWidth, (this.currentIndex >= ScaleBar.scaleThresholdIndex)));
    }

    public final void drawBar(final Graphics g, final int x, final int y, String scaleText) {
        final int xCenter = AppContext.getCanvas().getWidth() / 2;

        // The scale value 500000000 gets its text drawn centred above y by one font height; other
        // scales use the superclass bar.
        if (this.getScales()[this.currentIndex] == 500000000) {
            g.setColor(0xFF000000);
            StringUtils.drawString(g, scaleText, xCenter, y-labelFont.getHeight(),
                          Graphics.TOP | Graphics.HCENTER, labelFont);
        } else {
            super.drawBar(g, xCenter, y, scaleText);
        }
    }

    public final String formatScale(final int i, final int maxWidth, final boolean considerFontHeight) {
        // Checks the current index rather than the i argument.
        if (this.getScales()[this.currentIndex] == 500000000) {
            return StringResources.getInstance().translate("EarthView");
        }
        else return super.formatScale(i, maxWidth, considerFontHeight);
    }

    public void loadImages() {
        if (getSmallImage() == null) smallImage = DrawUtil.loadImage("app/scaleSmall.png");
        if (getBigImage() == null) bigImage = DrawUtil.loadImage("app/scaleBig.png");
    }

    public final Object getItem()
    {
        return null;
    }

    public final String getTitle()
    {
        return null;
    }

    public final void setValue(final Object o)
    {
        // nop
    }

    public final void setLabel(final String s)
    {
        // nop
    }

    /**
     * id 2 raises the index up to the last scale and id 5 lowers it down to 0, both returning 0;
     * BACK closes and select applies the scale and closes, both returning -1001.
     */
    public int getAnchor(final int key, final int id)
    {
        int selectedCutIndex = this.currentIndex;
        switch (id) {
            case 2 : // left
                if (this.currentIndex < getScales().length - 1)     {
                    this.currentIndex++;
                }
                this.dirty = true;
                return 0;
            case 5 : // right
                if (this.currentIndex > 0)  {
                    this.currentIndex--;
                }
                this.dirty = true;
                return 0;

        }
        if (key == KeyCodes.BACK)
        {
            try {
                ((PopupHost) owner).closePopup(this);
            } catch (NullPointerException e) { }

            return -1001;
        }


        else if (key == KeyCodes.SELECT || key == KeyCodes.FIRE)
        {

            // Applies the scale at the current index to the map view.
            AppContext.getInstance().controller.mapView.setScale(this.getScales()[selectedCutIndex], 0);

            try {
                ((PopupHost) owner).closePopup(this);
            } catch (NullPointerException e) { }

            return -1001;
        }

        return 0;
    }

    /**
     * Reports a change once: the second call after a move returns false.
     */
    public final boolean isSelectable()
    {
        if (this.dirty)
        {
            this.dirty = false;
            return true;
        }
        return false;
    }

    public final String getSelectLabel()
    {
        String label = null;
        // The unlabeled button has no soft-key labels, so both getters return null.
        if(labeled)label = StringResources.getInstance().translate("BSelect");
        return label;
    }

    public final String getCloseLabel()
    {
        String label = null;
        if(labeled)label = StringResources.getInstance().translate("BClose");
        return label;
    }

    public final boolean isKeyEnabled(final int key)
    {
        // Returns false for every key.
        return false;
    }

    public Image getBigImage() {
        return ZoomBarView.bigImage;
    }

    public Image getSmallImage() {
        return ZoomBarView.smallImage;
    }

    // maps a pointer press onto the scale bar, same layout as paintScaleBar
    public final HitResult handlePointer(int x, int y)
    {
        // result and keyCode stay 0 and -1 unless a slider press runs the select path.
        int result = 0; // the anchor
        int keyCode = -1;

        final int h = AppContext.getCanvas().getHeight();
        final int w = AppContext.getCanvas().getWidth();

        // Same step as paintScaleBar, so slider cells line up with what was drawn.
        final int step = (w - 30) / getScales().length;
        final int rightEdge = w - 8;
        final int bottomEdge = h - barWidth - 8;
        final int sliderRight = rightEdge - 7;
        final int sliderBottom = bottomEdge - 7;

        final Image ic1 = getSmallImage();
        final Image ic2 = getBigImage();
        final int iconRowY = bottomEdge - 14 - 8;

        final boolean withinScaleBar = x >= 8 && x <= rightEdge &&
                y >= bottomEdge-barHeight && y <= bottomEdge;
        final boolean withinScaleBox = x >= 15 && x <= sliderRight &&
                y >= sliderBottom-7 && y <= sliderBottom;
        final boolean onSmallImage = x >= 15 && x <= (15+ic1.getWidth()) &&
                y >= (iconRowY-ic1.getHeight()) && y <= iconRowY;
        final boolean onBigImage = x >= (sliderRight-ic2.getWidth()) && x <= sliderRight &&
                y >= (iconRowY-ic2.getHeight()) && y <= iconRowY;

        // Checked in order: slider cell, then small icon (only if the index can still rise), then
        // big icon (only if it can still fall).
        if ( withinScaleBar )
        {
            if ( withinScaleBox ) {
                // This is floor((x-15)/step), capped at the last cell; for example, x=80 with a step
                // of 30 gives cell 2, which is index length-3.
                final int stepOfPress = Math.min((x-(x-15)%step-15)/step, getScales().length-1);

                // Undoes the right-to-left drawing, e.g. with 7 scales cell 2 gives index 4.
                currentIndex = getScales().length-1 - stepOfPress;
                dirty = true;
                // id 0 skips the arrow cases, so the select path applies the scale and returns
                // -1001, which both keyCode and result take.
                keyCode = result = this.getAnchor(KeyCodes.SELECT, 0);
            } else if ( onSmallImage && currentIndex<getScales().length-1 ) { // User clicked small zoom, increase view
                currentIndex++;
                dirty = true;
            } else {
                // A press in the bar that hits no control, or one at the index limit, changes
                // nothing and returns -1.
                if ( !onBigImage || currentIndex <= 0 ) return new HitResult(-1,0,0);
                // User clicked large zoom, reduce view
                currentIndex--;
                dirty = true;
            }

            return new HitResult(keyCode,0, result);
        }

        // Presses outside the panel are not handled here.
        return new HitResult(-1,0,0);
    }

}
