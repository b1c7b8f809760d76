package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

/**
 * Byte layout: 4-byte big-endian name length, the name bytes, one format byte, then either width,
 * height and one 4-byte ARGB int per pixel (FORMAT_RGB) or the encoded image bytes unchanged
 * (FORMAT_ENCODED). Image bytes run to the end of the array, so nothing may follow them.
 */
public final class ImageRecord implements ByteSerializable {
    private String imageName = null;
    public Image image = null;
    private byte[] imageData = null;
    private int width = 0;
    private int height = 0;
    private static final int FORMAT_RGB = 0;
    private static final int FORMAT_ENCODED = 1;
    private byte format = FORMAT_ENCODED;

    public ImageRecord(String name, byte[] data) {

        imageName = name;
        imageData = data;
        format = FORMAT_ENCODED;
    }
    
    public ImageRecord() {
    }

    public final byte[] getBytes2() {
        byte[] nameData = new TextRecord(imageName).getBytes2();
        
        // Example: a 5-byte name and a 2x3 RGB image give 4 + 5 + 1 + 4 + 4 + 6*4 = 42 bytes; in
        // encoded form the size is 10 plus the data length.
        int totalSize = 4 + nameData.length + 1; // size + nameData + format
		
        int[] pixels = null;
        if (format == FORMAT_RGB) {
			// List rgb
            pixels = new int[width * height];
            image.getRGB(pixels, 0, width, 0, 0, width, height);
            totalSize = totalSize + 4 + 4 + pixels.length * 4; // w + h + list
        } else {
            // The encoded format needs imageData to be non-null.
            totalSize += imageData.length;
        }
        int offset = 0;
        
		//  Write size
        byte[] buffer = new byte[totalSize];
        
        writeInt(nameData.length, buffer, offset);
        offset = offset + 4;
        
		// Write nameData
        System.arraycopy(nameData, 0, buffer, offset, nameData.length);
        offset = offset + nameData.length;
        
		// Write format
        buffer[offset] = format;
        offset++;
        
		// Write image
        if (format == FORMAT_RGB) {
			// Write width
            writeInt(width, buffer, offset);
            
			// Write height
            offset = offset + 4;
            writeInt(height, buffer, offset);
            
			// Write list
            offset = offset + 4;
            writeInts(pixels, 0, buffer, offset, pixels.length);
        } else {
			// Write image data
            System.arraycopy(imageData, 0, buffer, offset, imageData.length);
        }
        return buffer;
	}

    public final void setBytes(byte[] data) {
        int offset = 0;
        
        int nameLen = readInt(data, offset);
        offset = offset + 4;
        
		try {
            // Name bytes are decoded with the detected charset; if it is unsupported, the platform
            // default is used.
            imageName = new String(data, offset, nameLen, UnitFormatter.detectCharset());
        } catch (java.io.UnsupportedEncodingException e) {
            imageName = new String(data, offset, nameLen);
            e.printStackTrace();
        }
        offset += nameLen;
        
		format = data[offset];

        offset++;
        
		if (format == FORMAT_RGB) {
			// Image from list
            
			// Get width
            width = readInt(data, offset);
			// Get height
            offset = offset + 4;
            height = readInt(data, offset);
            
            offset = offset + 4;
			// Read image data
            int[] pixels = new int[(data.length - offset) / 4];
            readInts(data, offset, pixels, 0, pixels.length);
            image = Image.createRGBImage(pixels, width, height, true);
        } else {
			// Read image data
            image = Image.createImage(data, offset, data.length - offset);
			// Check image size and data
            if (isSmallerThanPixels(data.length - offset)) {
                imageData = new byte[data.length - offset];
                System.arraycopy(data, offset, imageData, 0, data.length - offset);
            } else {
                format = FORMAT_RGB;
            }
        }
        // Width and height always come from the decoded image, overriding the header values.
        width = image.getWidth();
        height = image.getHeight();
    }
    
    private boolean isSmallerThanPixels(int size) {
        boolean isSmaller;

        if (format != FORMAT_ENCODED)
            return false;
        
        // Both sides are scaled by 4, so this holds when size < width*height; a 10x10 image needs
        // fewer than 100 encoded bytes.
        if (size * 4 < image.getWidth() * image.getHeight() * 4) {
            isSmaller = true;
        } else {
            isSmaller = false;
        }
        return isSmaller;
    }

	// Converts an Int32 into a byte array
    private static void writeInt(int value, byte[] buffer, int offset) {
        // Big-endian, most significant byte first: 300 is written as 00 00 01 2C.
        buffer[offset] = (byte) ((value >> 24) & 0x000000ff);
        buffer[offset + 1] = (byte) ((value >> 16) & 0x000000ff);
        buffer[offset + 2] = (byte) ((value >> 8) & 0x000000ff);
        buffer[offset + 3] = (byte) (value & 0x000000ff);
    }
    
	// Converts a list of Int32 into a byte array
    private void writeInts(int[] values, int valuesOffset, byte[] buffer, int offset, int count) {
        // Writes count ints of 4 bytes each, starting at offset; buffer must hold count*4 bytes
        // from there.
        final int end = valuesOffset + count;
        for (int i = valuesOffset; i < end; i++) {
            writeInt(values[i], buffer, offset);
            offset += 4;
        }
    }

	// Converts a byte array into Int32
    private static int readInt(byte[] data, int offset) {
        int firstByte = 0;
        int result = 0;
        firstByte = data[offset];
        // Masking with 0xFF undoes the sign extension of the byte, so 0x80 gives 128 rather than
        // -128 before the shift.
        result = (firstByte & 0xFF) << 24;
        
        firstByte = data[offset + 1];
        result |= (int) (firstByte & 0xFF) << 16;
        
        firstByte = data[offset + 2];
        result |= (int)(firstByte & 0xFF) << 8;
        
        firstByte = data[offset + 3];
        result |= (int) (firstByte & 0xFF);
        
        return result;
    }
    
	// Converts a byte array into a list of Int32
    private void readInts(byte[] data, int offset, int[] values, int valuesOffset, int count) {
        final int end = valuesOffset + count;
        for (int i = valuesOffset; i < end; i++) {
            values[i] = readInt(data, offset);
            offset += 4;
        }
    }
}
