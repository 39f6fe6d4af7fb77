package zalsaTix.bytecodes;

import java.util.Map;

/** One condition of a query, `Column op ?`, with the index of its argument; bf.b is a parsed query. */
public class bf {
	final String a;
	final String c;
	final int d;

	bf(String column, String op, int arg) {
		a = column;
		c = op;
		d = arg;
	}

	boolean a(Map<?, ?> row, Object[] args) {
		int r = am.c(row.get(a), args[d]);
		switch (c) {
		case "==": return r == 0;
		case "!=": return r != 0;
		case "<": return r < 0;
		case "<=": return r <= 0;
		case ">": return r > 0;
		default: return r >= 0;
		}
	}

	public String toString() {
		return a + " " + c + " ?";
	}

	/** A parsed query: table, where clause as `|` of `&` groups, order by; bound: table, class, arguments. */
	public static class b {
		String a;
		bf[][] c;
		int d;
		String e;
		boolean f;
		aw g;
		Class<?> h;
		Object[] i;

		b(String table, bf[][] where, int args, String order, boolean desc) {
			a = table;
			c = where;
			d = args;
			e = order;
			f = desc;
		}

		b(b q, aw table, Class<?> cls, Object[] args) {
			this(q.a, q.c, q.d, q.e, q.f);
			g = table;
			h = cls;
			i = args;
		}

		boolean a(Map<?, ?> row) {
			for (bf[] and : c) {
				boolean ok = true;
				for (bf t : and) {
					ok = ok && t.a(row, i);
				}
				if (ok) {
					return true;
				}
			}
			return c.length == 0;
		}

		public String toString() {
			StringBuilder s = new StringBuilder("from ").append(a);
			for (int x = 0; x < c.length; x++) {
				for (int y = 0; y < c[x].length; y++) {
					s.append(y > 0 ? " & " : x > 0 ? " | " : " where ").append(c[x][y]);
				}
			}
			return (e == null ? s : s.append(" order by ").append(e).append(f ? " desc" : "")).toString();
		}
	}
}
