/*
 * Supplies a configuration with a single in-memory stream backed by a ByteBuffer, so the database
 * runs without files. The first name passed to CreateStream is bound to that stream; later calls
 * with the same name return the same object and any other name gets null. BStream reads and writes
 * at the buffer's own position, and SetLength grows it by copying into a larger direct buffer.
 * Swapping is reported as off.
 */
package zalsaTix.LocalServer.IO;

import zalsaTix.LocalServer.DataBaseConfig;
import zalsaTix.LocalServer.SwapType;
import zalsaTix.bytecodes.b;

import java.nio.ByteBuffer;

public class BoxMemoryStreamConfig extends DataBaseConfig {

    private BStream stream;
    private String spath;

    private static class BStream implements Stream {

        ByteBuffer buffer;

        public BStream(ByteBuffer buf) {
            this.buffer = buf;
        }

        @Override
        public void Dispose() {
            buffer = null;
        }

        @Override
        public void Flush() {

        }

        @Override
        public long Length() {
            return buffer.capacity();
        }

        @Override
        public void SetLength(long length) {
            // Only grows; a smaller length is ignored. Example: from capacity 0,
            // SetLength(10485760) allocates 10 MiB, copies nothing and restores position 0.
            if (length > buffer.capacity()) {// grow
                ByteBuffer bb = ByteBuffer.allocateDirect((int) length);
                int p = buffer.position();
                // put copies from the source's position to its limit, so the position is reset to
                // 0 to copy from the start.
                buffer.position(0);
                bb.put(buffer);
                bb.position(p);
                buffer = bb;
            }
        }

        @Override
        public long Position() {
            return buffer.position();
        }

        @Override
        public void Position(long seek) {
            // Positions are ints, and a larger value would wrap in the cast.
            if (seek > Integer.MAX_VALUE) {
                b.a();
            }
            buffer.position((int) seek);
        }

        @Override
        public int Read(byte[] buffer, int offset, int count) {
            // get moves exactly count bytes or throws BufferUnderflowException, so count is always
            // the true number read.
            this.buffer.get(buffer, offset, count);
            return count;
        }

        @Override
        public void Write(byte[] buffer, int offset, int count) {
            // Throws BufferOverflowException when fewer than count bytes remain, so writes beyond
            // the capacity need SetLength first.
            this.buffer.put(buffer, offset, count);
        }
    }

    public BoxMemoryStreamConfig(ByteBuffer buf) {
        // 10 * 1048576 = 10485760 bytes per growth step.
        this.FileIncSize = 1024 * 1024 * 10;
        this.stream = new BStream(buf);
    }

    public BoxMemoryStreamConfig() {
        // Starts with capacity 0, so nothing can be written until SetLength grows it.
        this(ByteBuffer.allocate(0));
    }

    @Override
    public SwapType GetSwapType() {
        return SwapType.None;
    }

    @Override
    public Stream CreateStream(String streamName, FileAccess rw) {
        if (GetSwapType() != SwapType.None) {
            return b.a("SwapType.None");
        }
        // The first name ever requested becomes the only name this configuration serves.
        if (spath == null) {
            spath = streamName;
        }
        if (spath.equals(streamName)) {
            return stream;
        }
        return null;
    }

    @Override
    public boolean ExistsStream(String streamName) {
        return streamName.equals(spath);
    }
}
