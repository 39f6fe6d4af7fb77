/*
 * Carries a commit record: a socket, a list of ops, and a data buffer whose byte ranges the ops
 * point to. c(byte[]) appends values and returns their place; b() and a(byte[], boolean) write and
 * read the whole record. The parallel g and h lists queue raw writes by address for the storage
 * stream to apply.
 */
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.Replication.OPEntity;
import zalsaTix.LocalServer.Replication.Socket;

/** One commit (socket, ops, data) and the batch of writes that stores it. */
public class x {
	public Socket d;
	public dh<OPEntity> f;
	public c e = new c(ci.a(), null);
	final dh<Long> g = new dh<>();
	final dh<byte[]> h = new dh<>();

	public x(Socket socket) {
		d = socket;
	}

	/**
	 * Copies length bytes from src at srcOffset and queues them with their target address; g and h
	 * grow together, so a given index pairs an address with its bytes.
	 */
	public void a(cn src, long address, int length, int srcOffset) {
		byte[] v = new byte[length];
		de.a(src.q(), srcOffset, v, 0, length);
		g.a(address);
		h.a(v);
	}

	public cn a() {
		return e.b;
	}

	/** Appends a value to the commit's data and gives its place there. */
	bx c(byte[] value) {
		// The write position is moved to s() before writing, so each value lands after the last
		// one, and the bx records where it starts and how long it is.
		cn data = a();
		bx at = bx.a(data.s(), value.length);
		data.d(data.s());
		data.a(value);
		return at;
	}

	/**
	 * Layout: socket, then op count (0 when f is null), then each op, then the data length and
	 * bytes, copied out to exactly s() bytes.
	 */
	public byte[] b() {
		cn s = ci.a();
		Socket.Serializer.DBObjectWriter(s, d);
		s.c(f == null ? 0 : f.c());
		if (f != null) {
			for (OPEntity op : f) {
				OPEntity.Serializer.DBObjectWriter(s, op);
			}
		}
		byte[] data = e.a();
		s.c(data.length);
		s.a(data);
		byte[] v = new byte[s.s()];
		de.a(s.q(), 0, v, 0, v.length);
		return v;
	}

	/**
	 * Reads the layout b() writes; a count of 0 leaves f null, just as b() writes 0 for a null f.
	 */
	public static x a(byte[] record, boolean copy) {
		cn s = new cn(copy ? record.clone() : record);
		x v = new x(Socket.Serializer.DBObjectReader(s));
		int n = s.j();
		if (n > 0) {
			v.f = new dh<>();
			while (n-- > 0) {
				v.f.a(OPEntity.Serializer.DBObjectReader(s));
			}
		}
		byte[] data = new byte[s.j()];
		s.a(data, 0, data.length);
		v.e = new c(new cn(data), null);
		return v;
	}

	/** A commit's data, or the piece of it at a block. */
	public static class c {
		private final cn b;
		private final bx d;

		c(cn data, bx block) {
			b = data;
			d = block;
		}

		public c c(bx block) {
			return new c(b, block);
		}

		public c a(cn src) {
			return new c(new cn(g(src == null ? b : src)), null);
		}

		public byte[] a() {
			return g(b);
		}

		/**
		 * With no block, this copies from 0 up to s(); with a block it copies d.d bytes from
		 * offset d.c, so a block at 16 of length 4 gives bytes 16 to 19.
		 */
		private byte[] g(cn s) {
			int at = d == null ? 0 : (int) d.c, n = d == null ? s.s() : d.d;
			byte[] v = new byte[n];
			de.a(s.q(), at, v, 0, n);
			return v;
		}
	}
}
