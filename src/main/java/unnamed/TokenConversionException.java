/*
 * Abstract checked exception naming the type a token conversion failed to reach.
 */
package unnamed;

public abstract class TokenConversionException extends Exception
{
    public TokenConversionException(String type)
    {
        super("LLP Tokenizer has failed converting token to type " + type);
    }
}
