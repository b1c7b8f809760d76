/*
 * Turns an Address into one display line by filling a template's numbered placeholders with the
 * address fields and dropping pieces that end up empty. format takes the template from the address
 * kind, or looks one up when the kind is -1. formatWithTemplate does the filling and cleanup in
 * two passes.
 */
package unnamed;

public final class MessageFormatter {
	// '#' separates optional segments that are dropped when empty; '*' marks a second such pass.
	private static final String[] templates = {
			"#{1}#, {2}#, {3}#, {4}#, {6} {5} {7}#, {8}#",
			"{6}{5}{7} #{8}, #{9} {3}, #{4}, #{1}",
			"#{6}{5}{7} {8}, #{9} {3},# {4}#({2})#, {1}#",
			"#{6}{5}{7} {8}, #{3}, #{4}, #{9}, #{1}#",
			"#{8} {6}{5}{7}, #{2}, #{3}, #*{4} #{9}#,* {1}#",
			"#{8} {6}{5}{7}, #{3}, #{4}, #{2}, #{1}# {9}#, {0}#",
			"#{6}{5}{7} {8}, #{3}, #{4}, #{2} {9}, #{1}#",
			"#{8}, #{6}{5}{7}, #{9} {3}, #{4}, #{1}#",
			"#{8} {6}{5}{7}, #{9} {3}, #{4}, #{1}#",
			"#{8} {6}{5}{7}, # {3}, #{4}, #{1}#",
			"#{6}{5}{7} {8}, # {3}, #{4}, #{1}#, {9}#",
			"#{8} {6}{5}{7}, #{2}, #{3}, #{4}, #{9}, #{1}#",
			"#{6}{5}{7} {8}, #{3}, #{4}, #{1}#",
			"#{6}{5}{7} {8}, #{9}, #{3}, #{4}, #{2}, #{1}#",
			"#{8} {6}{5}{7}, #{3}, #{4} {9}, #{1}#",
			"#{8} {6}{5}{7}, #{3}, #{4}, #{2} {9}, #{1}#"
	};

	public static String format(Address address) {
		byte templateId = address.kind;
		// No template stored on the address: look one up by field 1.
		if (templateId == (byte) -1) templateId = MainScreenManager.getInstance().appState.placeStore.getFormatId(address.getField(1));
		return formatWithTemplate(address, templateId);
	}

	/**
	 * templateId indexes templates directly, so it must be 0 to 15. In each '#' segment, every {n}
	 * is replaced for n below Address.getDefaultFieldCount(). A segment is kept unless, once
	 * trimmed, it is empty, "()", "," or ".". For template 0 with field 2 empty, ", {2}" becomes
	 * ", ", trims to "," and is dropped.
	 */
	public static String formatWithTemplate(Address address, byte templateId) {
		String template = templates[templateId];
		String[] segments = StringUtil.split(template, '#');

		StringBuffer result = new StringBuffer();

		for (int i = 0; i < segments.length; i++) {
			for (int field = 0; field < Address.getDefaultFieldCount(); field++) {
				segments[i] = StringUtil.replace(segments[i], "{" + field + "}", address.getField(field));
			}

			if (!StringUtil.isEmpty(segments[i].trim()) && !(segments[i].trim().length() == 2 && segments[i].trim().equals("()")) && !segments[i].trim().equals(",") && !segments[i].trim().equals("."))
				result.append(segments[i]);

		}
		String message = result.toString();

		// Removes only one trailing ',' or '.'; a trailing ", " does not match.
		if (message.endsWith(",") || message.endsWith("."))
			message = message.substring(0, message.length() - 1);

		// Second pass over the pieces between '*' marks, with the same filter, run on the already
		// joined text.
		String[] parts = StringUtil.split(message, '*');
		StringBuffer cleaned = new StringBuffer();

		for (int i = 0; i < parts.length; i++) {
			if (!StringUtil.isEmpty(parts[i].trim()) && !(parts[i].trim().length() == 2 && parts[i].trim().equals("()")) && !parts[i].trim().equals(",") && !parts[i].trim().equals("."))
				cleaned.append(parts[i]);

		}

		return cleaned.toString();
	}
}
