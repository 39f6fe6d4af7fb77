/*
 * An abstract source of databases by address; the no-argument getInstance uses address 1.
 */
package zalsaTix.LocalServer;

import java.io.Closeable;

public abstract class DataBaseServer implements Closeable {
	public abstract DataBase getInstance(long address);

	public DataBase getInstance() {
		return getInstance(1);
	}
}
