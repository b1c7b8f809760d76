/*
 * Storable holder of a byte array, kept by reference and null until set.
 */
package unnamed;

public final class DataHolder implements Storable
{
	public byte[] data = null;

	public DataHolder(){

	}

	public DataHolder(byte[] data){
		this.data = data;
	}

	public final byte[] getData() {
		return data;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}
}
