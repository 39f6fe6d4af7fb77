/*
 * Parses QL of the form "from T [where col op ? joined by & or |] [order by col [desc]]" into a
 * bf.b and keeps the result in a bounded cache. a(QL, session) then binds the table; a(cls, q,
 * args) adds the class and the arguments.
 */
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.GlobalDataBaseConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The query language parser, with its cache of parsed QL, and the binding of a query's arguments. */
public class bc {
	/**
	 * A token is a two-character comparison, one of < > & | ?, or a name of word characters and
	 * dots; whitespace around it is dropped.
	 */
	private static final Pattern T = Pattern.compile("\\s*(==|!=|<=|>=|[<>&|?]|[\\w.]+)\\s*");
	/**
	 * Access order plus removeEldestEntry drops the least recently used query once there are more
	 * than Cache_QL_Count.
	 */
	private static final Map<String, bf.b> cache = new LinkedHashMap<>(16, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry<String, bf.b> e) {
			return size() > GlobalDataBaseConfig.Cache_QL_Count;
		}
	};

	public static bf.b a(String QL, n session) {
		bf.b q;
		synchronized (cache) {
			q = cache.get(QL);
		}
		// Two threads may both parse the same QL; they produce equal results, so the later put
		// only replaces like with like.
		if (q == null) {
			q = a(QL);
			synchronized (cache) {
				cache.put(QL, q);
			}
		}
		aw t = session.g().a(q.a);
		// The cached query stays unbound; a session without the table gets null.
		return t == null ? null : new bf.b(q, t, null, null);
	}

	public static bf.b a(Class<?> cls, bf.b q, Object[] args) {
		if (args.length != q.d) {
			b.a("QL needs " + q.d + " arguments: " + q);
		}
		return new bf.b(q, q.g, cls, args);
	}

	private static bf.b a(String QL) {
		ArrayList<String> t = new ArrayList<>();
		Matcher m = T.matcher(QL);
		// Each token must start exactly where the last one ended, so a lone "=" or a "(" fails the
		// parse.
		for (int p = 0; p < QL.length(); p = m.end()) {
			if (!m.region(p, QL.length()).lookingAt()) {
				b.a("QL: " + QL);
			}
			t.add(m.group(1));
		}
		// This empty token marks the end; a(t, i, w, QL) rejects it, so reading past the end
		// fails.
		t.add("");
		int[] i = { 0 };
		a(t, i, "from", QL);
		String table = a(t, i, null, QL);
		ArrayList<bf[]> or = new ArrayList<>();
		int n = 0;
		if (t.get(i[0]).equalsIgnoreCase("where")) {
			i[0]++;
			ArrayList<bf> and = new ArrayList<>();
			do {
				String col = a(t, i, null, QL), op = a(t, i, null, QL);
				if (!op.matches("==|!=|<=?|>=?")) {
					b.a("QL operator " + op + ": " + QL);
				}
				a(t, i, "?", QL);
				// Arguments are numbered in textual order: "where a == ? & b < ? | c != ?" gives
				// 0, 1, 2 and the groups [a, b] and [c].
				and.add(new bf(col, op, n++));
				if (!t.get(i[0]).equals("&")) {
					or.add(and.toArray(new bf[0]));
					and.clear();
				}
			} while (t.get(i[0]++).matches("[&|]"));
			// The loop's test also advances over the token that ended the clause, so this steps
			// back onto it.
			i[0]--;
		}
		String order = null;
		boolean desc = false;
		if (t.get(i[0]).equalsIgnoreCase("order")) {
			i[0]++;
			a(t, i, "by", QL);
			order = a(t, i, null, QL);
			desc = t.get(i[0]).equalsIgnoreCase("desc");
			i[0] += desc ? 1 : 0;
		}
		// Every token except the end marker must have been used.
		if (i[0] != t.size() - 1) {
			b.a("QL: " + QL);
		}
		return new bf.b(table, or.toArray(new bf[0][]), n, order, desc);
	}

	/** The next token, which must be the keyword w (any case) when w is not null. */
	private static String a(ArrayList<String> t, int[] i, String w, String QL) {
		// Math.min holds the index at the end marker once it runs past it.
		String s = t.get(Math.min(i[0]++, t.size() - 1));
		if (s.isEmpty() || (w != null && !s.equalsIgnoreCase(w))) {
			b.a("QL: " + QL);
		}
		return s;
	}
}
