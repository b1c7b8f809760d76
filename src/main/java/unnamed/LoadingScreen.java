/*
 * Shows an animated loading icon and, on request, a counter of the bytes sent and received, laid
 * out as one row at a height taken from the size record. The constructor adds the animation as
 * child 1 and the counter as child 2. measure sizes and places both; isInteractive refreshes the
 * counter text on each call, and every fifth frame it also calls the parent's isInteractive and
 * returns true. updateBar moves the laid-out row when the size record's height percentage changes.
 */
package unnamed;

/**
 * Loading indicator with an animation and an optional memory counter.
 */
public final class LoadingScreen extends LayoutContainer {

    private String unit = "KB";

    public boolean showMemory;

    /**
     * Constructor.
     * @param id integer
     */
    public LoadingScreen(int id, boolean showMemory) {
        // The bar flag is set only when the counter is shown.
        super(id, (showMemory ? AppConstants.BAR_FLAG : 0), false);
        // background image for loading animation
        AnimatedImageItem image = new AnimatedImageItem(
            1, 0, AppConstants.LOADING_STYLE,
            loadIcons, false, "", true, true);
        appendItem(image);
        // text item
        if (showMemory) {
            // Child 2 exists only with showMemory; measure and updateMemory both test for it
            // through findChild(2).
            MultiLineTextItem memory = new MultiLineTextItem(
                AppConstants.LOADING_STYLE, 2, AppConstants.MEMORY_TEXT_LAYOUT, "");
            appendItem(memory);
        }
        this.showMemory = showMemory;
        headerHeight = 10;
    }

    public final void measure(int parentWidth, int parentHeight,
                              int firstWidth, int secondHeight)
    {
        // Fixed left offset of 2; posY is left unchanged when there is no size record.
        posX = 2;
        // vertical position comes from the size record
        BaseRecord record = AppConstants.getInstance()
                                        .getRecord(AppConstants.SIZE_KEY);
        if (record != null) {
            // The record byte is a percentage, e.g. 40 with a screen height of 320 gives posY 128.
            posY = record.getNumber((byte) 3) * MainScreenManager
                        .getScreenHeight() / 100;
        }
        // first widget: loading animation
        Widget2 box = findChild(1);
        box.posX = posX + getLeftInset();
        box.posY = posY + getTopInset();
        box.width = box.computeWidth()
                        + box.getLeftInset() + box.getRightInset();
        box.height = box.computeHeight()
                        + box.getTopInset() + box.getBottomInset();
        width = getLeftInset() + box.computeWidth() + getRightInset();
        height = getTopInset() + box.computeHeight() + getBottomInset();
        Widget2 memory;
        if ((memory = findChild(2)) != null) {
            // second widget: memory counter
            memory.posX = box.posX + box.computeWidth();
            // Width is reserved for a five-digit value, so the row does not have to grow as the
            // count rises.
            String memoryString = "99999 " + unit;
            memory.width = memory.getLeftInset()
                          + Painter.measureString(
                                memory.style.getFont(), memoryString)
                          + memory.getRightInset();
            // The counter sits to the right of the animation, so the widths add up and the height
            // becomes the larger of the two.
            width += memory.width;
            memory.height = memory.style.getFontHeight()
                            + memory.getTopInset() + memory.getBottomInset();
            if (getTopInset() + memory.height + getBottomInset() > height) {
                height = getTopInset() + memory.height + getBottomInset();
            }
            int top = posY + getTopInset();
            // center both widgets vertically within the inner height
            int index = (height - getTopInset() - getBottomInset());
            // Example: an inner height of 30 and an animation height of 20 put the animation 5
            // pixels below the top inset.
            box.posY = top + (index - box.computeHeight()) / 2;
            memory.posY = top + (index - memory.height) / 2;
        }
        // Marks the layout as current; updateBar does nothing while needsLayout is set.
        layoutDone = true;
        needsLayout = false;
    }

    public final Object getValue() {
        return null;
    }

    public final String getText() {
        return null;
    }

    public final void setValue(Object value) {}

    public final void setText(String text) {}

    public final int handleInput(int keyCode, int action) {
        return 0;
    }

    public final boolean updateMemory(int count) {
        Widget2 box;
        if ((box = findChild(2)) != null) {
            // handle memory display
            int usage = MainScreenManager.getInstance().game.getSentBytes()
                        + MainScreenManager.getInstance().game.getReceivedBytes();
            // Below 1024 bytes the value is shown in hundredths of a KB: 512 bytes gives 51200 >>
            // 10 = 50, shown as 0.50, and 50 bytes gives 4, padded to 0.04. From 1024 bytes on,
            // whole KB are shown, so 3000 gives 2.
            String usageShow = (usage < 1024) ? 
                            "0." + (((usage * 100) >> 10) < 10 ? "0" : "") + 
                                ((usage * 100) >> 10) : 
                            "" + (usage >> 10);
            ((MultiLineTextItem) box).setText(usageShow + " " + unit);
        }
        // Returns true and runs the parent's isInteractive only when count is a multiple of 5; the
        // counter text is updated on every call.
        if (count % 5 == 0) {
            super.isInteractive();
            return true;
        }
        return false;
    }

    public final boolean isInteractive() {
        // Driven by the shared frame counter, so the text refreshes on each call.
        return updateMemory(MainScreenManager.frameCounter);
    }

    private static String[] loadIcons = new String[] {
            "app/loadIcon01.png",
            "app/loadIcon02.png",
            "app/loadIcon03.png",
            "app/loadIcon04.png"
    };
    
    public final void updateBar() {
        if (needsLayout) {
            return;
        }
        BaseRecord record = AppConstants.getInstance().
                                    getRecord(AppConstants.SIZE_KEY);
        if (record != null) {
            // Shifts the whole layout by the difference between the height the size record asks
            // for and the current posY. For example, 50 percent of a 320-pixel screen with posY at
            // 128 moves it down by 32.
            int deltaY =
                record.getNumber((byte) 3) * MainScreenManager.getScreenHeight() / 100 - posY;
            translateY(deltaY);
        }
    }
}
