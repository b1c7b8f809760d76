/*
 * Lazily supplies an Image from a source chosen by a kind byte: 0 wraps a given image, 1 and 3
 * fetch by path from ImageCache, and 2 reads a classpath resource and decodes it. getImage loads
 * on first use or after release. release drops the image only for kinds 1 and 2. Kind 2 keeps its
 * raw bytes, so a reload decodes again without rereading the resource.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageHolder
{
   private byte kind;
   private Image image;
   private String resourcePath;
   private byte[] imageBytes;

   public ImageHolder(Image img) {
      this.image = img;
      this.kind = 0;
   }

   public ImageHolder(byte kind, String resourcePath) {
      this.kind = kind;
      this.resourcePath = resourcePath;
   }

   private void ensureLoaded() {
      switch (this.kind) {
         case 1: case 3: {
            this.image = ImageCache.getInstance().getImage(this.resourcePath);
            break;
         }
         case 2 : {
            readResource();
            decodeBytes();
         }
         case 0 :
      }

   }
   private void decodeBytes() {
      try {
          this.image = Image.createImage(new ByteArrayInputStream(this.imageBytes));
      } catch (Exception e) {
         ImageCache.getInstance();
         // A decode failure yields a 1x1 blank image, so getImage still returns an image.
         this.image = ImageCache.createBlankImage(1, 1);
         e.printStackTrace();
      }
   }

   private void readResource() {
      // Bytes are read once and kept across release calls.
      if (this.imageBytes != null) {
         return;
      }
      // The leading slash makes the path absolute from the classpath root.
      InputStream is = getClass().getResourceAsStream(new StringBuffer().append("/").append(this.resourcePath).toString());
      try {
         this.imageBytes = new byte[is.available()];
         is.read(this.imageBytes);
      }
      catch (IOException ie) {
         ie.printStackTrace();
      }
      finally {
         if (is != null) {
            try {
               is.close();
            } catch (IOException ce) {
               ce.printStackTrace();
            }
         }
      }
   }

   public final Image getImage() {
      if (this.image == null) ensureLoaded();
      return this.image;
   }

   /**
    * Kinds 0 and 3 keep their image, so a later getImage does no work for them.
    */
   public final void release() {
      switch (this.kind) {
         case 1:
         case 2: {
            this.image = null;
            break;
         }
         case 3:
         case 0 :
      }
   }
}
