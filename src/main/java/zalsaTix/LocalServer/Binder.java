/*
 * A handle on one row, identified by table name and key, that issues reads and writes through the
 * owning box's CallAction. The first read fetches the row as a HashMap via SelectByKey and caches
 * it in readonly. get, toString and select() all reuse that cache, so later update or delete calls
 * are not reflected there, while select(Class) queries afresh each time.
 */
package zalsaTix.LocalServer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Binder {
	public final AbstractBox Box;
	public final Object Key;
	public final String TableName;
	private HashMap<String, Object> readonly;

	public Binder(AbstractBox box, String tableName, Object key) {
		this.Box = box;
		this.Key = key;
		this.TableName = tableName;
		this.readonly = null;
	}

	public Object get(String name) {
		return Readonly().get(name);
	}

	@Override
	public String toString() {
		HashMap<String, Object> map = Readonly();
		if (map == null) {
			return null;
		}
		return map.toString();
	}

	/**
	 * A null result is not cached, so a missing row is queried again on every call.
	 */
	HashMap<String, Object> Readonly() {
		if (readonly == null) {
			readonly = select(HashMap.class);
		}
		return readonly;
	}

	private <K, V, R> R CallAction(String tableName, ActionType actionType,
			K key, V value) {
		return this.Box.CallAction(tableName, actionType, key, value);
	}

	public Map<String, Object> select() {
		HashMap<String, Object> map = Readonly();
		if (map == null) {
			return null;
		}
		// The wrapper is read-only, but the underlying map is the same cached instance used by get
		// and toString.
		return Collections.unmodifiableMap(map);
	}

	@SuppressWarnings("unchecked")
	public <V> V select(Class<V> vClass) throws RuntimeException {
		return (V) CallAction(this.TableName, ActionType.SelectByKey, this.Key,
				vClass);
	}

	@SuppressWarnings("unchecked")
	public <V> boolean update(V value) throws RuntimeException {
		return (Boolean) CallAction(this.TableName, ActionType.Update,
				this.Key, value);
	}

	@SuppressWarnings("unchecked")
	public <V> boolean updateNoIndex(V value) throws RuntimeException {
		return (Boolean) CallAction(this.TableName, ActionType.UpdateNoIndex,
				this.Key, value);
	}

	public boolean delete() throws RuntimeException {
		return (Boolean) CallAction(this.TableName, ActionType.Delete, this.Key, null);
	}

}
