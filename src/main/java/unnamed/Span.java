/*
 * Marks a text span by start and end index, built directly or read from a TokenReader as a string
 * followed by two ints.
 */
package unnamed;

public final class Span {
	public String text;

	public int startIndex;

	public int endIndex;

	public Span(int startIndex, int endIndex, String text) {
		this.startIndex=startIndex;
		this.endIndex=endIndex;
		this.text=text;
	}

	public Span(TokenReader ba) throws ParseException {
		readFrom(ba);
	}
	
	/**
	 * Any read failure becomes a ParseException and leaves the fields unset.
	 */
	private void readFrom(TokenReader ba) throws ParseException {
		try {
			String txt=ba.readString();
			int iis=ba.readInt();
			int iie=ba.readInt();
			this.startIndex=iis;
			this.endIndex=iie;
			this.text=txt;
		}
		catch (Exception ex) {
			throw new ParseException(this);
		}
	}
	
}
