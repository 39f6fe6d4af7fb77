package zalsaTix.bytecodes;

/** A change a box made: where its value lies in the commit data, and its key. */
public class k {
	private final bx value;
	private final Object key;

	k(bx value, Object key) {
		this.value = value;
		this.key = key;
	}

	public bx b() {
		return value;
	}

	public Object d() {
		return key;
	}
}
