package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the entries of an archive stream one by one
 */
public final class StreamEntryReader
{

    public RecordStreamReader reader;

    /**
     * Constructor
     */
    public StreamEntryReader(InputStream is)
    {
        // Defaults are a 10 KiB stream buffer and 512-byte records.
        this(is, 10*1024);
    }

    /**
     * Constructor
     */
    private StreamEntryReader(InputStream is, int buflen)
    {
        this(is, buflen, 512);
    }

    /**
     * Constructor
     */
    private StreamEntryReader(InputStream is, int buflen, int reclen)
    {
        reader = new RecordStreamReader(is, buflen, reclen);
    }

    /**
     * Reads the next entry with its data
     * @return the entry, or null when there are no more entries
     * @throws IOException
     * @throws DisplaySwitchException 
     */
    public final Payload readEntry() throws IOException, DisplaySwitchException
    {
        // Get along with the required trimmed name for the entry
        RecordEntry entryDetail = reader.nextEntry();
        if (entryDetail == null)
        {
            return null;
        }
        
        // Create a files entry to store raw data of the file
        Payload reqFile = new Payload();
        reqFile.setName(entryDetail.getName());

        // Read the entry's body in chunks
        byte[] bbb = new byte[32768];
        int n;
        // The same 32 KiB buffer is reused for every chunk; the chunks are joined into the data.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while ((n = reader.read(bbb)) != -1)
        {
            body.write(bbb, 0, n);
        }
        reqFile.setData(body.toByteArray(), body.size());

        return reqFile;
    }
}
