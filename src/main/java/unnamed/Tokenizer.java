package unnamed;

import java.util.NoSuchElementException;

/**
 * Splits a string into segments. A segment ends at the next ',' or, when no
 * ',' follows, at the next '*'.
 */
public final class Tokenizer {
	private int position, end;
	private String source;

	public Tokenizer(String input) {
		source = input;
		position = 0;
		end = findDelimiter();
	}

	private boolean hasMore() {
		return !(end == -1 || position > end);
	}

	/**
	 * Returns the text before the current delimiter; text after the last delimiter is never
	 * returned. "a,b*c" yields "a" then "b", and adjacent delimiters yield "".
	 */
	public final String nextToken() throws NoSuchElementException {
		if (!hasMore())
			throw new NoSuchElementException();
		String token = source.substring(position, end);
		position = end + 1;
		end = findDelimiter();
		return token;
	}

	private int findDelimiter() {
		final String newLineChar = ",";
		int delimIndex;

		if ((delimIndex = source.indexOf(newLineChar, position)) != -1
				|| (delimIndex = source.indexOf("*", position)) != -1)
			return delimIndex;

		return -1;
	}

}
