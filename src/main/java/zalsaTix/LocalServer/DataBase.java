/*
 * An abstract database bound to a local address; subclasses supply cube(destAddress) to open a
 * box. get wraps this database in an AutoBox that opens and closes one box per operation, and both
 * no-argument forms use destination 0.
 */
package zalsaTix.LocalServer;

import java.io.Closeable;

public abstract class DataBase implements Closeable {
	private final long localAddress;

	public DataBase(long localAddress) {
		this.localAddress = localAddress;
	}

	public long localAddress() {
		return localAddress;
	}

	public abstract Box cube(long destAddress);

	public Box cube() {
		return cube(0);
	}

	public AutoBox get() {
		return get(0);
	}

	public AutoBox get(long destAddress) {
		return new AutoBox(this, localAddress(), destAddress);
	}

}
