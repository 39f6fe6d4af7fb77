/*
 * Base configuration for a database. Subclasses create named streams and test whether they exist,
 * while this class holds sizing and flush settings plus the table and index metadata built by
 * EnsureTable and EnsureIndex. IsStreamSupported checks whether a writer and a separate reader on
 * the same name see each other's writes.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.IO.FileAccess;
import zalsaTix.LocalServer.IO.Stream;
import zalsaTix.bytecodes.av;
import zalsaTix.bytecodes.aw;

import java.io.Closeable;
import java.util.UUID;

public abstract class DataBaseConfig implements Closeable {
	public abstract Stream CreateStream(String name, FileAccess fileAccess);

	public abstract boolean ExistsStream(String name);

	protected DataBaseConfig() {
		// The defaults are 131072 (128 * 1024) for FileIncSize, 1024 for CachePageCount, and
		// FlushToDisk enabled.
		FileIncSize = 128 * 1024;
		CachePageCount = 1024;
		FlushToDisk = true;
	}

	public int FileIncSize;
	public int CachePageCount;
	public boolean FlushToDisk;

	public SwapType GetSwapType() {
		return SwapType.Last;
	}

	/**
	 * Returns a fresh random UUID string on each call.
	 */
	public String GetDataBaseCreater() {
		return UUID.randomUUID().toString();
	}

	private av _metadatas = new av();

	public Object Metadata() {
		return _metadatas;
	}

	public void Metadata(Object metadata) {
		_metadatas = (av) metadata;
	}

	public <T> void EnsureTable(Class<T> type, String tableName,
			String... indexNames) {
		_metadatas.a(aw.a(type, tableName, indexNames));
	}

	/**
	 * The table must already have been registered through EnsureTable, because the lookup result
	 * is cast to aw and used directly.
	 */
	public <T> void EnsureIndex(Class<T> type, String tableName, boolean isUnique, String... columnNames) {
		aw table = (aw) (_metadatas.c(tableName));
		table.a(type, isUnique, columnNames);
	}

	public boolean IsStreamSupported(String fileName) {
		Stream f = this.CreateStream(fileName, FileAccess.Write);
		Stream f2 = null;
		try {
			// A stream that already holds data is not used for the probe, so existing content is
			// never overwritten.
			if (f.Length() > 0) {
				return false;
			}
			f2 = this.CreateStream(fileName, FileAccess.Read);
			// If the factory returns the same object for both accesses, the reader cannot be
			// tested separately.
			if (f2 == f) {
				return false;
			}
			// Writes 3 and reads it back through the second stream, then overwrites position 0
			// with 4 and rereads it, so the reader must see both a first write and an overwrite.
			f.Write(new byte[] { 3 }, 0, 1);
			f.Flush();
			byte[] buffer = new byte[1];
			f2.Read(buffer, 0, 1);
			if (buffer[0] != 3) {
				return false;
			}
			f.Position(0);
			f.Write(new byte[] { 4 }, 0, 1);
			f.Flush();
			f2.Position(0);
			f2.Read(buffer, 0, 1);
			if (buffer[0] != 4) {
				return false;
			}
			// Truncates the stream back to empty so that a successful probe leaves nothing behind.
			f.SetLength(0);
			f.Flush();
		} finally {
			// The reader is released on every exit; when it is the writer itself, once.
			if (f2 != null && f2 != f) {
				f2.Dispose();
			}
			f.Dispose();
		}

		return true;
	}

	public void close() {

	}
}
