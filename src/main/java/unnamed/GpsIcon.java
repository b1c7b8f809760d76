/*
 * Draws an image marker at a map location. paintTop converts the stored location to screen
 * coordinates through the map screen and places the image according to the anchor. Most widget
 * hooks are no-ops, so the icon takes no input and no periodic refresh. Shadow images for pins and
 * flags are loaded lazily and shared across instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GpsIcon extends AbstractWidget implements Drawable {

    private UtmPoint location;
    private static Image pinShadow;
    private static Image flagShadow;
    private Image icon;
    private int anchor;
    public int[] screenPos;

    /**
     * Defaults to an anchor at the bottom-left corner.
     */
    public GpsIcon(int id, UtmPoint location, Image icon) {
        this(id, location, icon, Graphics.BOTTOM | Graphics.LEFT);
    }

    public GpsIcon(int id, UtmPoint location, Image icon, int anchor) {
        super(id, "GpsIcon", false);
        this.location = location;
        this.icon = icon;
        this.anchor = anchor;
    }

    /**
     * Returns the stored location, which setValue replaces.
     */
    public final Object canExit() {
        return this.location;
    }

    public String allowsBack() {
        return null;
    }

    public void setValue(Object value) {
        this.location = (UtmPoint) value;
    }

    public final void setText(String text) {
    }

    public int refreshState() {
        return 0;
    }

    public int getRefreshInterval() {
        return 0;
    }

    public final int measureExtra(int currentPos, int direction) {
        return 0;
    }

    public final boolean isRefreshDue() {
        return false;
    }

    public void paintContents(int x0, int y0, int x1, int y1, Graphics g) {
    }

    public void paintTop(Graphics g) {
        // The image comes from onReset, so a subclass can change what is drawn by overriding that
        // method.
        drawIcon(onReset(), g);
    }

    /**
     * Converts the anchor to a top-left point and draws with TOP|LEFT. For BOTTOM|HCENTER, a 20×30
     * image at screen point (100, 200) is drawn from (90, 170). Any other anchor draws nothing,
     * although screenPos is still updated.
     */
    public final void drawIcon(Image icon, Graphics g) {
        int x0;
        int y0;
        if(icon == null) {
            return;
        }
        this.screenPos = new int[2];
        this.screenPos = MainScreenManager.getInstance().appState.screen.toScreen(
                new UtmPoint(this.location));
        x0 = this.screenPos[0];
        y0 = this.screenPos[1];
        switch (this.anchor) {
            case Graphics.BOTTOM | Graphics.RIGHT:
                g.drawImage(icon, x0 - icon.getWidth(), y0 - icon.getHeight(), 
                        Graphics.TOP | Graphics.LEFT);
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                g.drawImage(icon, x0, y0 - icon.getHeight(), Graphics.TOP | Graphics.LEFT);
                break;
            case Graphics.BOTTOM | Graphics.HCENTER:
                g.drawImage(icon, x0 - icon.getWidth() / 2, y0 - icon.getHeight(), 
                        Graphics.TOP | Graphics.LEFT);
                break;
            case Graphics.HCENTER | Graphics.VCENTER:
                g.drawImage(icon, x0 - icon.getWidth() / 2, y0 - icon.getHeight() / 2, 
                        Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
    }

    public void paintBottom(Graphics g) {
    }

    public Image onReset() {
        return this.icon;
    }

    /**
     * Zoom values below 5 use the pin shadow, and all others use the flag shadow. Each image is
     * loaded on first request and then reused.
     */
    public static Image getShadowImage(int zoom) {
        if (zoom < 5) {
            if (GpsIcon.pinShadow == null) {
                GpsIcon.pinShadow = ImageFactory.getInstance().loadImage("onMap/pin_shadow.png");
            }
            return GpsIcon.pinShadow;
        }
        if (GpsIcon.flagShadow == null) {
            GpsIcon.flagShadow = ImageFactory.getInstance().loadImage("onMap/flag_shadow.png");
        }
        return GpsIcon.flagShadow;
    }

}
