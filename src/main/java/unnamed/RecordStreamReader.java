package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads fixed-size blocks from a buffer refilled from the stream. Bytes past
 * blocksPerBuffer*blockSize in each buffer are never returned. On these blocks it reads a tar
 * archive entry by entry: a header block, then the entry's data padded to whole blocks.
 */
public final class RecordStreamReader {
    private InputStream source;
    private byte[] buffer;
    public int readCount;
    private int readPos;
    private int bufferSize;
    public int blockSize;
    private int blocksPerBuffer;
    // bytes of the current entry not read yet, and the data block being read with its position
    private long entryLeft;
    private byte[] record;
    private int recordPos;

    public RecordStreamReader(InputStream in, int bufferSize, int blockSize) {
        this.source = in;
        this.initBuffer(bufferSize, blockSize);
    }

    private void initBuffer(int bufferSize, int blockSize) {
        this.bufferSize = bufferSize;
        this.blockSize = blockSize;
        this.blocksPerBuffer = this.bufferSize / this.blockSize;
        this.buffer = new byte[this.bufferSize];
        if (this.source != null) {
            this.readCount = -1;
            // Starting at blocksPerBuffer forces a fill on the first read. readCount starts at -1
            // so it becomes 0 after that fill.
            this.readPos = this.blocksPerBuffer;
        } else {
            this.readCount = 0;
            this.readPos = 0;
        }

    }

    /**
     * Checks the first blockSize bytes; a shorter array throws.
     */
    public final boolean isZeroBlock(byte[] block) {
        int i = 0;

        for(int size = this.blockSize; i < size; ++i) {
            if (block[i] != 0) {
                return false;
            }
        }

        return true;
    }

    public final byte[] readBlock() throws IOException {
        if (this.source == null) {
            throw new IOException("reading from an output buffer");
        } else {
            if (this.readPos >= this.blocksPerBuffer && !this.fillBuffer()) {
                return null;
            } else {
                byte[] data = new byte[this.blockSize];
                System.arraycopy(this.buffer, this.readPos * this.blockSize, data, 0, this.blockSize);
                ++this.readPos;
                return data;
            }
        }
    }

    private boolean fillBuffer() throws IOException {
        if (this.source == null) {
            throw new IOException("reading from an output buffer");
        } else {
            this.readPos = 0;
            int offset = 0;

            long bytesRead;
            // Short reads are repeated until the buffer is full or the stream ends. At end of
            // stream the unfilled tail keeps the previous contents.
            for(int remaining = this.bufferSize; remaining > 0 && (bytesRead = (long)this.source.read(this.buffer, offset, remaining)) != -1L; remaining = (int)((long)remaining - bytesRead)) {
                offset = (int)((long)offset + bytesRead);
            }

            ++this.readCount;
            return true;
        }
    }

    /**
     * Index within the current buffer of the block just returned. Right after construction it is
     * blocksPerBuffer-1.
     */
    public final int getLastBlockIndex() {
        return this.readPos - 1;
    }

    /**
     * Skips what is left of the current entry, then reads the next header. Returns null at the end
     * of the archive, a zero block.
     */
    public final RecordEntry nextEntry() throws IOException, DisplaySwitchException {
        byte[] rest = new byte[this.blockSize];
        while (read(rest) != -1) {
        }
        byte[] header = readBlock();
        if (header == null || isZeroBlock(header)) {
            return null;
        }
        RecordEntry entry = new RecordEntry();
        entry.fileName = RecordEntry.readFullName(header);
        entry.fileSize = RecordEntry.parseOctal(header, 124, 12);
        this.entryLeft = entry.fileSize;
        this.recordPos = this.blockSize;
        return entry;
    }

    /**
     * Reads up to buf.length bytes of the current entry; -1 once it is read whole. The padding of
     * its last block is dropped.
     */
    public final int read(byte[] buf) throws IOException {
        int n = 0;
        while (n < buf.length && this.entryLeft > 0) {
            if (this.recordPos >= this.blockSize) {
                if ((this.record = readBlock()) == null) {
                    break;
                }
                this.recordPos = 0;
            }
            int k = (int) Math.min(Math.min(buf.length - n, this.blockSize - this.recordPos), this.entryLeft);
            System.arraycopy(this.record, this.recordPos, buf, n, k);
            n += k;
            this.recordPos += k;
            this.entryLeft -= k;
        }
        return n == 0 ? -1 : n;
    }
}
