/*
 * Stores a version, flags and two lists of name/value pairs. save joins the four fields, each
 * followed by '#'. load reads four strings with DataReader and rebuilds both lists through the
 * '^'-splitting setters.
 */
package unnamed;

public final class Preferences implements Record {
	public FavoriteEntry languages;
	public String version;
	public FavoriteEntry charsets;
	public String flags;

	/**
	 * Defaults are one language and one charset entry with version and flags "0".
	 */
	public Preferences() {
		this.languages = new FavoriteEntry("English", "English^ascii");
		this.charsets = new FavoriteEntry("English", "ascii");
		this.flags = "0";
		this.version = "0";
	}

	public final void load(byte[] data) {
		DataReader reader;
		this.version = (reader = new DataReader(data)).readString();
		this.flags = reader.readString();
		this.setLanguages(reader.readString());
		this.setCharsets(reader.readString());
	}

	public final byte[] save() {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(this.version);
		buffer.append("#");
		buffer.append(this.flags);
		buffer.append("#");
		buffer.append(serializePairs(this.languages));
		buffer.append("#");
		buffer.append(serializePairs(this.charsets));
		buffer.append("#");
		return StringUtil.toBytes(buffer.toString());
	}

	// name^value pairs joined with '^'
	private static String serializePairs(FavoriteEntry entries) {
		StringBuffer buffer = new StringBuffer();
		// Name and value alternate with no trailing '^'; an empty list gives an empty string.
		for(int i = 0; i < entries.size(); i++) {
			buffer.append(entries.get(i).name);
			buffer.append('^');
			buffer.append(entries.get(i).value.toString());
			if(i < entries.size() - 1) {
				buffer.append('^');
			}
		}

		return buffer.toString();
	}

	public final void setLanguages(String text) {
		// Empty text keeps the current list.
		if(!StringUtil.isEmpty(text)) {
			// Newlines act as separators, so one entry per line also parses.
			text = text.replace('\n', '^');
			String[] parts = StringUtil.split(text, '^');
			if(this.languages.size() > 0) {
				this.languages.clear();
			}

			// Groups of three, rejoining the last two as the value; e.g. "English^English^ascii"
			// gives name English and value "English^ascii", matching the default.
			for(int i = 0; i < parts.length; i += 3) {
				this.languages.add(new FavoriteEntry(parts[i], parts[i + 1] + "^" + parts[i + 2]));
			}

		}
	}

	public final void setCharsets(String text) {
		if(!StringUtil.isEmpty(text)) {
			text = text.replace('\n', '^');
			String[] parts = StringUtil.split(text, '^');
			if(this.charsets.size() > 0) {
				this.charsets.clear();
			}

			for(int i = 0; i < parts.length; i += 2) {
				// A trailing name with no value gets an empty value.
				if(i == parts.length - 1) {
					this.charsets.add(new FavoriteEntry(parts[i], ""));
				} else {
					this.charsets.add(new FavoriteEntry(parts[i], parts[i + 1]));
				}
			}

		}
	}
}
