/*
 * Provides a database configuration whose streams are files on disk, each opened as a
 * RandomAccessFile under a shared base directory. CreateStream prefixes the name with
 * BaseDirectory, creates the file if it is absent and wraps it in the inner BStream, which
 * forwards length, seek, read and write calls to the RandomAccessFile. Flush syncs the file
 * descriptor through DoFlush only when FlushToDisk is set, and the constructor clears it. Checked
 * IOExceptions are passed to b.a instead of being declared.
 */
package zalsaTix.LocalServer.IO;

import zalsaTix.LocalServer.DataBaseConfig;
import zalsaTix.bytecodes.b;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BoxFileStreamConfig extends DataBaseConfig {

    /**
     * Prepended verbatim to every stream name, so it must end with its own separator; the empty
     * default resolves names against the working directory.
     */
    public static String BaseDirectory = "";

    /**
     * Defaults: 131072 cache pages, a growth step of 2 * 1048576 = 2097152 bytes, and no forced
     * sync on Flush.
     */
    public BoxFileStreamConfig() {
        this.CachePageCount = 131072;
        this.FileIncSize = 1024 * 1024 * 2;
        this.FlushToDisk = false;
    }

    protected final class BStream implements Stream {
        RandomAccessFile rFile;

        public BStream(File file, FileAccess rw) {
            // Write also maps to "rw" because RandomAccessFile has no write-only mode; an unknown
            // FileAccess leaves the mode empty, which RandomAccessFile rejects with
            // IllegalArgumentException, not caught here.
            String sfa = "";
            if (rw == FileAccess.Read) {
                sfa = "r";
            } else if (rw == FileAccess.Write) {
                sfa = "rw";
            } else if (rw == FileAccess.ReadWrite) {
                sfa = "rw";
            }
            try {
                rFile = new RandomAccessFile(file, sfa);
            } catch (FileNotFoundException e) {
                b.a(e);
            }
        }

        @Override
        public void Dispose() {
            try {
                // After close the field is nulled, so any later call on this stream fails with
                // NullPointerException.
                rFile.close();
                rFile = null;
            } catch (IOException e) {
                b.a(e);
            }
        }

        @Override
        public void Flush() {
            // With FlushToDisk off, written data may stay in OS buffers after Flush returns.
            if (FlushToDisk) {
                DoFlush(rFile);
            }
        }

        @Override
        public long Length() {
            try {
                return rFile.length();
            } catch (IOException e) {
                return b.a(e);
            }
        }

        @Override
        public void SetLength(long length) {
            try {
                rFile.setLength(length);
            } catch (IOException e) {
                b.a(e);
            }
        }

        @Override
        public long Position() {
            try {
                return rFile.getFilePointer();
            } catch (IOException e) {
                return b.a(e);
            }
        }

        @Override
        public void Position(long seek) {
            try {
                rFile.seek(seek);
            } catch (IOException e) {
                b.a(e);
            }
        }

        @Override
        public int Read(byte[] buffer, int offset, int count) {
            try {
                // May read fewer than count bytes and returns -1 at end of file, so callers
                // needing an exact count must loop.
                return rFile.read(buffer, offset, count);
            } catch (IOException e) {
                return b.a(e);
            }
        }

        @Override
        public void Write(byte[] buffer, int offset, int count) {
            try {
                rFile.write(buffer, offset, count);
            } catch (IOException e) {
                b.a(e);
            }
        }

        public RandomAccessFile GetRandomAccessFile() {
            return rFile;
        }
    }

    @Override
    public Stream CreateStream(String streamName, FileAccess rw) throws RuntimeException {
        try {
            streamName = BaseDirectory + streamName;
            File file = new File(streamName);
            if (file.exists() == false) {
                // Creating the file first lets even a Read-mode open of a new name succeed as an
                // empty stream.
                file.createNewFile();
            }
            return new BStream(file, rw);
        } catch (Throwable e) {
            return b.a(e);
        }
    }

    @Override
    public boolean ExistsStream(String streamName) {
        streamName = BaseDirectory + streamName;
        return new File(streamName).exists();
    }

    protected void DoFlush(RandomAccessFile o) throws RuntimeException {
        try {
            // sync forces buffered data for this descriptor out to the storage device before
            // returning.
            o.getFD().sync();
        } catch (Throwable e) {
            b.a(e);
        }
    }
}
