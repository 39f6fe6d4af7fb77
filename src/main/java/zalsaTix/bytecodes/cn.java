/*
 * All numbers are fixed-width and big-endian. A string is an int count of UTF-8 bytes followed by
 * those bytes, a bx is a long then an int, and a UUID is two longs.
 */
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.ActionType;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A growable big-endian byte buffer with one position for reading and writing; s() is the highest
 * position written, or the array's length for a buffer made over an array.
 */
public class cn implements ar, as {
	private byte[] buf;
	private int pos;
	private int size;

	public cn(byte[] buffer) {
		// The size is the array's length, so the whole array can be read.
		this(buffer, buffer.length);
	}

	/**
	 * ci passes 0, so nothing counts as written yet.
	 */
	cn(byte[] buffer, int size) {
		this.buf = buffer;
		this.size = size;
	}

	public byte[] q() {
		return buf;
	}

	public int s() {
		return size;
	}

	int p() {
		return pos;
	}

	public void d(int position) {
		pos = position;
	}

	public void b(int count) {
		if (pos + count > buf.length) {
			// The buffer at least doubles: a 64-byte buffer writing 8 bytes at position 60 grows
			// to 128.
			byte[] bigger = new byte[Math.max(pos + count, buf.length * 2)];
			de.a(buf, 0, bigger, 0, buf.length);
			buf = bigger;
		}
	}

	private int next(int count) {
		b(count);
		int at = pos;
		pos += count;
		// The size never shrinks, so writing after seeking back keeps the earlier end.
		size = Math.max(size, pos);
		return at;
	}

	private long get(int count) {
		long v = 0;
		for (int i = 0; i < count; i++) {
			// Reads are not checked against s(); only the array's end stops them.
			v = (v << 8) | (buf[pos++] & 0xFF);
		}
		return v;
	}

	private void put(long v, int count) {
		int at = next(count);
		// Fills from the last byte backward, so c(258) writes 00 00 01 02.
		for (int i = count - 1; i >= 0; i--, v >>= 8) {
			buf[at + i] = (byte) v;
		}
	}

	public void a(byte v) {
		put(v, 1);
	}

	public void a(short v) {
		put(v, 2);
	}

	public void c(int v) {
		put(v, 4);
	}

	public void a(long v) {
		put(v, 8);
	}

	/** Length -1 stands for null. */
	public void a(String v) {
		if (v == null) {
			c(-1);
			return;
		}
		byte[] bytes = v.getBytes(StandardCharsets.UTF_8);
		// The length counts bytes, not chars, so "é" is written with length 2.
		c(bytes.length);
		a(bytes);
	}

	public void a(ActionType v) {
		a(v.Ord);
	}

	public void a(bx v) {
		a(v.c);
		c(v.d);
	}

	public void a(byte[] v) {
		int at = next(v.length);
		de.a(v, 0, buf, at, v.length);
	}

	public void b(boolean v) {
		a((byte) (v ? 1 : 0));
	}

	public boolean a(boolean v) {
		b(v);
		return v;
	}

	public byte m() {
		return (byte) get(1);
	}

	public short k() {
		return (short) get(2);
	}

	public int j() {
		return (int) get(4);
	}

	public long i() {
		return get(8);
	}

	public String h() {
		int length = j();
		if (length < 0) {
			return null;
		}
		String v = new String(buf, pos, length, StandardCharsets.UTF_8);
		pos += length;
		return v;
	}

	public ActionType t() {
		// A byte outside Values, including a negative one, throws ArrayIndexOutOfBoundsException.
		return ActionType.Values[m()];
	}

	public bx a() {
		return bx.a(i(), j());
	}

	public UUID g() {
		// Arguments are evaluated left to right, so the most significant long is read first, as
		// the writers put it.
		return new UUID(i(), i());
	}

	public void a(byte[] dst, int offset, int length) {
		de.a(buf, pos, dst, offset, length);
		pos += length;
	}

	public boolean n() {
		return m() != 0;
	}

	public boolean c() {
		// Same as n().
		return n();
	}
}
