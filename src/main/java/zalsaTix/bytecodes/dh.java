/*
 * An ArrayList whose short methods pass straight to add, get, set, remove and size, so indexes are
 * zero-based and bounds are checked.
 */
package zalsaTix.bytecodes;

import java.util.ArrayList;
import java.util.Collection;

/** A list. */
public class dh<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public dh() {
	}

	public dh(Collection<? extends T> items) {
		super(items);
	}

	public void a(T item) {
		add(item);
	}

	public T a(int index) {
		return get(index);
	}

	public void a(int index, T item) {
		set(index, item);
	}

	/**
	 * Removes the item at index and returns it; b(int, T) instead inserts there, shifting later
	 * items up one place.
	 */
	public T b(int index) {
		return remove(index);
	}

	public void b(int index, T item) {
		add(index, item);
	}

	public int c() {
		return size();
	}
}
