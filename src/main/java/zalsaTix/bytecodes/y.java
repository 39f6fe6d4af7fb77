/*
 * Stores queued batches of address and bytes writes into one named stream. When swapping is on,
 * each batch is first written with a CRC32 to a side swap stream and flushed, then applied, then
 * the swap is cleared. On opening, a swap left with a valid CRC is applied again, so a batch cut
 * off partway is finished on the next start.
 */
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.DataBaseConfig;
import zalsaTix.LocalServer.IO.FileAccess;
import zalsaTix.LocalServer.IO.Stream;
import zalsaTix.LocalServer.SwapType;

import java.util.zip.CRC32;

/** Storage over one stream of a DataBaseConfig; each batch lands whole through a swap stream. */
public class y {
	private final DataBaseConfig config;
	private final String name;
	private final boolean swap;
	private final Stream s;
	private final z reader;
	private Stream sw;

	private y(DataBaseConfig config, String name, Stream s, boolean swap) {
		this.config = config;
		this.name = name;
		this.s = s;
		this.swap = swap;
		reader = new z(this, s);
		// More than 12 bytes means the record holds at least one write beyond the 4-byte count and
		// the 8-byte CRC; a record whose CRC fails is dropped, and the swap is cleared either way.
		if (swap && config.ExistsStream(ac.a(name))) {
			sw = config.CreateStream(ac.a(name), FileAccess.ReadWrite);
			int len = (int) sw.Length();
			if (len > 12) {
				byte[] v = new byte[len];
				new z(this, sw).a(0, v, 0, len);
				CRC32 crc = new CRC32();
				// The CRC covers all but the final 8 bytes, which hold the stored value that is
				// read back by w.i().
				crc.update(v, 0, len - 8);
				cn w = new cn(v);
				w.d(len - 8);
				if (w.i() == crc.getValue()) {
					put(w);
				}
			}
			sw.SetLength(0);
			sw.Flush();
		}
	}

	public static y a(DataBaseConfig config, String name, SwapType swap) {
		Stream s = config.CreateStream(name, FileAccess.ReadWrite);
		return s == null ? null
				: new y(config, name, s, (swap == null ? config.GetSwapType() : swap) != SwapType.None);
	}

	public synchronized boolean c() {
		return s.Length() == 0;
	}

	public z e() {
		return reader;
	}

	/** Swap record: int count, per write long address, int length, bytes; then the CRC32 of all that. */
	public synchronized void a(x batch) {
		cn w = ci.a();
		w.c(batch.g.c());
		for (int i = 0; i < batch.g.c(); i++) {
			w.a((long) batch.g.a(i));
			w.c(batch.h.a(i).length);
			w.a(batch.h.a(i));
		}
		if (swap) {
			CRC32 crc = new CRC32();
			crc.update(w.q(), 0, w.s());
			w.a(crc.getValue());
			if (sw == null) {
				sw = config.CreateStream(ac.a(name), FileAccess.ReadWrite);
			}
			// The swap is written and flushed before the main stream is touched, and truncated
			// only after put() flushes, so there is always a full copy of any batch in progress.
			sw.Position(0);
			sw.Write(w.q(), 0, w.s());
			sw.Flush();
		}
		put(w);
		if (swap) {
			sw.SetLength(0);
			sw.Flush();
		}
	}

	private void put(cn w) {
		w.d(0);
		for (int n = w.j(); n > 0; n--) {
			long at = w.i(), inc = config.FileIncSize;
			byte[] v = new byte[w.j()];
			w.a(v, 0, v.length);
			// Growth rounds up to a multiple of FileIncSize: a write of 10 bytes at 100, with an
			// increment of 64, gives (110+63)/64*64 = 128.
			if (at + v.length > s.Length()) {
				s.SetLength((at + v.length + inc - 1) / inc * inc);
			}
			s.Position(at);
			s.Write(v, 0, v.length);
		}
		s.Flush();
	}

	/**
	 * Passing true truncates the stream to zero before disposing of it.
	 */
	public synchronized void a(boolean empty) {
		if (empty) {
			s.SetLength(0);
			s.Flush();
		}
		s.Dispose();
		if (sw != null) {
			sw.Dispose();
		}
	}
}
