/*
 * Holds one box's unfinished transaction against a shared ao: reads merge the stored tables with
 * this session's own pending changes, and writes go only into the change map and the commit
 * record's data. Commit runs check() and db.commit together under a lock on db, so the test and
 * the store happen as one step; after an OK it calls begin() so the box can go on with a fresh
 * record. Every access to db's tables, rows, ids and version is made while holding that same lock.
 */
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.ActionType;
import zalsaTix.LocalServer.CommitResult;
import zalsaTix.LocalServer.Replication.OPEntity;
import zalsaTix.LocalServer.Replication.Socket;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * One box's session: its changes wait in a commit record (the ops LocalBox records, values in its
 * data) and in a map by key that its reads see, until commit checks and stores them.
 */
public class n implements Closeable {
	private final ao db;
	private final Socket socket;
	/**
	 * The db version when this transaction began; check() reports a Conflict for any key whose
	 * table stamp is later than this.
	 */
	private long start;
	private x pending;
	/**
	 * Per table, key to row bytes in am.c order; a null value marks a deletion, which containsKey
	 * still tells apart from an untouched key.
	 */
	private HashMap<String, TreeMap<Object, byte[]>> changes;

	n(ao db, Socket socket) {
		this.db = db;
		this.socket = socket;
		begin();
	}

	/**
	 * Runs at construction and again after each OK commit, so a second commit starts from the new
	 * version with empty changes.
	 */
	private void begin() {
		start = db.version;
		pending = new x(socket);
		pending.f = new dh<>();
		changes = new HashMap<>();
	}

	public az g() {
		return db.tables;
	}

	public Socket c() {
		return socket;
	}

	/** Whether the ops of this open session are recorded into its commit (b()). */
	public boolean a() {
		return pending != null;
	}

	public dh<OPEntity> b() {
		return pending.f;
	}

	public x e() {
		return pending;
	}

	private ay table(String name) {
		ay table = db.tables.d(name);
		return table != null ? table : b.a("No table " + name);
	}

	/**
	 * The session's own entry wins, even a null deletion, so a box never sees stored rows it has
	 * deleted.
	 */
	private byte[] row(String name, Object key) {
		TreeMap<Object, byte[]> mine = changes.get(name);
		if (mine != null && mine.containsKey(key)) {
			return mine.get(key);
		}
		synchronized (db) {
			return table(name).rows.get(key);
		}
	}

	public Object a(Class<?> cls, String name, Object key) {
		byte[] bytes = row(name, key);
		// A missing row gives null, and asking for byte[] gives the raw stored bytes without
		// decoding them.
		if (bytes == null || cls == byte[].class) {
			return bytes;
		}
		return ae.a(cls).DBObjectReader(new cn(bytes));
	}

	public cz a(bf.b query) {
		return new cz(this, query);
	}

	/** The rows this box sees, in key order: all, or those that index lists under value. */
	public Iterable<byte[]> r(String name, aw.c index, Object value) {
		// Takes stored rows under the lock, then overlays own changes: a changed row stays only if
		// it is not deleted and its index value still equals value, so an update that moves a row
		// off the value drops it.
		TreeMap<Object, byte[]> rows = new TreeMap<>(am::c);
		synchronized (db) {
			ay table = table(name);
			if (index == null) {
				rows.putAll(table.rows);
			} else if (index.e) {
				if (table.rows.containsKey(value)) {
					rows.put(value, table.rows.get(value));
				}
			} else {
				for (Object key : table.indexes.get(index).getOrDefault(value, new TreeSet<>(am::c))) {
					rows.put(key, table.rows.get(key));
				}
			}
		}
		changes.getOrDefault(name, new TreeMap<>(am::c)).forEach((key, bytes) -> {
			if (bytes != null && (index == null || am.c(index.a(ay.record(bytes)), value) == 0)) {
				rows.put(key, bytes);
			} else {
				rows.remove(key);
			}
		});
		return new ArrayList<>(rows.values());
	}

	/**
	 * The counter moves in db at once, not at commit. From a count of 0, a(1,1) gives 1 and
	 * a(1,10) gives 11. A step of 0 returns the current value and records no op.
	 */
	public long a(short name, long step) {
		long id;
		synchronized (db) {
			id = db.ids.getOrDefault(name, 0L) + step;
			db.ids.put(name, id);
		}
		if (step != 0) {
			pending.f.a(new OPEntity(null, ActionType.NewId, name, step, -1));
		}
		return id;
	}

