/*
 * Route guidance strip built as an item list. It always holds a next-turn icon, and holds a
 * progress bar and a current-street label only in the full-size, non-compact layout. The setters
 * look items up by id, and the progress and street setters do nothing when those items were left
 * out.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RouteIndicationLayer extends ItemList {

    public RouteIndicationLayer(int id, boolean isSmall) {
        super(id, "route-visual-indication"
                , !isSmall ?  "route-visual-indication" : "route-visual-indication-tiny"
                , false, false);

        // next turn icon
        addItem(new
                            AnimatedIcon(1000, (Image) null, "next-turn", "next-turn"));

        // progress bar + street name
        if ((!isSmall) && (!AppContext.isCompactLayout())) {
            addItem(new
                                LevelBarItem(1007, "progress-bar", "progress-bar"));
            // current street
            addItem(new
                                ListItem("menubar", 1008, "current-street", ""));
        }
    }

    /**
     * No null check is needed, since item 1000 is added in every layout.
     */
    public final void setNextTurnImage(Image image) {
        ((AnimatedIcon) getItem(1000)).setImage(image);
    }

    public final void setProgress(double[] progress) {
        LayoutItem ai = getItem(1007);
        if (ai != null) {
            ai.setProgress(progress);
        }
    }

    public final void setStreetName(String streetName) {
        LayoutItem ai = getItem(1008);
        if (ai != null) {
            ai.setText(streetName);
        }
    }

    public final int getContentWidth() {
        // Size of the next-turn icon without its padding, or 0 if the icon is absent.
        LayoutItem icon = getItem(1000);
        if (icon != null) {
            return icon.getTotalWidth() - icon.getLeftPadding() - icon.getRightPadding();
        }
        else return 0;
    }

    public final int getContentHeight() {
        LayoutItem icon = getItem(1000);
        if (icon != null) {
            return icon.getTotalHeight() - icon.getTopPadding() - icon.getBottomPadding();
        }
        else return 0;
    }


}
