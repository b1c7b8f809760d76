package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads fixed-size blocks from a buffer refilled from the stream. Bytes past
 * blocksPerBuffer*blockSize in each buffer are never returned.
 */
public final class BlockReader {
    private InputStream source;
    private byte[] buffer;
    public int readCount;
    private int readPos;
    private int bufferSize;
    public int blockSize;
    private int blocksPerBuffer;

    public BlockReader(InputStream in, int bufferSize, int blockSize) {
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
}
