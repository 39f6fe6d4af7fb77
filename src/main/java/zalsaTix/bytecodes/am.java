/*
 * Encodes each value as one tag byte from 0 to 14 followed by a payload that depends on the type.
 * a(cn, Object) writes a value, and a(cn) must decode each tag with exactly the layout its writer
 * branch used. d and e carry whole records as a count followed by name and value pairs. c is the
 * ordering that ay's TreeMaps use for keys and index values.
 */
package zalsaTix.bytecodes;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Tagged values: writes, reads and compares the values a record or key may hold. */
public class am {
	public static void a(cn s, Object v) {
		if (v == null) {
			// A null is the tag alone, with no payload.
			s.a((byte) 0);
		} else if (v instanceof Boolean) {
			s.a((byte) 1);
			s.b((Boolean) v);
		} else if (v instanceof Byte) {
			s.a((byte) 2);
			s.a((byte) v);
		} else if (v instanceof Short) {
			s.a((byte) 3);
			s.a((short) v);
		} else if (v instanceof Integer) {
			s.a((byte) 4);
			s.c((int) v);
		} else if (v instanceof Long) {
			s.a((byte) 5);
			s.a((long) v);
		} else if (v instanceof Float) {
			s.a((byte) 6);
			// Stored as raw bits, so -0.0 keeps its sign, but every NaN becomes the canonical NaN.
			s.c(Float.floatToIntBits((Float) v));
		} else if (v instanceof Double) {
			s.a((byte) 7);
			s.a(Double.doubleToLongBits((Double) v));
		} else if (v instanceof String) {
			s.a((byte) 8);
			s.a((String) v);
		} else if (v instanceof Date) {
			s.a((byte) 9);
			s.a(((Date) v).getTime());
		} else if (v instanceof UUID) {
			s.a((byte) 10);
			s.a(((UUID) v).getMostSignificantBits());
			s.a(((UUID) v).getLeastSignificantBits());
		} else if (v instanceof byte[]) {
			s.a((byte) 11);
			// Uses B's length-prefixed form rather than ae's raw one, so the array can be followed
			// by further values.
			B.b().DBObjectWriter(s, (byte[]) v);
		} else if (v instanceof Object[]) {
			s.a((byte) 12);
			// An element count, then each element tagged in turn, so nested arrays nest.
			s.c(((Object[]) v).length);
			for (Object o : (Object[]) v) {
				a(s, o);
			}
		} else if (v instanceof bx) {
			s.a((byte) 13);
			s.a((bx) v);
		} else if (v instanceof Map) {
			s.a((byte) 14);
			// Keys are cast to String, so a map with any other key type throws ClassCastException.
			d(s, (Map<?, ?>) v);
		} else {
			// Nothing is written for the value before b.a throws.
			b.a("unsupported value type " + v.getClass().getName());
		}
	}

	public static Object a(cn s) {
		byte t = s.m();
		switch (t) {
		case 0:
			return null;
		case 1:
			return s.n();
		case 2:
			return s.m();
		case 3:
			return s.k();
		case 4:
			return s.j();
		case 5:
			return s.i();
		case 6:
			return Float.intBitsToFloat(s.j());
		case 7:
			return Double.longBitsToDouble(s.i());
		case 8:
			return s.h();
		case 9:
			return new Date(s.i());
		case 10:
			return s.g();
		case 11:
			return B.b().DBObjectReader(s);
		case 12: {
			Object[] v = new Object[s.j()];
			for (int i = 0; i < v.length; i++) {
				v[i] = a(s);
			}
			return v;
		}
		case 13:
			return s.a();
		case 14:
			// A nested map always comes back as a HashMap, whatever map type was written.
			return e(s, new HashMap<>());
		}
		// An unknown tag throws, and its payload is left unread.
		return b.a("unknown value tag " + t);
	}

	/** Writes a record: int count, then per column its name and tagged value (ae uses it too). */
	static void d(cn s, Map<?, ?> m) {
		s.c(m.size());
		for (Map.Entry<?, ?> e : m.entrySet()) {
			s.a((String) e.getKey());
			a(s, e.getValue());
		}
	}

	/** Reads a record written by d into m. */
	static <M extends Map<String, Object>> M e(cn s, M m) {
		// The count comes first; a zero or negative count leaves m unchanged.
		for (int n = s.j(); n > 0; n--) {
			String k = s.h();
			m.put(k, a(s));
		}
		return m;
	}

	/** Orders values by value: null first, numbers numerically, sequences element by element. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int c(Object x, Object y) {
		if (x == y) {
			return 0;
		}
		if (x == null || y == null) {
			// null sorts before every other value.
			return x == null ? -1 : 1;
		}
		if (x instanceof Number && y instanceof Number) {
			Number p = (Number) x, q = (Number) y;
			// Integral pairs compare exactly as longs, so c(3, 3L) is 0; if either side is a
			// float, double or another Number type, both compare as doubles, where 2^53 and 2^53+1
			// come out equal.
			return f(p) && f(q) ? Long.compare(p.longValue(), q.longValue()) : Double.compare(p.doubleValue(), q.doubleValue());
		}
		if (x instanceof byte[] && y instanceof byte[]) {
			// Compares unsigned, byte by byte; when one array is a prefix of the other, the
			// shorter one sorts first.
			return Arrays.compareUnsigned((byte[]) x, (byte[]) y);
		}
		// Object[] and List values compare element by element, so Object[]{1} equals List.of(1L),
		// and [1, 2] sorts before [1, 2, 0] on length.
		List<?> p = l(x), q = l(y);
		if (p != null && q != null) {
			for (int i = 0; i < p.size() && i < q.size(); i++) {
				int r = c(p.get(i), q.get(i));
				if (r != 0) {
					return r;
				}
			}
			return Integer.compare(p.size(), q.size());
		}
		// Dates compare by time; other values compare by natural order only when both are of the
		// same Comparable class.
		if (x instanceof Date && y instanceof Date || x.getClass() == y.getClass() && x instanceof Comparable) {
			return ((Comparable) x).compareTo(y);
		}
		// Mixed types fall back to class name order, so an Integer sorts before a String
		// ("java.lang.Integer" < "java.lang.String").
		return x.getClass().getName().compareTo(y.getClass().getName());
	}

	private static boolean f(Number n) {
		return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
	}

	private static List<?> l(Object v) {
		return v instanceof Object[] ? Arrays.asList((Object[]) v) : v instanceof List ? (List<?>) v : null;
	}

	/** The serializer of a byte array: int length (-1 for null), then the bytes. */
	public static class B {
		private static final ag<byte[]> a = new ag<byte[]>() {
			public void DBObjectWriter(as w, byte[] v) {
				cn s = (cn) w;
				// A null array is written as length -1 with no bytes.
				s.c(v == null ? -1 : v.length);
				if (v != null) {
					s.a(v);
				}
			}

			public byte[] DBObjectReader(ar r) {
				cn s = (cn) r;
				int n = s.j();
				// Any negative length is read back as null.
				if (n < 0) {
					return null;
				}
				byte[] v = new byte[n];
				s.a(v, 0, n);
				return v;
			}
		};

		public static ag<byte[]> b() {
			return a;
		}
	}
}
