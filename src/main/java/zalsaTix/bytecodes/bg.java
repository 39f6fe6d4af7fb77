package zalsaTix.bytecodes;

/** Chooses the index a query walks. */
public class bg {
	public static String a(bf.b q) {
		aw.c x = b(q);
		return (x == null ? q.g.c_2.a(0) : x).a_3;
	}

	/** The index all of whose columns the where clause (without `|`) compares with ==, else null (the key walk). */
	static aw.c b(bf.b q) {
		if (q.c.length == 1) {
			for (aw.c x : q.g.c_2) {
				if (a(q, x) != null) {
					return x;
				}
			}
		}
		return null;
	}

	/** The == condition on each column of x, or null when one has none. */
	static bf[] a(bf.b q, aw.c x) {
		bf[] r = new bf[x.d.length];
		for (int i = 0; i < r.length; i++) {
			for (bf c : q.c[0]) {
				r[i] = r[i] == null && c.c.equals("==") && c.a.equals(x.d[i].a) ? c : r[i];
			}
			if (r[i] == null) {
				return null;
			}
		}
		return r;
	}
}
