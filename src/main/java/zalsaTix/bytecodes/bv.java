package zalsaTix.bytecodes;

import java.io.Closeable;

/** Closes a Closeable and gives null for the caller to store. */
public class bv {
	public static <T> T a(Object closeable) {
		try {
			if (closeable != null) {
				((Closeable) closeable).close();
			}
		} catch (Exception e) {
			b.a(e);
		}
		return null;
	}
}
