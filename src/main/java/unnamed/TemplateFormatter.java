package unnamed;

/**
 * This class is responsible for combining the available data in an Keyed field to make a string for display on a screen
 */
public final class TemplateFormatter
{
    /*
     * Template syntax: parts are separated by '#', '{n}' is replaced by field n,
     * '$' becomes a space and '*' splits the result into parts again.
     */

    /**
     * Default template used when more than one item is present
     */
    private static String shortTemplate = "#{1}#,${2}#,${3}#,${4}#,${6} {5} {7}#,${8}#";

    /**
     * Default template otherwise
     */
    private static String longTemplate = "#{2},#${3},#${4},#${6} {5} {7},#${8}#";

    /**
     * Templates indexed by key type
     */
    private static final String[] templates = {
        "",
        "#{6}{5}{7} {8},$#{9} {4},$#{3},$#{1}",
        "#{6}{5}{7} {8},$#{9} {4},#${3}#({2})#,${1}#",
        "#{6}{5}{7} {8},$#{4},$#{3},$#{9},$#{1}#",
        "#{8} {6}{5}{7},$#{2},$#{4},$#*{3} #{9}#,*${1}#",
        "#{8} {6}{5}{7},$#{4},$#{3},$#{2},$#{1}#${9}#,${0}#",
        "#{6}{5}{7} {8},$#{4},$#{3},$#{2} {9},$#{1}#",
        "#{8},$#{6}{5}{7},$#{9} {4},$#{3},$#{1}#",
        "#{8} {6}{5}{7},$#{9} {4},$#{3},$#{1}#",
        "#{8} {6}{5}{7},$#{4},$#{3},$#{1}#",
        "#{6}{5}{7} {8},$#{4},$#{3},$#{1}#,${9}#",
        "#{8} {6}{5}{7},$#{2},$#{4},$#{3},$#{9},$#{1}#",
        "#{6}{5}{7} {8},$#{4},$#{3},$#{1}#",
        "#{6}{5}{7} {8},$#{9},$#{4},$#{3},$#{2},$#{1}#",
        "#{8} {6}{5}{7},$#{4},$#{3} {9},$#{1}#",
        "#{8} {6}{5}{7},$#{4},$#{3},$#{2} {9},$#{1}#",
        "#{6}{5}{7} {8},$#{3}#",
        "#{8} {6}{5}{7},$#{3},$#{4},$#{1} {9},$#{0}#",
        "#{6}{5}{7} {8},$#{4},$#{3},$#{2} {9}#",
        "#{6}{5}{7} {8},$#{3},$#{2},$# {1}#",
    };

    /**
     * Will Generate a string suitable for display on the MainScreenManager depending on the fields type
     */
    public static String format(PlaceRecord history)
    {
    	return format(history, history.getKeyType());
    }

    /**
     * Will Generate a string suitable for display on the MainScreenManager depending on the fields type
     */
    public static String format(PlaceRecord history, byte keyType)
    {
        String format = null;

        // Key type 0 and types outside the table fall back to a default template. The short one is
        // used when the sorted list holds more than one item.
        if (keyType > 0 && keyType < templates.length)
        {
            format = templates[keyType];
        }
        else
        {
	        if (MainScreenManager.getInstance().game.getSortedItems().getChildCount() > 1)
	        {
	            format = shortTemplate;
	        }
	        else
	        {
	            format = longTemplate;
	        }
        }

        StringBuffer buff = null;
        buff = new StringBuffer();

        String[] lines = UnitFormatter.splitToStrings(format, '#');

        // For each field to be formatted
        for (int k = 0; k < lines.length; k++)
        {
            // Replace placeholder with actual values
            for (int fld = 0; fld < PlaceRecord.getDefaultFieldCount(); fld++)
            {
                // Placeholders at or above getDefaultFieldCount() are left in the text as they
                // are.
                lines[k] = UnitFormatter.replaceAll(lines[k], "{"+fld+"}", history.getField(fld));
            }

            // Check to see empty string
            if (UnitFormatter.isEmpty(lines[k].trim()))
            {
                continue;
            }

            // A bare "()", "." or "," part is kept untrimmed here; "()" and "," are dropped just
            // below, "." by the second pass.
            if ((lines[k].trim().length() == 2 && lines[k].trim().equals("()")) || lines[k].trim().equals(".") || lines[k].trim().equals(","))
            {
            }
            else
            {
                lines[k] = lines[k].trim();
                // '$' becomes a space only after trimming, so it survives as a real leading space.
                lines[k] = UnitFormatter.replaceAll(lines[k], "$", " ");
            }

            // A lone separator or empty parentheses left behind by an empty field is dropped.
            if (lines[k].equals(", ") || lines[k].trim().equals(",") || lines[k].trim().equals("()"))
            {
                lines[k] = "";
            }

            if(lines[k].length()>1)
            {
                lines[k] = UnitFormatter.replaceAll(lines[k]," ,",",");
            }

            buff.append(lines[k]);
        }

        // Example: "A,,B," becomes "A,B". Spaces between delimiters still count as repeats, so "A,
        // ,B" becomes "A, B".
        trimSeparators(buff, new char[]{',', '.'});

        // Trim resulting buffer
        format = buff.toString().trim();

            // Parts split on '*' are filtered again after joining; any left blank, "()", "," or
            // "." are dropped.
            lines = UnitFormatter.splitToStrings(format, '*');
            buff = new StringBuffer();
            for (int k = 0; k < lines.length; k++)
            {
                if (!UnitFormatter.isEmpty(lines[k].trim()))
                {
                	if ((lines[k].trim().length() != 2 || !lines[k].trim().equals("()")) && !lines[k].trim().equals(",") && !lines[k].trim().equals("."))
                	{
                	    buff.append(lines[k]);
                	}
                }
            }
            format = buff.toString();

	    return format;
    }

    /**
     * Removes repeated delimiters and delimiters at the end of the buffer
     */
    private static void trimSeparators(StringBuffer strbuf, char[] delimeters)
    {
        if (strbuf == null || delimeters == null)
        {
            return;
        }

        // Starting as true also removes delimiters at the very start of the buffer.
        boolean previousWasDelimiter = true;

        for (int pos = 0; pos < strbuf.length(); pos++)
        {
            char c = strbuf.charAt(pos);
            boolean charIsDelimeter = false;

            for (int i = 0; i < delimeters.length; i++)
            {
                if (c == delimeters[i])
                {
                    charIsDelimeter = true;
                    break;
                }
            }

            if (charIsDelimeter)
            {
                if (previousWasDelimiter)
                {
                    strbuf.deleteCharAt(pos);
                    pos--;
                }
                previousWasDelimiter = true;
            }
            else if (c != ' ')
            {
                previousWasDelimiter = false;
            }
        }

        // trim from end
        for (int pos = strbuf.length() - 1; pos >= 0; pos--)
        {
        	char c = strbuf.charAt(pos);
            boolean charIsDelimeter = false;

            for (int i = 0; i < delimeters.length; i++)
            {
                if (c == delimeters[i])
                {
                    charIsDelimeter = true;
                    break;
                }
            }

            if (charIsDelimeter)
            {
                strbuf.deleteCharAt(pos);
            }
            else if (c == ' ')
            {
            }
            else
            {
                return;
            }
        }
    }
    
}
