package unnamed;

/**
 * An exception thrown when there is an error in the parsing of an LLP
 * buffer to an actual object.
 *
 */
public final class LlpParseException extends LlpException
{

	/**
	 * Constructor.
	 * @param object     The object that was being created.
	 */
	public LlpParseException(Object object)
	{
		// The message names the class of the object being built; object must not be null.
		super("Error parsing LLP buffer while creating object of type " +
			object.getClass().getName());
	}
}
