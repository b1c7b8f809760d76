package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a whole tar archive stream: every entry, with its name and data, as a Payload.
 */
public final class TarReader
{
    private StreamEntryReader entries;

    public TarReader(InputStream input)
    {
        this.entries = new StreamEntryReader(input);
    }

    public final void read(Vector entries) throws IOException, DisplaySwitchException
    {
        Payload entry;
        while ((entry = this.entries.readEntry()) != null)
        {
            entries.addElement(entry);
        }
    }
}
