/*
 * Keeps a table's serialized rows ordered by key with am.c. Each non-key index maps an index value
 * to the set of keys that hold it. Every put or remove stamps the given version on the key in
 * changed, and removed keys keep their stamp there.
 */
package zalsaTix.bytecodes;

import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

/** An open table: its rows by key, its secondary indexes and the last commit that changed each key. */
public class ay {
	public final aw a;
	final TreeMap<Object, byte[]> rows = new TreeMap<>(am::c);
	final TreeMap<Object, Long> changed = new TreeMap<>(am::c);
	final HashMap<aw.c, TreeMap<Object, TreeSet<Object>>> indexes = new HashMap<>();

	ay(aw table) {
		a = table;
		for (aw.c index : table.c_2) {
			// The key index gets no map, because rows is already ordered by key.
			if (!index.e) {
				indexes.put(index, new TreeMap<>(am::c));
			}
		}
	}

	static HashMap<String, Object> record(byte[] bytes) {
		return ae.a(HashMap.class).DBObjectReader(new cn(bytes));
	}

	Object key(byte[] bytes) {
		// Takes the key from the first index, which aw.a always adds as the key.
		return a.c_2.a(0).a(record(bytes));
	}

	void put(Object key, byte[] bytes, boolean index, long version) {
		byte[] old = rows.put(key, bytes);
		changed.put(key, version);
		// With index false, the index entries of the old row stay, and the new record is not
		// indexed.
		if (index) {
			unindex(key, old);
			HashMap<String, Object> record = record(bytes);
			indexes.forEach((ix, map) -> map.computeIfAbsent(ix.a(record), v -> new TreeSet<>(am::c)).add(key));
		}
	}

	void remove(Object key, long version) {
		unindex(key, rows.remove(key));
		changed.put(key, version);
	}

	private void unindex(Object key, byte[] old) {
		if (old != null) {
			HashMap<String, Object> record = record(old);
			indexes.forEach((ix, map) -> {
				TreeSet<Object> keys = map.get(ix.a(record));
				if (keys != null) {
					keys.remove(key);
				}
			});
		}
	}
}
