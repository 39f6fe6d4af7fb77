/*
 * A HashMap whose short methods pass straight to get, put, remove and values, so the lookup and
 * replace rules are HashMap's own.
 */
package zalsaTix.bytecodes;

import java.util.Collection;
import java.util.HashMap;

/** A map. */
public class df<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public V a(K key) {
		return get(key);
	}

	public void a(K key, V value) {
		put(key, value);
	}

	public V d(K key) {
		return remove(key);
	}

	public Collection<V> d() {
		return values();
	}
}
