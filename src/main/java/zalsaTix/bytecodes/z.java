package zalsaTix.bytecodes;

import zalsaTix.LocalServer.IO.Stream;

/** Reads bytes of a storage stream at a position, zeros past its end. */
public class z {
	private final Object lock;
	private final Stream s;

	z(Object lock, Stream s) {
		this.lock = lock;
		this.s = s;
	}

	public void a(long position, byte[] buffer, int offset, int length) {
		synchronized (lock) {
			int r = 0, n = (int) Math.max(0, Math.min(length, s.Length() - position));
			if (n > 0) {
				s.Position(position);
				for (int k; r < n && (k = s.Read(buffer, offset + r, n - r)) > 0;) {
					r += k;
				}
			}
			java.util.Arrays.fill(buffer, offset + r, offset + length, (byte) 0);
		}
	}
}
