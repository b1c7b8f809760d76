/*
 * Splits a string into tokens, each ending at the next comma after the current position, or at the
 * next '*' once no comma remains; text after the last delimiter is never returned.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class CsvTokenizer {

    private int position;

    private int nextDelimiter;

    private String source;

    public CsvTokenizer(String input) {
        source = input;
        position = 0;
        nextDelimiter = this.findDelimiter();
    }

    private boolean hasMore() {
        // For "a,b*" the calls give "a", then "b", then the search from index 4 finds nothing and
        // this turns false.
        return nextDelimiter != -1 && position <= nextDelimiter;
    }

    public final String nextToken() throws NoSuchElementException {
        if (!this.hasMore()) {
            throw new NoSuchElementException();
        } else {
            String result = source.substring(position, nextDelimiter);
            position = nextDelimiter + 1;
            nextDelimiter = this.findDelimiter();
            return result;
        }
    }

    private int findDelimiter() {
        int commaIndex;
        if ((commaIndex = source.indexOf(",", position)) != -1) {
            return commaIndex;
        } else {
            return source.indexOf("*", position);
        }
    }
}
