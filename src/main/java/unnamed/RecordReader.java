/*
 * Reads a stream of header-led records into DataBlob entries appended to a caller's Vector.
 * readAll asks the StreamReader for headers until it returns null. readEntry drains each record's
 * body through a 32 KB buffer. The defaults are a 10240-byte buffer and 512-byte blocks.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class RecordReader
{

    public StreamReader reader;

    public RecordReader(InputStream input)
    {
        this(input, 10240);
    }

    private RecordReader(InputStream input, int bufferSize)
    {
        this(input, bufferSize, 512);
    }

    private RecordReader(InputStream input, int bufferSize, int blockSize)
    {
        reader = new StreamReader(input, bufferSize, blockSize);
    }

    public final void readAll(Vector entries)
            throws IOException, ParseException
    {
        do
        {
            RecordHeader header = reader.nextHeader();
            if (header == null)
            {
                break;
            }
            readEntry(entries, header);
        } while (true);
    }

    private void readEntry(Vector entries, RecordHeader header)
            throws IOException
    {

        DataBlob entry = new DataBlob();
        entry.setText(header.getText());
        byte buffer[] = new byte[32768];
        int numBytes = 0;
        // Reads until the reader returns -1, after which readAll asks for the next header; each
        // chunk is passed to setBytes with its length.
        while ((numBytes = reader.read(buffer)) != -1)
        {
            entry.setBytes(buffer, numBytes);
        }
        entries.addElement(entry);
    }
}
