/*
 * Supplies LocalDataBaseServer with the same Item and Pair tables for every database address. They
 * are stored in files under the given directory unless memory or an explicit config is set. Each
 * database gets whatever recycler the field holds when it is built.
 */
package zalsaTix;

import zalsaTix.LocalServer.DataBaseConfig;
import zalsaTix.LocalServer.IO.BoxFileStreamConfig;
import zalsaTix.LocalServer.IO.BoxMemoryStreamConfig;
import zalsaTix.LocalServer.LocalDataBaseServer;
import zalsaTix.LocalServer.Replication.IBoxRecycler;

import java.io.File;
import java.nio.file.Path;

/** The tests' server: files under a directory (or memory), with the tables the tests use. */
public class Server extends LocalDataBaseServer {
	public static class Item {
		public long Id;
		public String Name;
		public int Qty;
	}

	public static class Pair {
		public long A;
		public String B;
		public String Text;
	}

	boolean memory;
	DataBaseConfig config;
	IBoxRecycler recycler;

	Server(Path dir) {
		// BaseDirectory is static, so it applies to every file config, including ones tests create
		// without a Server.
		BoxFileStreamConfig.BaseDirectory = dir + File.separator;
	}

	static Item item(long id, String name, int qty) {
		Item item = new Item();
		item.Id = id;
		item.Name = name;
		item.Qty = qty;
		return item;
	}

	@Override
	protected DataBaseConfig BuildDataBaseConfig(long address) {
		// A set config object is reused for every address, with the tables ensured on it again
		// each time.
		DataBaseConfig config = this.config != null ? this.config
				: memory ? new BoxMemoryStreamConfig() : new BoxFileStreamConfig();
		config.EnsureTable(Item.class, "Item", "Id");
		config.EnsureIndex(Item.class, "Item", true, "Name");
		config.EnsureIndex(Item.class, "Item", false, "Qty");
		config.EnsureTable(Pair.class, "Pair", "A", "B");
		return config;
	}

	@Override
	protected IBoxRecycler BuildBoxRecycler(long address, DataBaseConfig config) {
		return recycler;
	}
}
