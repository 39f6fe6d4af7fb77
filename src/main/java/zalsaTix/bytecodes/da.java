package zalsaTix.bytecodes;

import java.util.Iterator;
import java.util.Map;

/** A cursor over a query's matches: a() moves to the next, b is the current result. */
public class da {
	private final Iterator<Object[]> i;
	private final Class<?> c;
	Object b;

	da(Iterator<Object[]> matches, Class<?> cls) {
		i = matches;
		c = cls;
	}

	public boolean a() {
		if (!i.hasNext()) {
			return false;
		}
		Object[] m = i.next();
		b = c == Object.class || Map.class.isAssignableFrom(c) ? m[0] : ae.a(c).DBObjectReader(new cn((byte[]) m[1]));
		return true;
	}
}
