/*
 * getInstance builds one LocalDataBase per address and caches it in a synchronized map; each wraps
 * an ao built from a subclass-supplied DataBaseConfig and an optional recycler. LocalDataBase.cube
 * opens an n session over a new Socket and hands it to a LocalBox, whose Action dispatches each
 * OPEntity by its ActionType ordinal. Closing a database removes it from the server map. Closing
 * the server closes every cached database and then drops the map.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.LocalServer.Replication.OPEntity;
import zalsaTix.LocalServer.Replication.Socket;
import zalsaTix.bytecodes.ao;
import zalsaTix.bytecodes.ap;
import zalsaTix.bytecodes.aw;
import zalsaTix.bytecodes.ay;
import zalsaTix.bytecodes.az;
import zalsaTix.bytecodes.b;
import zalsaTix.bytecodes.bc;
import zalsaTix.bytecodes.bf;
import zalsaTix.bytecodes.bg;
import zalsaTix.bytecodes.bv;
import zalsaTix.bytecodes.cn;
import zalsaTix.bytecodes.cz;
import zalsaTix.bytecodes.da;
import zalsaTix.bytecodes.df;
import zalsaTix.bytecodes.dg;
import zalsaTix.bytecodes.dh;
import zalsaTix.bytecodes.k;
import zalsaTix.bytecodes.n;
import zalsaTix.bytecodes.x;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public abstract class LocalDataBaseServer extends DataBaseServer {
	/**
	 * This is the only LocalDataBase type that getInstance creates, and it only adds getdb to
	 * expose the db field.
	 */
	public static class ztempDataBase extends LocalDataBase {
		ztempDataBase(LocalDataBaseServer server, ao db) {
			super(server, db);
		}

		public ao getdb() {
			return this.db;
		}
	}

	public static class LocalBox extends Box {
		public LocalBox(long localAddress, long destAddress,
				n boxSessionImpl) {
			super(localAddress, destAddress);
			this.boxSessionImpl = boxSessionImpl;
		}

		private n boxSessionImpl;

		/**
		 * Flattens the metadata into nested maps. Each table name maps to a map with TableName and
		 * an Indexes list; each index holds TableName, IndexName, IsKey, IsUnique and a Columns
		 * list of Name, Type and Length maps. A later table with the same name overwrites an
		 * earlier entry.
		 */
		public HashMap<String, Object> GetSchemas() {
			az metadata = boxSessionImpl.g();
			HashMap<String, Object> rmap = new HashMap<>();
			for (ay metas : metadata.b()) {
				aw table = metas.a;
				HashMap<String, Object> mtable = new HashMap<>();
				rmap.put(table.b_3, mtable);
				mtable.put("TableName", table.b_3);
				ArrayList<HashMap<String, Object>> indexes = new ArrayList<>();
				mtable.put("Indexes", indexes);
				for (aw.c index : table.c_2) {
					HashMap<String, Object> mindex = new HashMap<>();
					indexes.add(mindex);
					mindex.put("TableName", index.b_3);
					mindex.put("IndexName", index.a_3);
					mindex.put("IsKey", index.e);
					mindex.put("IsUnique", index.c);
					ArrayList<HashMap<String, Object>> columns = new ArrayList<>();
					mindex.put("Columns", columns);
					for (aw.b column : index.d) {
						HashMap<String, Object> mcolumn = new HashMap<>();
						columns.add(mcolumn);
						mcolumn.put("Name", column.a);
						mcolumn.put("Type", column.b_3.b_3);
						mcolumn.put("Length", column.c);
					}
				}
			}
			return rmap;
		}

		/**
		 * Both this method and GetExpression parse QL with bc.a against the session; this one
		 * passes the result to bg.a, while GetExpression returns its string form.
		 */
		public String GetIndexName(String QL) {
			bf.b table = bc.a(QL, boxSessionImpl);
			return bg.a(table);
		}

		public String GetExpression(String QL) {
			bf.b table = bc.a(QL, boxSessionImpl);
			return table.toString();
		}

		public UUID boxID() {
			return boxSessionImpl.c().ID;
		}

		public cn GetCached() {
			return boxSessionImpl.e().a();
		}

		public void close() {
			boxSessionImpl = (n) bv.a(boxSessionImpl);
		}

		private boolean GetTableRelatedIsEmpty() {
			az metadata = boxSessionImpl.g();
			// Returns true when there is no metadata or c() reports zero, in which case
			// SelectByKey returns null without querying.
			return !(metadata != null && metadata.c() != 0);
		}

		public <R> R Action(OPEntity op) {

			k change = null;
			// Dispatch uses the byte ordinal because only the static Ord_* constants can serve as
			// case labels.
			switch (op.ActionType.Ord) {
			case ActionType.Ord_SelectByKey:
				if (GetTableRelatedIsEmpty()) {
					return null;
				}
				// Value carries the requested result class and Key the row key, as Binder.select
				// passes them.
				return (R) boxSessionImpl.a((Class<?>) op.Value, op.TableName, op.Key);
			case ActionType.Ord_Select: {
				bf.b table = bc.a(op.TableName, boxSessionImpl);
				// When bc.a yields no table, the select returns null instead of a result, and
				// AutoBox passes that null through.
				if (table == null) {
					return null;
				}
				// Key carries the query argument array and Value the element class, matching
				// AbstractBox.select.
				bf.b queryTable = bc.a((Class<?>) op.Value, table, (Object[]) op.Key);
				cz r = boxSessionImpl.a(queryTable);
				return (R) dg.a(r);
			}
			case ActionType.Ord_SelectCount: {
				bf.b table = bc.a(op.TableName, boxSessionImpl);
				bf.b queryTable = bc.a(Object.class, table, (Object[]) op.Key);
				cz r = boxSessionImpl.a(queryTable);
				// The count is the number of times e.a() returns true, so a result with three rows
				// yields 3 after three passes.
				long count = 0;
				for (da e = r.a(); e.a(); count++) {
				}
				return (R) (Object) count;
			}
			case ActionType.Ord_NewId:
				// Key arrives as the short name boxed by AbstractBox.newId, and Value as the step.
				return (R) (Object) boxSessionImpl.a((short) op.Key, (Long) op.Value);
			case ActionType.Ord_Commit:
				// When Key holds a byte array, it is read through x.a and committed via the
				// session; with no key, boxSessionImpl.i() supplies the result.
				if (op.Key != null) {
					x c = x.a((byte[]) op.Key, false);
					return (R) boxSessionImpl.a(c);
				} else {
					return (R) boxSessionImpl.i();
				}
			case ActionType.Ord_Delete:
				change = boxSessionImpl.a(op.TableName, op.Key);
				break;
			case ActionType.Ord_Update:
				// A write with a null value reports false without touching the session; Delete
				// takes no value, so it has no such check.
				if (op.Value == null) {
					return (R) (Object) false;
				}
				change = boxSessionImpl.a(op.TableName, op.Key, op.Value, op.Length);
				break;
			case ActionType.Ord_UpdateNoIndex:
				if (op.Value == null) {
					return (R) (Object) false;
				}
				change = boxSessionImpl.b(op.TableName, op.Key, op.Value, op.Length);
				break;
			case ActionType.Ord_Insert:
				if (op.Value == null) {
					return (R) (Object) false;
				}
				change = boxSessionImpl.a(op.TableName, op.Value, op.Length);
				break;
			default:
				return b.a();
			}
			// A non-null change yields true. When boxSessionImpl.a() holds, op is overwritten in
			// place with the change's value, key and length, so anyone holding the same OPEntity
			// sees those fields, and then op goes to boxSessionImpl.b().a.
			if (change != null) {
				if (boxSessionImpl.a()) {
					op.Value = change.b();
					op.Key = change.d();
					op.Length = change.b().d;
					boxSessionImpl.b().a(op);
				}
				return (R) (Object) true;
			} else {
				return (R) (Object) false;
			}

		}
	}

	public static class LocalDataBase extends DataBase {
		protected ao db;

		LocalDataBase(LocalDataBaseServer server, ao db) {
			super(db.b());
			this.db = db;
			this.server = server;
		}

		public IBoxRecycler getBoxRecycler() {
			return db.j();
		}

		private LocalDataBaseServer server;

		@Override
		public LocalBox cube(long destAddress) {

			// Locale.setDefault is JVM-wide, so each cube call can change formatting for all
			// threads, not just this database.
			if (GlobalDataBaseConfig.DefaultCultureInfo != null) {
				Locale.setDefault(GlobalDataBaseConfig.DefaultCultureInfo);
			}
			// Each box gets its own socket built from a fresh random UUID, 0 and the destination
			// address.
			Socket socket = Socket.Create(UUID.randomUUID(), 0, destAddress);
			n boxSession = db.a(socket);
			return new LocalBox(this.localAddress(), destAddress, boxSession);
		}

		public void close() throws IOException {
			// server is cleared after the first close, so repeated closes do nothing.
			if (this.server != null) {
				// The entry is removed from the server map first, so a later getInstance for the
				// same address builds a new database.
				this.server.RemoveFromDataBases(db.b());
				this.db = (ao) bv.a(this.db);
				this.server = null;
			}
		}

	}

	private df<Long, LocalDataBase> databases = new df<>();

	/**
	 * Each database close calls back into RemoveFromDataBases, which re-enters the same monitor on
	 * this thread. The loop therefore walks the collection built by new dh over databases.d()
	 * rather than the map itself.
	 */
	public void close() throws IOException {
		if (databases != null) {
			synchronized (databases) {
				for (LocalDataBase p : new dh<>(databases.d())) {
					p.close();
				}
				// With the map nulled, a second server close skips its body.
				databases = null;
			}
		}
	}

	private void RemoveFromDataBases(long address) {
		synchronized (databases) {
			databases.d(address);
		}
	}

	@Override
	public LocalDataBase getInstance(long address) {
		// Lookup and creation share one lock, so concurrent callers for the same address receive a
		// single shared instance.
		synchronized (databases) {
			LocalDataBase rst = databases.a(address);
			if (rst == null) {
				// Address 0 is handed to b.a with the text "Address==0".
				if (address == 0) {
					b.a("Address==0");
				}
				DataBaseConfig dbconfig = this.BuildDataBaseConfig(address);
				IBoxRecycler boxRecycler = this.BuildBoxRecycler(address, dbconfig);
				String dbName = GetNameByAddr(address);
				ao core = new ao(address, dbName,
						dbconfig, boxRecycler);
				// When core.d is set, ap.a is applied to the new core before it is cached.
				if (core.d) {
					ap.a(core);
				}
				rst = new ztempDataBase(this, core);
				databases.a(address, rst);
			}
			return rst;
		}
	}

	protected String GetNameByAddr(long address) {
		// For example, address 7 gives db7.ibx and -7 gives db_7.ibx, the same scheme as
		// BoxSystem.DBDebug.DeleteDBFiles(long).
		return "db" + Long.toString(address).replace('-', '_') + ".ibx";
	}

	/**
	 * Returns null unless overridden, and the result is passed straight into the ao constructor.
	 */
	protected IBoxRecycler BuildBoxRecycler(long address, DataBaseConfig config) {
		return null;
	}

	/**
	 * Called only when getInstance finds no cached database for the address.
	 */
	protected abstract DataBaseConfig BuildDataBaseConfig(long address);

}
