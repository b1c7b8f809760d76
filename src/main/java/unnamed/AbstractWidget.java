/*
 * Abstract base for visible widgets: it passes id, text, format name and flag on to Widget and
 * leaves measuring, painting, refresh timing and value setting to subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * UI组件抽象类,定义可见组件的绘制接口<br>
 *
 * <br>
 */
public abstract class AbstractWidget extends Widget {
    public AbstractWidget(int id, String text, String formatName, boolean flag) {
        super(id, text, formatName, flag);
    }

    /**
     * Without a format name the widget uses the fixed name "default-format".
     */
    public AbstractWidget(int id, String text, boolean flag) {
        this(id, text, "default-format", flag);
    }

    public abstract int getPreferredWidth();

    public abstract int getRefreshInterval();

    public abstract void paintContents(int x, int y, int width, int height, Graphics graphics);

    public abstract Object canExit();

    public abstract String allowsBack();

    public abstract void setValue(Object value);

    public abstract void setText(String text);

    public abstract int measureExtra(int first, int second);

    public abstract boolean isRefreshDue();
}
