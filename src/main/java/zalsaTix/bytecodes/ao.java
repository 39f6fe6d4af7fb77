package zalsaTix.bytecodes;

import zalsaTix.LocalServer.DataBaseConfig;
import zalsaTix.LocalServer.SwapType;
import zalsaTix.LocalServer.Replication.BoxData;
import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.LocalServer.Replication.OPEntity;
import zalsaTix.LocalServer.Replication.Socket;

import java.io.Closeable;
import java.util.HashMap;

/**
 * An open database: its tables in memory, loaded from its stream at open. The stream starts with
 * the long end of its content; each commit follows as one record (int length, then the bytes).
 */
public class ao implements Closeable {
	final long address;
	final String name;
	final DataBaseConfig config;
	final IBoxRecycler recycler;
	/** True when a defragmented copy of this database waits under ap.a(name). */
	public boolean d;
	az tables;
	HashMap<Short, Long> ids;
	long version;
	y store;
	long end;

	public ao(long address, String name, DataBaseConfig config, IBoxRecycler recycler) {
		this.address = address;
		this.name = name;
		this.config = config;
		this.recycler = recycler;
		store = y.a(config, name, null);
		load();
		if (config.ExistsStream(ap.a(name))) {
			y copy = y.a(config, ap.a(name), SwapType.None);
			d = copy != null && !copy.c();
			if (copy != null) {
				copy.a(false);
			}
		}
	}

	public long b() {
		return address;
	}

	public IBoxRecycler j() {
		return recycler;
	}

	public n a(Socket socket) {
		return new n(this, socket);
	}

	synchronized void load() {
		tables = new az((av) config.Metadata());
		ids = new HashMap<>();
		end = 8;
		if (!store.c()) {
			end = read(store, 0, 8).i();
			for (long at = 8; at < end;) {
				int length = read(store, at, 4).j();
				apply(x.a(read(store, at + 4, length).q(), false), true);
				at += 4 + length;
			}
		}
	}

	static cn read(y from, long position, int length) {
		byte[] bytes = new byte[length];
		from.e().a(position, bytes, 0, length);
		return new cn(bytes);
	}

	/** Writes a record at the content's end and the new end at 0, in one batch; gives the new end. */
	static long store(y to, long at, byte[] record) {
		x batch = new x(Socket.Empty());
		cn s = ci.a(record.length + 12);
		s.c(record.length);
		s.a(record);
		s.a(at + s.s());
		batch.a(s, at, record.length + 4, 0);
		batch.a(s, 0, 8, record.length + 4);
		to.a(batch);
		return at + record.length + 4;
	}

	synchronized void commit(Socket socket, x record) {
		byte[] bytes = record.b();
		end = store(store, end, bytes);
		apply(record, false);
		if (recycler != null) {
			recycler.onCommit(socket, new BoxData(bytes));
		}
	}

	/** Applies a commit record's ops; NewId ops only when ids, since a box takes its ids at once. */
	synchronized void apply(x record, boolean withIds) {
		version++;
		if (record.f == null) {
			return;
		}
		for (OPEntity op : record.f) {
			ay table = tables.d(op.TableName);
			switch (op.ActionType.Ord) {
			case 4:
				if (withIds) {
					ids.merge((Short) op.Key, (Long) op.Value, Long::sum);
				}
				break;
			case 6:
				table.remove(op.Key, version);
				break;
			default:
				table.put(op.Key, record.e.c((bx) op.Value).a(null).a(), op.ActionType.Ord != 8, version);
			}
		}
	}

	public synchronized void close() {
		if (store != null) {
			store.a(false);
			store = null;
		}
	}
}
