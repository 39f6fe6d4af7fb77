/*
 * Keeps a persistent FIFO queue of socket-and-payload records behind fLayer. Each record ends in a
 * 12-byte link to the next, and the head link sits at offset 0. Space comes from an in-memory list
 * of FreedBlock ranges, rebuilt on open by walking the chain and carving out each live record.
 * enqueue appends at the tail, peek reads the head and dequeue unlinks and frees it. All three are
 * synchronized and share the cached buffer.
 */
package zalsaTix.LocalServer.Replication;

import zalsaTix.LocalServer.DataBaseConfig;
import zalsaTix.bytecodes.a;
import zalsaTix.bytecodes.ag;
import zalsaTix.bytecodes.b;
import zalsaTix.bytecodes.bx;
import zalsaTix.bytecodes.ci;
import zalsaTix.bytecodes.cn;
import zalsaTix.bytecodes.dh;
import zalsaTix.bytecodes.x;
import zalsaTix.bytecodes.y;
import zalsaTix.bytecodes.z;

import java.io.Closeable;
import java.util.UUID;

public class QBuffer implements Closeable {

	private bx firstBlock;
	private bx lastBlock;

	private UUID lastGuid;

	private dh<FreedBlock> freedBlock;

	private cn cached;
	private y fLayer;

	private String name;

	public static String GetBufferName(String name) {
		return name + ".buf";
	}

	static class FreedBlock {
		public long Address;
		public long Length;

		public static FreedBlock Create(long addr, long len) {
			return new FreedBlock(addr, len);
		}

		public FreedBlock(long addr, long len) {
			this.Address = addr;
			this.Length = len;
		}

		public long EndingAddress() {
			return this.Address + this.Length - 1;
		}

		public long SlideAddress() {
			return this.Address + this.Length;
		}
	}

	/**
	 * The initial free range spans MaxLength bytes from offset 12; close compares against exactly
	 * this range.
	 */
	static final long MaxLength = Long.MAX_VALUE - 12;

	public QBuffer(String path, DataBaseConfig config) {
		this.name = path;
		this.fLayer = y.a(config, path, null);

		this.firstBlock = bx.a();
		this.lastBlock = bx.a();
		this.lastGuid = null;

		this.freedBlock = new dh<FreedBlock>();
		freedBlock.a(FreedBlock.Create(8 + 1 + 3, MaxLength));

		this.cached = ci.a(32);
		if (!this.fLayer.c()) {
			z writer = this.fLayer.e();

			cached.d(0);
			cached.b(4 + 24);
			writer.a(0L, cached.q(), 0, 4 + 8);

			this.firstBlock = cached.a();
			// On reopen, follow the chain from the head. Each record is carved out of the free
			// list, its first 16 bytes restore lastGuid, and its trailing 12 bytes give the next
			// record.
			for (bx fBlock = this.firstBlock; fBlock.b() == false;) {

				lastBlock = fBlock;
				Allocate(lastBlock);

				writer.a(lastBlock.c, cached.q(), 0, 16);
				cached.d(0);
				lastGuid = cached.g();
				cached.d(0);

				writer.a(lastBlock.c + lastBlock.d - 8 - 4, cached.q(), 0, 4 + 8);

				fBlock = cached.a();
			}
		}
	}

	/**
	 * First fit: a range of exactly len is used whole, and a longer one gives up its first len
	 * bytes. For example, range {12, 1000} asked for 144 yields a block at 12 and leaves {156,
	 * 856}.
	 */
	private bx Allocate(int len) {

		for (int i = 0; i < freedBlock.c(); ++i) {
			FreedBlock block = freedBlock.a(i);
			if (block.Length == len) {
				freedBlock.b(i);
				return bx.a(block.Address, (int) block.Length);
			} else if (block.Length > len) {
				bx tBlock = bx.a(block.Address, len);

				block.Address += len;
				block.Length -= len;

				freedBlock.a(i, block);
				return tBlock;
			}
		}
		return b.a();
	}

	/**
	 * Called only while rebuilding: splits the free range holding lBlock into the parts before and
	 * after it. An empty part is dropped, and the before part is placed ahead of the after part.
	 */
	private void Allocate(bx lBlock) {

		for (int i = 0; i < freedBlock.c(); ++i) {
			FreedBlock block = freedBlock.a(i);

			if (lBlock.c >= block.Address && lBlock.c() <= block.EndingAddress()) {
				FreedBlock s1 = FreedBlock.Create(block.Address, lBlock.c - block.Address);
				FreedBlock s2 = FreedBlock.Create(lBlock.d(), block.EndingAddress() - lBlock.c());

				if (s1.Length < 0 || s2.Length < 0) {
					b.a();
				}

				if (s2.Length > 0) {
					freedBlock.a(i, s2);
				} else {
					freedBlock.b(i);
				}

				if (s1.Length > 0) {
					freedBlock.b(i, s1);
				}
				return;
			}
		}
		a.o.a((Object) ("AC"));
	}

