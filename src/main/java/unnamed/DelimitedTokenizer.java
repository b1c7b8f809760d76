/*
 * Splits a string into tokens, each ending at a comma or an asterisk; any text after the last
 * delimiter is never returned.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class DelimitedTokenizer
{
  private int position;
  private int end;
  private String input;
  
  public DelimitedTokenizer(String paramString)
  {
    this.input = paramString;
    this.position = 0;
    this.end = findDelimiter();
  }
  
  private boolean hasNext()
  {
    return (this.end != -1) && (this.position <= this.end);
  }
  
  public final String next()
    throws NoSuchElementException
  {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    String str = this.input.substring(this.position, this.end);
    this.position = (this.end + 1);
    this.end = findDelimiter();
    return str;
  }
  
  private int findDelimiter()
  {
    int i;
    // A comma anywhere ahead wins over an earlier asterisk, so for "a*b,c" the first token is
    // "a*b".
    if ((i = this.input.indexOf(",", this.position)) != -1) {
      return i;
    }
    return this.input.indexOf("*", this.position);
  }
}
