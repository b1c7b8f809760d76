package unnamed;

/**
 * Subclass of TokenConversionException, thrown when an
 * LLP buffer cannot be parsed.
 */
public final class ParseException extends TokenConversionException {

	/**
     * Constructs a ParseException with a detailed message.
     * @param currentObject The object being parsed when the exception occured
     */
	public ParseException(Object currentObject) {
	  // The message uses the runtime class of the object, so it must not be null.
	  super(
			"Error parsing LLP buffer while creating object of type " + currentObject.getClass().getName());
	}
  
}
