/*
 * Stores a user profile as one '#'-separated text record: id, version, then the two lists
 * flattened with '^'. toBytes writes each list child as label^value. fromBytes reads the four
 * fields back and rebuilds the lists. Primary values contain a '^' themselves, so primary entries
 * are read as triples, while secondary entries are pairs.
 */
package unnamed;

public final class UserProfile implements ByteConvertible {

	public String id;
	public String version = "0";
	public TreeItem primaryList = new TreeItem("English", "English^ascii");
	public TreeItem secondaryList = new TreeItem("English", "ascii");

	public UserProfile() {
		id = "0";
	}

	public final void fromBytes(byte[] bytes) {
		TokenReader reader = new TokenReader(bytes);
		this.id = reader.readString();
		this.version = reader.readString();
		String val = reader.readString();
		setPrimaryList(val);
		val = reader.readString();
		setSecondaryList(val);
	}

	public final byte[] toBytes() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(id).append("#");
		buffer.append(version).append("#");
		buffer.append(encodePairs(primaryList)).append("#");
		buffer.append(encodePairs(secondaryList)).append("#");
		
		return TextUtil.getBytes(buffer.toString());
	}
	
	/**
	 * Joins label^value for each child, with '^' between children. For example, ("English",
	 * "English^ascii") gives "English^English^ascii".
	 */
	private static String encodePairs(TreeItem root) {
		StringBuffer buf = new StringBuffer();
		for (int pos = 0; pos < root.getChildCount(); ++pos) {
			buf.append(root.getChild(pos).label + '^' + root.getChild(pos).value.toString());
			if (pos < root.getChildCount() - 1) {
				buf.append('^');
			}
		}
		return buf.toString();
	}
	
	public final void setPrimaryList(String text) {
		// Empty text leaves the current list as it is, which keeps the default English entry for
		// profiles that have no stored list.
		if (TextUtil.isEmpty(text))
			return;

		// Newlines are treated as the same separator as '^' before splitting.
		text = text.replace('\n', '^');
		String[] parts = TextUtil.split(text, '^');
		if (primaryList.getChildCount() > 0) {
			primaryList.clearChildren();
		}
		// Each group of three parts becomes one child: the first part is the label and the next
		// two are rejoined as the value. "A^B^c" gives label A with value "B^c".
		for (int pos = 0; pos < parts.length; pos += 3) {
			primaryList.addChild(new TreeItem(parts[pos], (parts[pos + 1] + "^" + parts[pos + 2])));
		}
	}

	public final void setSecondaryList(String text) {
		if (TextUtil.isEmpty(text))
			return;

		text = text.replace('\n', '^');
		String[] parts = TextUtil.split(text, '^');
		if (secondaryList.getChildCount() > 0) {
			this.secondaryList.clearChildren();
		}
		// Parts pair up as label and value; a trailing label with no partner gets an empty value.
		for (int pos = 0; pos < parts.length; pos += 2) {
			if (pos == parts.length - 1) {
				secondaryList.addChild(new TreeItem(parts[pos], ""));
			} else {
				secondaryList.addChild(new TreeItem(parts[pos], parts[pos + 1]));
			}
		}
	}
}
