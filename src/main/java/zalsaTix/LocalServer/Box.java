/*
 * An abstract transaction whose reads and writes all go through the inherited CallAction and
 * Action calls, each tagged with an ActionType; subclasses supply the schemas, index names, box ID
 * and close. Commits, plain or carrying data from elsewhere, become one OPEntity of type Commit,
 * and services() hands out a narrow view that forwards to this box.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.Replication.OPEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * A box (transaction): actions run in it and take effect together at commit.
 */
public abstract class Box extends AbstractBox implements IBox {
	public Box(long localAddress, long destAddress) {
		super(localAddress, destAddress);
	}

	public CommitResult commit() {
		// A plain commit puts null in the OPEntity's data slot.
		return commit(null);
	}

	/**
	 * Commits a commit record made by another database (BoxData.slaveReplicate).
	 */
	public CommitResult commit(byte[] data) {
		// Table name and the last object are null and the size is -1, so the op carries only its
		// Commit type and the data.
		return Action(new OPEntity(null, ActionType.Commit, data, null, -1));
	}

	public abstract void close();

	public abstract HashMap<String, Object> GetSchemas();

	public abstract String GetIndexName(String QL);

	public abstract UUID boxID();

	public <T> Iterator<T> Select(Class<T> type, String QL, Object[] parms) {
		Iterable<T> result = CallAction(QL, ActionType.Select, parms, type);
		// A null from CallAction stays null instead of becoming an empty iterator, so callers must
		// check for it.
		return result == null ? null : result.iterator();
	}

	public <K, V> V SelectByKey(Class<K> kType, Class<V> vType, String tableName, K key) {
		return CallAction(tableName, ActionType.SelectByKey, key, vType);
	}

	public <K, V> boolean Action(Class<K> kType, Class<V> vType, String tableName,
			ActionType state, K key, V value, int dynamicSize) {
		return (Boolean) CallAction(tableName, state, key, value);
	}

	public long newId(byte name, long step) {
		// The byte is widened with its sign, so (byte) -1 reaches the int overload as -1, not 255.
		return newId((int) name, step);
	}

	public IBoxServices services() {
		// Each call makes a new adapter whose methods read this box when they are called, not when
		// the adapter is made.
		return new IBoxServices() {
			public HashMap<String, Object> getSchemas() {
				return GetSchemas();
			}

			public String getIndexName(String QL) {
				return GetIndexName(QL);
			}

			public long localAddress() {
				return Box.this.localAddress();
			}

			public long destAddress() {
				return Box.this.destAddress();
			}

			public UUID boxID() {
				return Box.this.boxID();
			}

			public CommitResult commit(byte[] data) {
				return Box.this.commit(data);
			}
		};
	}
}