	/**
	 * Returns a block to the free list by merging it with a touching range. It can extend a range
	 * backwards, or extend one forwards and then fuse it with the next range if they meet.
	 * Otherwise it is inserted ahead of the first range lying past it.
	 */
	private void DeAllocate(bx lBlock) {
		for (int i = 0; i < freedBlock.c(); ++i) {
			FreedBlock block = freedBlock.a(i);

			if (lBlock.d() == block.Address) {
				block.Address = lBlock.c;
				block.Length += lBlock.d;
				freedBlock.a(i, block);
				return;
			} else if (block.SlideAddress() == lBlock.c) {
				block.Length += lBlock.d;
				freedBlock.a(i, block);

				FreedBlock nextBlock = freedBlock.a(i + 1);
				if (block.SlideAddress() == nextBlock.Address) {
					nextBlock.Address = block.Address;
					nextBlock.Length += block.Length;
					freedBlock.a(i + 1, nextBlock);
					freedBlock.b(i);
					return;
				}
				return;
			} else if (lBlock.d() < block.Address) {
				freedBlock.b(i, FreedBlock.Create(lBlock.c, lBlock.d));
				return;
			}
		}
		a.o.a((Object) ("DA"));
	}

	public String getName() {
		return this.name;
	}

	private static final ag<Socket> socketSer = Socket.Serializer;

	public static class Data {
		public final Socket Socket;
		public final byte[] Item;

		public Data(Socket socket, byte[] item) {
			this.Socket = socket;
			this.Item = item;
		}

		public BoxData asBoxData() {
			return new BoxData(this.Item);
		}
	}

	public synchronized void enqueue(Socket socket, BoxData boxData) {
		enqueue(new Data(socket, boxData.toBytes()));
	}

	public synchronized boolean enqueue(Data sbytes) {
		Socket socket = sbytes.Socket;
		byte[] item = sbytes.Item;
		if (item == null) {
			return false;
		}
		// A record from the same socket ID as the previous enqueue is rejected. lastGuid is
		// restored on reopen, so this holds across restarts.
		if (socket.ID.equals(lastGuid)) {
			return false;
		}
		if (item.length < 1) {
			return false;
		}
		lastGuid = socket.ID;

		// The block holds 32 bytes ahead of the item, then the item, then the 12-byte link, so a
		// 100-byte item needs 144 bytes.
		int len = 32 + item.length + 12;
		bx activeBlock = Allocate(len);
		if (activeBlock.d != len) {
			b.a();
		}

		x batch = new x(Socket.Empty());

		// cached holds the new block's link, then socket, item and an empty link. Its first 12
		// bytes patch the old tail's link, and the head too when the queue was empty. The bytes
		// from offset 12 become the record.
		cached.d(0);
		cached.a(activeBlock);
		socketSer.DBObjectWriter(cached, socket);
		cached.a(item);

		cached.a(bx.a());

		if (lastBlock.b() == false) {
			long addrLong = lastBlock.c + lastBlock.d - 12;
			batch.a(cached, addrLong, 4 + 8, 0);
		}
		lastBlock = activeBlock;
		batch.a(cached, activeBlock.c, activeBlock.d, 4 + 8);

		if (firstBlock.b()) {
			firstBlock = activeBlock;
			batch.a(cached, 0L, 4 + 8, 0);
		}

		fLayer.a(batch);
		return true;
	}

	public synchronized Data peek() {
		if (firstBlock.b()) {
			return null;
		}
		cached.d(0);
		cached.b(firstBlock.d);

		fLayer.e().a(firstBlock.c, cached.q(), 0, firstBlock.d);

		Socket socket = socketSer.DBObjectReader(cached);
		byte[] item = new byte[firstBlock.d - 4 - 8 - 32];
		cached.a(item, 0, item.length);

		return new Data(socket, item);
	}

	public synchronized boolean dequeue() {
		if (firstBlock.b()) {
			return false;
		}
		DeAllocate(firstBlock);

		long addrLong = firstBlock.c + firstBlock.d - 12;

		cached.d(0);
		fLayer.e().a(addrLong, cached.q(), 0, 4 + 8);

		// The dequeued record's link becomes the new head, and the tail is cleared when that link
		// is empty. The same 12 bytes are rewritten at offset 0.
		firstBlock = cached.a();

		if (firstBlock.b()) {
			lastBlock = bx.a();
		}

		x batch = new x(Socket.Empty());
		batch.a(cached, 0L, 4 + 8, 0);
		fLayer.a(batch);
		return true;
	}

	@Override
	public synchronized void close() {
		if (this.cached != null) {
			// An empty queue checks the free list against the initial single range and passes true
			// to fLayer.a; otherwise false is passed. Nulling cached makes later close calls do
			// nothing.
			if (firstBlock.b()) {
				if (freedBlock.c() != 1 || freedBlock.a(0).Length != MaxLength
						|| freedBlock.a(0).Address != 8 + 1 + 3) {
					b.a();
				}
				this.fLayer.a(true);
			} else {
				this.fLayer.a(false);
			}
			this.cached = null;
		}
	}
}
