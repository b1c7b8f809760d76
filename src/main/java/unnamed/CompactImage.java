/*
 * Serializes a named image to a byte array and back, storing either the original PNG bytes or raw
 * ARGB pixels. The layout is a 4-byte big-endian name length, then the name bytes, then one
 * storage-mode byte. After that comes either the PNG bytes, or width, height and one 4-byte int
 * per pixel. fromBytes decodes the image and, for PNG input, keeps the PNG bytes only when they
 * are fewer than the pixel count. Otherwise it switches to pixel mode, so a later toBytes writes
 * pixels read back from the image.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

public final class CompactImage implements Storable {

    /** Name of this image. */
    private String name = null;

    /**
     * Set by fromBytes; in integer mode toBytes reads its pixels from this image, so it must be
     * non-null then.
     */
    public Image image = null;

    // original PNG bytes
    private byte[] ai = null;

    /**
     * Filled from the decoded image at the end of fromBytes; the PNG constructor leaves both at 0,
     * which the PNG branch of toBytes never reads.
     */
    private int width = 0;
    private int height = 0;

    private static final byte ENCODING_PNG     = 1;
    private static final byte ENCODING_INTEGER = 0;
    /**
     * Written as the mode byte after the name; the default 1 equals ENCODING_PNG.
     */
    private byte storageMode = 1;

    /**
     * Keeps the given bytes as PNG data without decoding them, so image stays null; toBytes in PNG
     * mode needs only the name and these bytes.
     */
    public CompactImage(String s, byte[] aByte) {
        name = s;
        ai = aByte;
        this.storageMode = ENCODING_PNG;
    }

    // storable
    public CompactImage() {
    }

    public final byte[] toBytes() {
        byte[] byName = new TextHolder(this.name).getBytes();
        // Header is 4 length bytes, the name bytes and 1 mode byte, e.g. a 5-byte name gives 10.
        int headerBytes = 4 + byName.length + 1;

        int[] sRgbDataIntegers = null;
        int totalBytes;

        if ( this.storageMode == ENCODING_INTEGER ) {
            // One int per pixel with scan length equal to width, e.g. a 10x20 image gives 200
            // ints, which take 800 bytes, plus 8 for width and height.
            sRgbDataIntegers = new int[ this.width* this.height];
            this.image.getRGB(sRgbDataIntegers, 0, this.width, 0, 0, this.width, this.height);
            // make room for width and height
            totalBytes = headerBytes + (8 + sRgbDataIntegers.length * 4);
        } else {
            totalBytes = headerBytes + ai.length;
        }

        byte[] allBytes = new byte[totalBytes];

        putInt(byName.length, allBytes, 0);
        System.arraycopy(byName, 0, allBytes, 4, byName.length);
        int offset = 4 + byName.length;

        allBytes[offset] = this.storageMode;
        offset++;


        if ( this.storageMode == ENCODING_INTEGER ) {
            // width and height
            putInt(this.width, allBytes, offset);
            offset += 4;
            putInt(this.height, allBytes, offset);
            offset += 4;

            putIntArray(sRgbDataIntegers, 0, allBytes, offset, sRgbDataIntegers.length);
        } else {
            System.arraycopy(this.ai, 0, allBytes, offset, ai.length);
        }

        return allBytes;
    }

    public final void fromBytes(byte[] ai3)
    {
        int nameLen = getInt(ai3, 0);
        try
        {
            // The name is decoded as UTF8, falling back to the platform default charset if that
            // encoding is unavailable.
            this.name = new String(ai3, 4, nameLen, "UTF8");
        } catch(UnsupportedEncodingException e)
        {
            this.name = new String(ai3, 4, nameLen);
            e.printStackTrace();
        }

        int offset = 4 + nameLen;

        // The mode byte chooses between the pixel branch and the PNG branch below.
        storageMode = ai3[offset];
        offset++;

        if ( storageMode == ENCODING_INTEGER ) {
            width = getInt(ai3,offset);
            offset += 4;
            height = getInt(ai3,offset);
            offset += 4;

            // The pixel count comes from the remaining length divided by 4, not from width times
            // height.
            int anRGB[] = new int[ (ai3.length-offset)/4 ];
            getIntArray(ai3, offset, anRGB, 0, anRGB.length);

            // Passing true keeps the alpha channel of each ARGB value.
            this.image = Image.createRGBImage(anRGB, width, height, true);
        } else {
            this.image = Image.createImage(ai3, offset, ai3.length - offset);

            // E.g. a 64x64 image held in 3000 PNG bytes compares 12000 < 16384, so the PNG bytes
            // are kept.
            if ( storageModeShouldBeChanged(ai3.length-offset) ) {
                // keep original PNG bytes, PNG is smallest
                this.ai = new byte[ai3.length - offset];
                System.arraycopy(ai3, offset, this.ai, 0, ai3.length - offset);
            } else {
                // The PNG bytes are not copied here, so the next toBytes takes the pixel path and
                // reads pixels from image.
                storageMode = ENCODING_INTEGER;
            }
        }

        // Both branches take the size from the decoded image, overwriting the values read in the
        // pixel branch.
        width = image.getWidth();
        height = image.getHeight();
    }

    /**
     * Tells whether the PNG bytes are smaller than the raw pixel data.
     */
    private boolean storageModeShouldBeChanged(int lengthImage) {
        if (storageMode != ENCODING_PNG) return false;

        // Both sides are multiplied by 4, so this compares the PNG byte length with width times
        // height.
        if ( (lengthImage*4) < (image.getWidth() * image.getHeight()*4) ) return true;
        else return false;
    }

    /**
     * Big-endian: e.g. 0x01020304 is written as the bytes 1, 2, 3, 4.
     */
    private static void putInt(int value, byte[] bytes, int offset) {
        bytes[offset] = (byte) (value >> 24 & 0xff);
        bytes[offset + 1] = (byte) (value >> 16 & 0xff);
        bytes[offset + 2] = (byte) (value >> 8 & 0xff);
        bytes[offset + 3] = (byte) (value & 0xff);
    }

    private void putIntArray(int[] values, int start, byte[] bytes, int offset, int count) {
        int end = start + count;
        for (int i = start; i < end; i++) {
            putInt(values[i], bytes, offset);
            offset += 4;
        }
    }

    private static int getInt(byte[] bytes, int offset) {
        // Masking each byte with 0xff stops negative bytes from sign-extending before they are
        // shifted into place.
        return ((bytes[offset] & 0xff) << 24) + ((bytes[offset + 1] & 0xff) << 16)
                + ((bytes[offset + 2] & 0xff) << 8) + (bytes[offset + 3] & 0xff);
    }

    private void getIntArray(byte[] bytes, int offset, int[] values, int start, int count) {
        int end = start + count;
        for (int i = start; i < end; i++) {
            values[i] = getInt(bytes, offset);
            offset += 4;
        }
    }
}
