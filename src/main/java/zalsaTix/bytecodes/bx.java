package zalsaTix.bytecodes;

/** A block of a stream: its address and length; address 0 with length 0 is the empty block. */
public class bx {
	public long c;
	public int d;

	public static bx a() {
		return a(0, 0);
	}

	public static bx a(long address, int length) {
		bx block = new bx();
		block.c = address;
		block.d = length;
		return block;
	}

	public boolean b() {
		return c == 0 && d == 0;
	}

	public long c() {
		return c + d - 1;
	}

	public long d() {
		return c + d;
	}
}
