package unnamed;

public final class RadioButton extends MultiLineTextItem {

    //List of all radio buttons on a screen
    public static ItemGroup group = new ItemGroup();
    //Radio button size
    private int buttonSize = style.getBoxSize();
    public boolean selected;

    public RadioButton(int id, int padding, int maxWidth, String text, int selectedId) {
        super(maxWidth, id, padding, text, true);

        // Selected only when its own id equals selectedId.
        if (selectedId == id) {
            selected = true;
        } else {
            selected = false;
        }

        //Add this to the global group
        group.addItem(this, selected);
    }

    /**
     * Returns the check value
     */
    private int getSelectedIndex() {
        return (selected) ? 1 : 0;
    }

    /**
     * Wraps the text to the room left beside the button
     */
    public final void wrapText(int max) {
        // Leaves room for the button plus a 6 px gap.
        super.wrapText(max - buttonSize - 6);
    }

    /**
     * Text extent plus the room taken by the button
     */
    public final int getX() {
        return super.getX() + buttonSize + 6;
    }

    public final void paintContent(int x, int y, int w, int h, Painter painter) {
        // Direction 0 puts the button at the left with the text 3 px after it. Otherwise the
        // button sits at the right edge.
        if (style.getDirection() == 0) {
            int bX = x + 0;
            int bY = y + (h - buttonSize) / 2;
            drawRadio(bX, bY, painter);

            bX += buttonSize + 3;
            super.paintContent(bX, y, w - buttonSize - 3, h, painter);
        } else {
            int bX = x + w - buttonSize;
            int bY = y + (h - buttonSize) / 2;
            drawRadio(bX, bY, painter);
            super.paintContent(x, y, w - buttonSize - 3, h, painter);
        }
    }

    private void drawRadio(int x, int y, Painter painter) {
        painter.setColor(style.getMetric((byte) 2));
        for (int i = 0; i < 2; i++) {
            // Two nested rounded rectangles draw a 2 px circular border.
            painter.drawRoundRect(x + i, y + i, buttonSize - 2 * i - 1, buttonSize - 2 * i - 1, 40, 40);
        }
        if (selected) {
            int size = buttonSize - 4;
            x += 2;
            y += 2;

            if (style.getDirection() == 0) {
                painter.fillArc(x + 3, y + 3, size - 4, size - 4, 20, 20);
            } else {
                painter.fillArc(x + 3, y + 3, size - 4, size - 4, 20, 20);
            }
        }
    }

    public final int handleInput(int keyCode, int direction) {
        //Check if the option is selected
        if (getSelectedIndex() == 1) {
            //return the screen id
            return screenId;
        }
        //Set this radio button as the only option that is selected
        group.selectById(screenId);

        return screenId;
    }
}
