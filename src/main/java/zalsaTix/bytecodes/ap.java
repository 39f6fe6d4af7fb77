package zalsaTix.bytecodes;

import zalsaTix.LocalServer.ActionType;
import zalsaTix.LocalServer.SwapType;
import zalsaTix.LocalServer.Replication.OPEntity;
import zalsaTix.LocalServer.Replication.Socket;

import java.util.Map;

/** Defragments a database: a compact copy of its live records, and taking that copy in. */
public class ap {
	public static String a(String name) {
		return name + ".dfg";
	}

	/** Writes the live records and ids as one commit record into file (null: a(name)). */
	public static boolean a(ao db, String file) {
		y copy = y.a(db.config, file == null ? a(db.name) : file, SwapType.None);
		if (copy == null) {
			return false;
		}
		x record = new x(Socket.Empty());
		record.f = new dh<>();
		synchronized (db) {
			for (ay table : db.tables.b()) {
				for (Map.Entry<Object, byte[]> row : table.rows.entrySet()) {
					bx at = record.c(row.getValue());
					record.f.a(new OPEntity(table.a.b_3, ActionType.Insert, row.getKey(), at, at.d));
				}
			}
			db.ids.forEach((name, id) -> record.f.a(new OPEntity(null, ActionType.NewId, name, id, -1)));
		}
		ao.store(copy, 8, record.b());
		copy.a(false);
		return true;
	}

	/** Makes the copy under a(name) the database's content, then empties the copy. */
	public static void a(ao db) {
		y copy = y.a(db.config, a(db.name), SwapType.None);
		long end = ao.read(copy, 0, 8).i();
		x content = new x(Socket.Empty());
		content.a(ao.read(copy, 0, (int) end), 0, (int) end, 0);
		db.store.a(true);
		db.store = y.a(db.config, db.name, null);
		db.store.a(content);
		copy.a(true);
		db.d = false;
		db.load();
	}
}
