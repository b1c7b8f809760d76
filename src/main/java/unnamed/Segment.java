/*
 * A ResultItem holding an owning settings object, label, position and value, plus a checked flag
 * that toggle flips. load, save and addItem do nothing, and save returns null.
 */
package unnamed;

public final class Segment extends ResultItem {
	public AppSettings owner;
	public String label;
	public String value;
	public boolean checked;

	public Segment(AppSettings owner, String label, int position, String value) {
		this.owner = owner;
		this.label = label;
		this.position = position;
		this.value = value;
		this.checked = false;
	}

	public final void load(byte[] data) {
	}

	public final byte[] save() {
		return null;
	}

	public final void addItem(FormScreen screen, int id, int position, String text, String owner) {
	}

	public final String getLabel() {
		return this.label;
	}

	public final void toggle() {
		this.checked = !this.checked;
	}
}
