/*
 * Draws a small traffic counter: a loading icon as child 1 and, when built with z true, a text
 * child 2 showing the app's request plus response count in KB. layout places the icon at the inner
 * top-left, sizes the bar around the icon and the text, and centres both vertically. isRefreshDue
 * recomputes the text each time it is called and reports whether it changed.
 */
package unnamed;

public final class TrafficInfoBar extends LayoutContainer {

    private String unit = "KB";

    private static String[] iconPaths = {"app/loadIcon01.png", "app/loadIcon02.png", "app/loadIcon03.png", "app/loadIcon04.png"};

    public TrafficInfoBar(int i, boolean z) {
        // z picks the comb-bar style and adds the text child; without it the bar holds only the
        // icon.
        super(i, z ? "comb-bar" : "default-style", false);
        addChild(new ImageItem(1, "default-style", "traffic-item", iconPaths, false, "", true, true));
        if (z) {
            addChild(new WrappedTextItem("traffic-item", 2, "traffic-item", ""));
        }
        this.fontHeight = 8;
    }

    public final void layout(int i, int j, int k, int l) {
        TitleStyle titleStyle;
        // The bar starts 2 to the right. Its top is the title format's int property 3 taken as a
        // percent of the canvas height, so 13 on a 320-high canvas gives 41; without a title
        // format, offsetY keeps its earlier value.
        offsetX = 2;
        if ((titleStyle = StyleSheet.getFormat("title")) != null) {
            offsetY = (titleStyle.getIntProperty((byte) 3) * MainScreenManager.getCanvas().getHeight()) / 100;
        }
        Widget icon = getChildById(1);
        // The icon is placed at the inner top-left first; with a text child, its offsetY is
        // recalculated below for centring.
        icon.offsetX = offsetX + getLeftSpace();
        icon.offsetY = offsetY + getTopSpace();
        icon.width = icon.getPreferredWidth() + icon.getLeftSpace() + icon.getRightSpace();
        icon.height = icon.getPreferredHeight() + icon.getTopSpace() + icon.getBottomSpace();
        width = getLeftSpace() + icon.getPreferredWidth() + getRightSpace();
        height = getTopSpace() + icon.getPreferredHeight() + getBottomSpace();
        Widget detail = getChildById(2);
        if (detail != null) {
            detail.offsetX = icon.offsetX + icon.getPreferredWidth();
            // room for the widest expected value
            detail.width = detail.style.getFont().stringWidth(new StringBuffer().append("99999 ").append(this.unit).toString()) + detail.getLeftSpace() + detail.getRightSpace();
            // The text width is fixed to fit "99999 KB" in the style's font plus padding, so the
            // bar keeps its width as the count grows.
            width += detail.width;
            detail.height = detail.style.getLineHeight() + detail.getTopSpace() + detail.getBottomSpace();
            // The height grows only when the text with padding is taller than the icon.
            if (getTopSpace() + detail.height + getBottomSpace() > height) {
                height = getTopSpace() + detail.height + getBottomSpace();
            }
            int top = offsetY + getTopSpace();
            int inner = (height - getTopSpace()) - getBottomSpace();
            // Both children are centred in the inner height. Top space 2, bottom 2, icon 16 and
            // text 20 give height 24 and inner 20, so the icon sits at top + 2 and the text at top
            // + 0.
            icon.offsetY = top + ((inner - icon.getPreferredHeight()) / 2);
            detail.offsetY = top + ((inner - detail.height) / 2);
        }
        laidOut = true;
        dirty2 = false;
    }

    public final Object canExit() {
        return null;
    }

    public final String allowsBack() {
        return null;
    }

    public final void setValue(Object obj) {
    }

    public final void setText(String str) {
    }

    public final int measureExtra(int i, int j) {
        return 0;
    }

    public final boolean isRefreshDue() {
        boolean z = false;
        Widget itemById = getChildById(2);
        if (itemById != null) {
            WrappedTextItem textItem = (WrappedTextItem) itemById;
            String str = textItem.text;
            // Counts are summed and shown in units of 1024. Below 1024, two decimals come from
            // (count * 100) >> 10 with a zero padded in front, so 50 gives "0.04 KB" and 512 gives
            // "0.50 KB". From 1024 up only whole units are shown, so 2600 gives "2 KB".
            int requestCount = MainScreenManager.getInstance().appState.getRequestCount() + MainScreenManager.getInstance().appState.getResponseCount();
            // below 1 KB show two decimals
            String num = requestCount < 1024 ? new StringBuffer().append("0.").append((requestCount * 100) >> 10 < 10 ? "0" : "").append((requestCount * 100) >> 10).toString() : new StringBuffer().append(requestCount >> 10).append("").toString();
            String stringBuffer = new StringBuffer().append(num).append(" ").append(this.unit).toString();
            textItem.setText(stringBuffer);
            // The new text is set either way; the flag records whether it differs from the old
            // one.
            z = !stringBuffer.equals(str);
        }
        // super.isRefreshDue() is called every time, even when the text changed, before the two
        // results are combined.
        boolean isRefreshDue = super.isRefreshDue();
        if (z || isRefreshDue) {
            return true;
        }
        return false;
    }
}
