/*
 * Builds one open table for each declared table, in the declared order, and finds a table by exact
 * name with a linear scan.
 */
package zalsaTix.bytecodes;

/** The tables of an open database. */
public class az {
	final dh<ay> tables = new dh<>();

	az(av declared) {
		for (aw table : declared.tables) {
			tables.a(new ay(table));
		}
	}

	public Iterable<ay> b() {
		return tables;
	}

	public int c() {
		return tables.c();
	}

	public aw a(String table) {
		ay t = d(table);
		// An unknown name gives null.
		return t == null ? null : t.a;
	}

	ay d(String table) {
		for (ay t : tables) {
			if (t.a.b_3.equals(table)) {
				return t;
			}
		}
		return null;
	}
}
