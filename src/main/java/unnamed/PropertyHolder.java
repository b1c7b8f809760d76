package unnamed;

/**
 * Base class of all properties in a style hierarchy. Properties are generic
 * containers of prefetched variables.
 * <p>
 * Hierarchy: A properties can have a parent properties value container from
 * which the missing (not set) values could be borrowed.
 * 
 */
public class PropertyHolder {
	/**
	 * Unique identifier of the properties.
	 */
	public final String name;

	/**
	 * Values the current properties holds. A null entry means that the value
	 * is not set.
	 */
	private Object values[];

	/**
	 * Reference to the parent properties.
	 */
	public PropertyHolder parent;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            unique identifier.
	 * @param parent
	 *            parent or null when there is none. Expected to be of the same
	 *            type as the current properties.
	 * @param valueSize
	 *            the maximal number of values (parameters) the current
	 *            properties is allowed to hold.
	 */
	public PropertyHolder(String name, PropertyHolder parent, int valueSize) {
		// All fields are assigned before this point, so leaving early still gives a complete
		// object.
		this.name = name;
		values = new Object[valueSize];
		this.parent = parent;
		if (this.parent == null) {
			// root (parent-less) properties are expected to be named
			// "default-..."
			if (!this.name.startsWith("default-")) {
				return;
			}
		} else {
			getClass().isInstance(this.parent);
		}
	}

	/**
	 * Assigns a property a new value. A null value is ignored.
	 * 
	 * @param property
	 * @param value
	 */
	public final void setProperty(byte property, Object value) {
		// Property indexes run from 0 to valueSize - 1. Anything outside that range, including a
		// negative byte, throws ArrayIndexOutOfBoundsException. Because null is ignored, a value
		// once set can be overwritten but never cleared back to "not set".
		if (value != null) {
			values[property] = value;
		}
	}

	public final void setBooleanProperty(byte property, boolean value) {
		setProperty(property, new Boolean(value));
	}

	public final void setByteProperty(byte property, byte value) {
		setProperty(property, new Byte(value));
	}

	public final void setIntProperty(byte property, int value) {
		setProperty(property, new Integer(value));
	}

	/**
	 * Returns the value set directly on these properties, or null when it is
	 * not set. The typed getters fall back to the parent.
	 * 
	 * @param property
	 * @return
	 */
	public final Object getProperty(byte property) {
		return values[property];
	}

	/**
	 * A stored value of another wrapper type counts as not set, so lookup falls through to the
	 * parent. The chain ends at a root, which answers false (0 for the numeric getters).
	 */
	public final boolean getBooleanProperty(byte property) {
		try {
			Object result = getProperty(property);
			if (result != null)
				return (Boolean) result;
		} catch (ClassCastException e) {
		}
		if (parent == null)
			return false;
		return parent.getBooleanProperty(property);
	}

	public final byte getByteProperty(byte property) {
		try {
			Object result = getProperty(property);
			if (result != null)
				return (Byte) result;
		} catch (ClassCastException e) {
		}
		if (parent == null)
			return 0;
		return parent.getByteProperty(property);
	}

	public final int getIntProperty(byte property) {
		try {
			Object result = getProperty(property);
			if (result != null)
				return (Integer) result;
		} catch (ClassCastException e) {
		}
		if (parent == null)
			return 0;
		return parent.getIntProperty(property);
	}

	public String toString() {
		return "[" + getClass().getName() + ": " + name + "], "
				+ "properties:" + values.toString();
	}
}
