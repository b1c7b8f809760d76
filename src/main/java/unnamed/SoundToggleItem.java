package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoundToggleItem extends ZoomBarView
{
    /**
     * Index by level: level 0 is 100 percent, level 4 is 0 percent.
     */
    public static int[] VOLUME_LEVELS = new int[] { 100, 75, 50, 25, 0 };
    private static Image soundOffImage = null, soundOnImage = null;


    public SoundToggleItem(final int index, final int parentType, final FormScreen parent)
    {
        super(index, parentType, parent);
    }


    public final int getAnchor(final int action, final int index)
    {
        // On select or confirm, saves the chosen level, updates analytics, refreshes screen 2006
        // and closes the popup, returning -1001.
        if(action == KeyCodes.SELECT || action == KeyCodes.CONFIRM)
    	{    
			AppContext.getInstance().session.settings.volumeLevel = level;
    		Analytics.getInstance().volume = AppContext.getInstance().session.settings.getVolume();

            ((MainScreen) getApp().screens.getScreen(2006))
                .refresh();

            ((ListPopup) owner).close(this);
            return -1001;
    	}
        else
    	{
            return super.getAnchor(action, index);
    	}
    }

    /**
     * Images are static, so once loaded they are shared by every instance.
     */
    public final void loadImages()
    {
        if (getSmallImage() == null)
        {
            soundOffImage = DrawUtil.loadImage("notifications/sound_off.png");
        }

        if (getBigImage() == null)
        {
            soundOnImage = DrawUtil.loadImage("notifications/sound_on.png");
        }
    }


    public final int[] getScales()
    {
        return VOLUME_LEVELS;
    }


    public final Image getBigImage()
    {
        return soundOnImage;
    }


    public final Image getSmallImage()
    {
        return soundOffImage;
    }


    public final void paintLabel(final Graphics g, final int x, final int y)
    {
        // level must stay within 0 to 4 or the lookup throws.
        drawBar(g, x, y, new StringBuffer().append(VOLUME_LEVELS[level]).append("%").toString());
    }
}
