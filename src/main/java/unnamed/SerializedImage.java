/*
 * Converts a named image to and from bytes. The layout is a 4-byte big-endian name length, the
 * name bytes and one format byte. Format 0 then holds width, height and one big-endian ARGB int
 * per pixel; format 1 holds the encoded image bytes unchanged. fromBytes creates the Image and,
 * for format 1, keeps the raw bytes only when fitsRaw allows, otherwise switching to format 0 so a
 * later toBytes writes pixels.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

public final class SerializedImage implements ByteConvertible
{
	private String name = null;
	public Image image = null;
	private byte[] rawData = null;
	private int width = 0;
	private int height = 0;

	private byte format = 1;

	public SerializedImage(String name, byte[] data)
	{
		this.name = name;
		this.rawData = data;
		this.format = 1;
	}

	/**
	 * Used before fromBytes, which fills every field.
	 */
	public SerializedImage()
	{

	}
	
	public byte[] toBytes()
	{
		byte[] nameBytes = new StringPayload(this.name).toBytes();
		// For a 5-byte name and a 2x3 image in format 0, the size is 4+5+1+8+24 = 42.
		int size = 4 + nameBytes.length + 1;
		int[] pixels = null;
		if (this.format == 0)
		{
			pixels = new int[this.width * this.height];
			this.image.getRGB(pixels, 0, this.width, 0, 0, this.width, this.height);
			size = size + 8 + pixels.length * 4;
		}
		else
		{
			// Format 1 needs rawData, set by the two-argument constructor or kept by fromBytes.
			size += rawData.length;
		}

		byte[] result = new byte[size];
		writeInt(nameBytes.length, result, 0);
		System.arraycopy(nameBytes, 0, result, 4, nameBytes.length);
		int pos = 4 + nameBytes.length;
		result[pos] = this.format;
		++pos;
		if (this.format == 0)
		{
			writeInt(this.width, result, pos);
			pos += 4;
			writeInt(this.height, result, pos);
			pos += 4;
			writeInts(pixels, 0, result, pos, pixels.length);
		}
		else
		{
			System.arraycopy(this.rawData, 0, result, pos, this.rawData.length);
		}

		return result;
	}

	public void fromBytes(byte[] data)
	{
		
		int nameLength = readInt(data, 0);
		try
		{
			this.name = new String(data, 4, nameLength, "UTF8");
		}
		catch (UnsupportedEncodingException e)
		{
			this.name = new String(data, 4, nameLength);
			e.printStackTrace();
		}

		int pos = 4 + nameLength;
		this.format = data[pos];
		++pos;
		if (this.format == 0)
		{
			this.width = readInt(data, pos);
			pos += 4;
			this.height = readInt(data, pos);
			pos += 4;
			// The pixel count comes from the remaining bytes divided by 4, not from width times
			// height.
			int[] pixels = new int[(data.length - pos) / 4];
			this.readInts(data, pos, pixels, 0, pixels.length);
			this.image = Image.createRGBImage(pixels, this.width, this.height, true);
		}
		else
		{
			this.image = Image.createImage(data, pos, data.length - pos);
			if (this.fitsRaw(data.length - pos))
			{
				this.rawData = new byte[data.length - pos];
				System.arraycopy(data, pos, this.rawData, 0, data.length - pos);
			}
			else
			{
				this.format = 0;
			}
		}

		this.width = this.image.getWidth();
		this.height = this.image.getHeight();
		return;
		
	}

	/**
	 * The *4 on both sides cancels, so raw bytes are kept only when fewer than width*height. For a
	 * 100x100 image, 3000 bytes are kept and 12000 switch the image to format 0.
	 */
	private boolean fitsRaw(int rawLength)
	{
		boolean fits = true;
		if (this.format != 1)
		{
			fits = false;
		}
		else if (rawLength * 4 >= this.image.getWidth() * this.image.getHeight() * 4)
		{
			fits = false;
		}

		return fits;
	}

	/**
	 * Big-endian: 258 becomes 00 00 01 02.
	 */
	private static void writeInt(int value, byte[] buffer, int pos)
	{
		buffer[pos] = ((byte)(value >> 24 & 255));
		buffer[(pos + 1)] = ((byte)(value >> 16 & 255));
		buffer[(pos + 2)] = ((byte)(value >> 8 & 255));
		buffer[(pos + 3)] = ((byte)(value & 255));
		return;
	}

	private void writeInts(int[] input, int index, byte[] buffer, int pos, int count)
	{
		int total = index + count;
		int current = index;
		while (current < total)
		{
			writeInt(input[current], buffer, pos);
			pos += 4;
			++current;
		}

		return;
	}

	/**
	 * Masking each byte with 255 stops a byte like 0xFF from sign-extending to -1 before the
	 * shift.
	 */
	private static int readInt(byte[] buffer, int pos)
	{
		return ((buffer[pos] & 255) << 24)
			+ ((buffer[pos + 1] & 255) << 16)
			+ ((buffer[pos + 2] & 255) << 8)
			+ (buffer[pos + 3] & 255);
	}

	private void readInts(byte[] buffer, int pos, int[] output, int index, int count)
	{
		int total = index + count;
		int current = index;
		while (current < total)
		{
			output[current] = readInt(buffer, pos);
			pos += 4;
			++current;
		}

		return;
	}
}
