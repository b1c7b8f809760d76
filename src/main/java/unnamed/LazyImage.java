/*
 * Wraps a MIDP Image that can be built at once or loaded on first use, and that can later be
 * dropped to free memory. kind selects the source: 1 and 3 look the image up in ImageCache by
 * resourceName, and 2 decodes bytes that were either given to the constructor or read from the
 * classpath resource named resourceName. getImage loads while image is null, and releaseImage
 * clears image only for the cases that can load it again.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class LazyImage
{
    /**
     * With a value other than 1, 2 or 3 from the (byte, String) constructor, loadImage does
     * nothing and getImage keeps returning null.
     */
    private byte kind;
    public Image image;
    private String resourceName;
    /**
     * The bytes are kept after decoding, so a released kind 2 image decodes again without reading
     * the resource again.
     */
    private byte[] data;

    public LazyImage(Image i)
    {
        image = i;
        kind = 1;
    }

    public LazyImage(int width, int height)
    {
        image = ImageCache.createBlankImage(width, height);
        kind = 1;
    }
    
    public LazyImage(byte[] content)
    {
        data = content;
        kind = 2;
    }

    /**
     * Nothing is loaded until getImage first runs.
     */
    public LazyImage(byte flags, String path)
    {
        kind = flags;
        resourceName = path;
    }

    public LazyImage(int[] RGB, int width, int height, boolean processAlpha)
    {
        image = Image.createRGBImage(RGB, width, height, processAlpha);
        kind = 1;
    }

    private void loadImage()
    {
        switch(kind)
        {
            case 1:
            case 3:                
                image = ImageCache.getInstance().findImage(resourceName);
                break;
                
            case 2:
                readResource();
                decodeData();
                break;
        }
    }

    /**
     * Any exception while decoding leaves a 1x1 blank image in place of null.
     */
    private void decodeData()
    {
        try
        {
            image = Image.createImage(new ByteArrayInputStream(data));
        } catch(Exception e)
        {
            ImageCache.getInstance();
            image = ImageCache.createBlankImage(1, 1);
            e.printStackTrace();
        }
    }

    private void readResource()
    {
        // Bytes that came from the constructor or from an earlier read are reused as they are.
        if(data != null)
            return;

        // The name is resolved from the classpath root; when the resource is missing, data stays
        // null.
        InputStream is = getClass().getResourceAsStream(new StringBuffer().append("/").
                                                        append(resourceName).toString());
        if(is == null)
            return;
        try
        {
            // The stream is read until it ends.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while((n = is.read(buf)) != -1)
                out.write(buf, 0, n);
            data = out.toByteArray();
        } catch(IOException e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                is.close();
            } catch(IOException e)
            {
            }
        }
    }

    /**
     * While the lookup keeps failing, every call tries the load again.
     */
    public final Image getImage()
    {
        if(image == null)
        {
            loadImage();
        }
        return image;
    }

    /**
     * Both size getters return 0 when no image can be obtained, which lets callers size items
     * without loaded images.
     */
    public final int getWidth2()
    {
        if(getImage()==null)return 0;
        return getImage().getWidth();
    }

    public final int getHeight2()
    {
        if(getImage()==null)return 0;
        return getImage().getHeight();
    }

    /**
     * Loads the image on demand; an image must be obtainable, because no null check is made here.
     */
    public final void getRgb(int[] data, int offset, int scanlength, int x,int y, int width, int height)
    {
        this.getImage().getRGB(data,offset,scanlength, x, y,width, height);
    }

    public final void releaseImage()
    {
        // Kind 1 with a cache name and kind 2 drop the decoded image so that the next getImage
        // loads it again. Kind 2 keeps its bytes, so it only decodes again. Kind 3 keeps its image.
        switch (kind)
        {
            case 1:
                // Images built directly have no name, and loadImage could not find them again, so
                // they keep their image.
                if(resourceName != null)
                    image = null;
                break;
            case 2:
                image = null;
                break;
        }
    }
}
