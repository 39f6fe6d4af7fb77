/*
 * Keeps the declared tables in a list; c gives the first one whose name matches, or null.
 */
package zalsaTix.bytecodes;

/** The tables a DataBaseConfig declares. */
public class av {
	final dh<aw> tables = new dh<>();

	public void a(aw table) {
		tables.a(table);
	}

	public aw c(String name) {
		for (aw table : tables) {
			if (table.b_3.equals(name)) {
				return table;
			}
		}
		return null;
	}
}
