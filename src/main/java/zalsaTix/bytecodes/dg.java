package zalsaTix.bytecodes;

import zalsaTix.LocalServer.Replication.OPEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/** Query results: lazily walked, already read (dg.a), and written to and read from a buffer. */
public class dg {
	/** Results already read. */
	public static class a<T> extends dh<T> {
		private static final long serialVersionUID = 1L;
	}

	/** The results of r; each iterator() walks the rows anew, so iterate while the box is open. */
	public static <T> Iterable<T> a(cz r) {
		return () -> new Iterator<T>() {
			final da d = r.a();
			Boolean n;

			public boolean hasNext() {
				return n != null ? n : (n = d.a());
			}

			@SuppressWarnings("unchecked")
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				n = null;
				return (T) d.b;
			}
		};
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Iterable<Map<String, Object>> a(Iterable<HashMap> r) {
		return (Iterable) r;
	}

	/** Writes the count, then each result's record as bytes. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void a(Iterable r, cn s) {
		dh<Object> l = new dh<>();
		r.forEach(l::a);
		s.c(l.c());
		for (Object o : l) {
			am.B.b().DBObjectWriter(s, (byte[]) OPEntity.To(o).Value);
		}
	}

	public static <T> a<T> a(Class<T> cls, cn s) {
		a<T> l = new a<>();
		for (int i = s.j(); i > 0; i--) {
			l.a(ae.a(cls).DBObjectReader(new cn(am.B.b().DBObjectReader(s))));
		}
		return l;
	}
}
