/*
 * Holds a named record of key/int pairs in two parallel fixed-size arrays, filled by position with
 * put. A "TLocation" key makes getKindCode return 2 instead of 3, and toString writes
 * name^size^key^value^ and so on, ending with a trailing ^.
 */
package unnamed;

public final class SerialRecord {

	public String name;

	private String kind;

	private String[] keys;

	private int[] values;

	public Integer code;

	public SerialRecord(String name, int size) {
		this.name = name;
		this.kind = "Address";
		this.keys = new String[size];
		this.values = new int[size];
	}

	/**
	 * p must be below the size given to the constructor, and once the Circle kind is set it is
	 * never reset.
	 */
	public final void put(String key, int value, int p) {
		if (key.equals("TLocation"))
			this.kind = "Circle";
		this.keys[p] = key;
		this.values[p] = value;
	}

	public final String getKey(int index) {
		if (index >= this.keys.length)
			return null;
		return this.keys[index];
	}

	public final int getIntValue(int index) {
		if (index >= this.keys.length)
			return -1;
		return this.values[index];
	}

	public final int size() {
		return this.keys.length;
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.name).append('^');
		sb.append(this.keys.length).append('^');
		for (int i = 0; i < this.keys.length; i++) {
			sb.append(this.keys[i]).append('^');
			sb.append(this.values[i]).append('^');
		}
		return sb.toString();
	}

	public final int getKindCode() {
		if (this.kind.equals("Circle")) {
			return 2;
		}
		return 3;
	}
}
