/*
 * Concrete form of the token conversion exception, passing the type name through.
 */
package unnamed;

public final class TokenTypeException extends TokenConversionException
{
    public TokenTypeException(String type)
    {
        super(type);
    }
}
