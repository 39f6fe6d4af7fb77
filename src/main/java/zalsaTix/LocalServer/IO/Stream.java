package zalsaTix.LocalServer.IO;

/**
 * A named, seekable byte stream that a DataBaseConfig creates.
 */
public interface Stream {
	void Dispose();

	void Flush();

	long Length();

	void SetLength(long length);

	long Position();

	void Position(long seek);

	int Read(byte[] buffer, int offset, int count);

	void Write(byte[] buffer, int offset, int count);
}