	/**
	 * With no key given, the key is taken from the row bytes through the table; the bytes are
	 * appended to the commit data, and the returned k carries their place there.
	 */
	private k change(String name, Object key, Object value) {
		byte[] bytes = null;
		bx at = bx.a();
		if (value != null) {
			bytes = value instanceof byte[] ? (byte[]) value : (byte[]) OPEntity.To(value).Value;
			if (key == null) {
				key = table(name).key(bytes);
			}
			at = pending.c(bytes);
		}
		changes.computeIfAbsent(name, t -> new TreeMap<>(am::c)).put(key, bytes);
		return new k(at, key);
	}

	/**
	 * Deletes and updates act only on a row this box can see, and otherwise return null; inserts
	 * are not checked here, so a duplicate key turns up only at commit.
	 */
	public k a(String name, Object key) {
		return row(name, key) == null ? null : change(name, key, null);
	}

	public k a(String name, Object key, Object value, int length) {
		return row(name, key) == null ? null : change(name, key, value);
	}

	public k b(String name, Object key, Object value, int length) {
		return a(name, key, value, length);
	}

	public k a(String name, Object value, int length) {
		return change(name, null, value);
	}

	public CommitResult i() {
		synchronized (db) {
			CommitResult result = check();
			if (result == CommitResult.OK) {
				db.commit(socket, pending);
				begin();
			}
			return result;
		}
	}

	/**
	 * Ops are walked in order with a per-key state, so a Delete then an Insert of a stored key
	 * passes, while an Insert of a stored key, or a second Insert, gives Duplicate. After that
	 * come stamp conflicts, then the uniqueness of every index with c set and e clear.
	 */
	private CommitResult check() {
		HashMap<String, TreeMap<Object, Boolean>> exists = new HashMap<>();
		for (OPEntity op : pending.f) {
			if (op.ActionType.Ord == ActionType.Ord_Insert || op.ActionType.Ord == ActionType.Ord_Delete) {
				TreeMap<Object, Boolean> mine = exists.computeIfAbsent(op.TableName, t -> new TreeMap<>(am::c));
				boolean insert = op.ActionType.Ord == ActionType.Ord_Insert;
				if (insert && mine.getOrDefault(op.Key, table(op.TableName).rows.containsKey(op.Key))) {
					return CommitResult.Duplicate;
				}
				mine.put(op.Key, insert);
			}
		}
		for (Map.Entry<String, TreeMap<Object, byte[]>> mine : changes.entrySet()) {
			ay table = table(mine.getKey());
			for (Object key : mine.getValue().keySet()) {
				if (table.changed.getOrDefault(key, 0L) > start) {
					return CommitResult.Conflict;
				}
			}
			for (aw.c index : table.a.c_2) {
				if (index.c && !index.e && !unique(table, index, mine.getValue())) {
					return CommitResult.IndexConstraint;
				}
			}
		}
		return CommitResult.OK;
	}

	/** Whether the rows after this box's changes hold each value of a unique index once. */
	private boolean unique(ay table, aw.c index, TreeMap<Object, byte[]> mine) {
		TreeMap<Object, Object> seen = new TreeMap<>(am::c);
		for (Map.Entry<Object, byte[]> row : mine.entrySet()) {
			if (row.getValue() == null) {
				continue;
			}
			Object value = index.a(ay.record(row.getValue()));
			if (seen.put(value, row.getKey()) != null) {
				return false;
			}
			// A stored row listed under value counts against the new row only if it is another
			// key, is not deleted here, and still holds value after this box's changes.
			for (Object other : table.indexes.get(index).getOrDefault(value, new TreeSet<>(am::c))) {
				byte[] bytes = mine.containsKey(other) ? mine.get(other) : table.rows.get(other);
				if (am.c(other, row.getKey()) != 0 && bytes != null
						&& am.c(index.a(ay.record(bytes)), value) == 0) {
					return false;
				}
			}
		}
		return true;
	}

	/** Commits a commit record made elsewhere: its ops run in this box, then it commits. */
	public CommitResult a(x record) {
		if (record.f != null) {
			for (OPEntity op : record.f) {
				k change;
				switch (op.ActionType.Ord) {
				case ActionType.Ord_NewId:
					a((Short) op.Key, (Long) op.Value);
					continue;
				case ActionType.Ord_Delete:
					change = a(op.TableName, op.Key);
					break;
				default:
					byte[] value = record.e.c((bx) op.Value).a(null).a();
					change = op.ActionType.Ord == ActionType.Ord_Insert ? a(op.TableName, value, -1)
							: a(op.TableName, op.Key, value, -1);
				}
				if (change != null) {
					pending.f.a(new OPEntity(op.TableName, op.ActionType, change.d(), change.b(), change.b().d));
				}
			}
		}
		return i();
	}

	/**
	 * Drops the pending state, so a() reports false from here on.
	 */
	public void close() {
		pending = null;
		changes = null;
	}
}
