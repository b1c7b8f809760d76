/*
 * Reads an InputStream in blocks of bufferSize bytes and hands them out as fixed-size slices of
 * segmentSize bytes, one fresh copy per readChunk call. readChunk calls fillBuffer to reload the
 * shared buffer once every slice in it has been handed out. count tracks how many blocks have been
 * loaded, and getIndex reports which slice of the current block was returned last. With a null
 * stream, both reading methods throw IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class to read chunks, fill buffers etc...
 */
public final class ChunkReader {
    /**
     * Number of blocks loaded so far; with a stream it starts at -1, so the first fill makes it 0.
     */
    public int count;
    /**
     * Length in bytes of one slice, despite the name.
     */
    public int chunkCount;
    private int position;
    private int chunkSize;
    private byte[] buffer;
    private int chunksPerBuffer;
    private InputStream input;

    public ChunkReader(InputStream is, int bufferSize, int segmentSize) {
        this.input = is;
        init(bufferSize, segmentSize);
    }

    private void init(int bufferSize, int segmentSize) {
        this.chunkSize = bufferSize;
        this.chunkCount = segmentSize;
        // Integer division, e.g. 4096 and 512 give 8 slices; remainder bytes at the end of a block
        // are never returned.
        this.chunksPerBuffer = this.chunkSize / this.chunkCount;
        this.buffer = new byte[this.chunkSize];
        if (this.input != null) {
            count = -1;
            // Starting past the last slice makes the first readChunk load a block before copying.
            position = chunksPerBuffer;
        } else {
            count = 0;
            position = 0;
        }
    }

    /**
     * Only the first chunkCount bytes of the argument are examined.
     */
    public final boolean isZero(byte[] sector) {
        byte b = 0;
        for (int i = 0, len = chunkCount; i < len; i++)
            if (sector[i] != b)
                return false;
        return true;
    }

    public final byte[] readChunk() throws java.io.IOException {
        if (input == null)
            throw new IOException("reading from an output buffer");
        if (position >= chunksPerBuffer) { // fill buffer
            if (!fillBuffer())
                return null;
        }
        byte[] s; // next sector
        s = new byte[chunkCount]; // next sector
        // Slice n starts at byte n * chunkCount of the buffer, e.g. slice 2 of 512-byte slices
        // starts at 1024.
        System.arraycopy(buffer, position * chunkCount, s, 0, chunkCount);
        // increase position and return sector
        position++;
        return s;
    }

    private boolean fillBuffer() throws java.io.IOException {
        if (input == null)
            throw new IOException("reading from an output buffer");
        // fill the buffer
        position = 0;
        int len = 0, rem = chunkSize;
        // A single read may return fewer bytes than asked, so reading continues into the remaining
        // space until the buffer is full or the stream ends.
        for (long blen; rem > 0 && (blen = (long) input.read(buffer, len, rem)) != -1; rem -= blen) {
            len += blen;
        }
        // Only a fill that yields no bytes at all ends the stream; a partly filled block still
        // counts as loaded.
        if (len == 0) {
            position = chunksPerBuffer;
            return false;
        }
        count++;
        return true;
    }

    /**
     * Right after readChunk returns slice 0 this gives 0; with a stream and before any read it
     * gives chunksPerBuffer - 1.
     */
    public final int getIndex() {
        return position - 1;
    }

}
