package unnamed;

public final class ColorBar extends MultiLineTextItem {
    private final int color;
    private final int padding;

    public ColorBar(int type, String text) {
        super(0, type, AppConstants.defaultFont, text, false);
        switch (type) {
            case 6001:
                this.color = 65280;
                break;
            case 6002:
                this.color = 16775680;
                break;
            case 6003:
                this.color = 8388863;
                break;
            default:
                this.color = 1;
        }
        this.padding = MainScreenManager.getScreenWidth() * 10 / 100;
    }

    public final int getX() {
        return super.getX() + 2 + this.padding;
    }

    public final void paintContent(int x, int y, int width, int height, Painter painter) {
        byte dir = style.getDirection();
        int c1 = painter.getClipX();
        int c2 = painter.getClipY();
        int c3 = painter.getClipWidth();
        int c4 = painter.getClipHeight();
        if (dir == 0) {
            super.paintContent(x, y, width - (this.padding + 2), height, painter);
        } else {
            super.paintContent(x + (this.padding + 2), y, width - (this.padding + 2), height, painter);
        }
        painter.setClip(c1, c2, c3, c4);
        painter.setColor(this.color);
        if (dir == 0) {
            painter.fillRect(x + width - this.padding, y, this.padding, height);
        } else {
            painter.fillRect(x, y, this.padding, height);
        }
    }

    public final void wrapText(int width) {
        super.wrapText(width - (2 + this.padding));
    }
}
