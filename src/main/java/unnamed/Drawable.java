/*
 * Contract for objects painted in two passes, top and bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable { 
    public abstract void paintTop(Graphics g);
    public abstract void paintBottom(Graphics g);
}
