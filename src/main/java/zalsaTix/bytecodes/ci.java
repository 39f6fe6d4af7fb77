/*
 * Makes empty cn buffers, 64 bytes unless a capacity is given.
 */
package zalsaTix.bytecodes;

/** Makes byte buffers. */
public class ci {
	public static cn a() {
		return a(64);
	}

	public static cn a(int capacity) {
		return new cn(new byte[capacity], 0);
	}
}
