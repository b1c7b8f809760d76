package unnamed;

/**
 * Base class of all properties in a style hierarchy. Properties are generic
 * containers of prefetched variables.
 * <p>
 * Hierarchy: A properties can have a parent properties value container from
 * which the missing (not set) values could be borrowed.
 * 
 */
public class BaseRecord {
	/**
	 * Unique identifier of the properties.
	 */
	public final int id;

	/**
	 * Values the current properties holds. A null entry means that the value
	 * is not set.
	 */
	private Object values[];

	/**
	 * Reference to the parent properties.
	 */
	public BaseRecord parent;

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            unique identifier.
	 * @param parent
	 *            parent or null when there is none. Expected to be of the same
	 *            type as the current properties.
	 * @param valueSize
	 *            the maximal number of values (parameters) the current
	 *            properties is allowed to hold.
	 */
	public BaseRecord(int id, BaseRecord parent, int valueSize) {
		this.id = id;
		values = new Object[valueSize];
		this.parent = parent;
	}

	/**
	 * Assigns a property a new value. A null value is ignored.
	 * 
	 * @param property
	 * @param value
	 */
	public final void setField(byte property, Object value) {
		// Property indexes run from 0 to valueSize - 1. Anything outside that range, including a
		// negative byte, throws ArrayIndexOutOfBoundsException. Because null is ignored, a value
		// once set can be overwritten but never cleared back to "not set".
		if (value != null) {
			values[property] = value;
		}
	}

	public final void setField(byte property, boolean value) {
		setField(property, new Boolean(value));
	}

	public final void setField(byte property, byte value) {
		setField(property, new Byte(value));
	}

	public final void setField(byte property, int value) {
		setField(property, new Integer(value));
	}

	/**
	 * Returns the value set directly on these properties, or null when it is
	 * not set. The typed getters fall back to the parent.
	 * 
	 * @param property
	 * @return
	 */
	public final Object getField(byte property) {
		return values[property];
	}

	/**
	 * A stored value of another wrapper type counts as not set, so lookup falls through to the
	 * parent. The chain ends at a root, which answers false (0 for the numeric getters).
	 */
	public final boolean getBoolean(byte property) {
		Object result = getField(property);
		if (result instanceof Boolean)
			return ((Boolean) result).booleanValue();
		if (parent == null)
			return false;
		return parent.getBoolean(property);
	}

	public final byte getByte(byte property) {
		Object result = getField(property);
		if (result instanceof Byte)
			return ((Byte) result).byteValue();
		if (parent == null)
			return 0;
		return parent.getByte(property);
	}

	public final int getInt(byte property) {
		Object result = getField(property);
		if (result instanceof Integer)
			return ((Integer) result).intValue();
		if (parent == null)
			return 0;
		return parent.getInt(property);
	}

	/** Byte property with parent fallback (layout settings, style flags). */
	public final byte getByteField(byte property) {
		return getByte(property);
	}

	public final byte getSetting(byte property) {
		return getByte(property);
	}

	public final byte getSizeMode(byte property) {
		return getByte(property);
	}

	public final byte getFlag(byte property) {
		return getByte(property);
	}

	public final byte getValue(byte property) {
		return getByte(property);
	}

	/** Int property with parent fallback (sizes, colours, paddings, margins). */
	public final int getNumber(byte property) {
		return getInt(property);
	}

	public final int getMetric(byte property) {
		return getInt(property);
	}

	public final int getSpacing(byte property) {
		return getInt(property);
	}

	public final int getPadding(byte property) {
		return getInt(property);
	}

	public final int getColor(byte property) {
		return getInt(property);
	}

	public String toString() {
		return "[" + getClass().getName() + ": " + id + "], "
				+ "properties:" + values.toString();
	}
}
