package zalsaTix.bytecodes;

import java.util.HashMap;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/** A bound query run in a box's session. */
public class cz {
	private final n s;
	private final bf.b q;

	public cz(n session, bf.b query) {
		s = session;
		q = query;
	}

	/** Walks the rows anew: the chosen index's rows, those matching the where clause, in order. */
	public da a() {
		aw.c x = bg.b(q);
		Object v = null;
		if (x != null) {
			bf[] w = bg.a(q, x);
			Object[] a = new Object[w.length];
			for (int i = 0; i < w.length; i++) {
				a[i] = q.i[w[i].d];
			}
			v = a.length == 1 ? a[0] : a;
		}
		Stream<Object[]> r = StreamSupport.stream(s.r(q.a, x, v).spliterator(), false)
				.map(b -> new Object[] { ay.record(b), b })
				.filter(m -> q.a((HashMap<?, ?>) m[0]));
		if (q.e != null) {
			r = r.sorted((m1, m2) -> am.c(((HashMap<?, ?>) (q.f ? m2 : m1)[0]).get(q.e),
					((HashMap<?, ?>) (q.f ? m1 : m2)[0]).get(q.e)));
		}
		return new da(r.iterator(), q.h);
	}
}
