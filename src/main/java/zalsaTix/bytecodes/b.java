package zalsaTix.bytecodes;

/** Throws the engine's failures as RuntimeException; the generic return lets callers write return b.a(). */
public class b {
	public static <T> T a() {
		throw new RuntimeException();
	}

	public static <T> T a(String message) {
		throw new RuntimeException(message);
	}

	public static <T> T a(Throwable cause) {
		if (cause instanceof RuntimeException) {
			throw (RuntimeException) cause;
		}
		throw new RuntimeException(cause);
	}
}
