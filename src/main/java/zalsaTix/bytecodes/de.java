/*
 * Copies length elements between arrays with System.arraycopy, keeping its bounds checks.
 */
package zalsaTix.bytecodes;

/** Array copy. */
public class de {
	public static void a(Object src, int srcPos, Object dst, int dstPos, int length) {
		System.arraycopy(src, srcPos, dst, dstPos, length);
	}
}
