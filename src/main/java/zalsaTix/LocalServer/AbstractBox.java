/*
 * Base for box handles that turn each public call into one OPEntity and hand it to the subclass's
 * Action. Every helper goes through CallAction, which packs the query text or table name, action
 * kind, key and value with length -1. A subclass therefore only implements Action, and each helper
 * casts the untyped result to the type it expects.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.Replication.OPEntity;
import zalsaTix.bytecodes.dg;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractBox {
	final long localAddress;

	final long destAddress;

	public AbstractBox(long localAddress, long destAddress) {
		this.localAddress = localAddress;
		this.destAddress = destAddress;
	}

	public long localAddress() {
		return localAddress;
	}

	public long destAddress() {
		return destAddress;
	}

	/**
	 * The result type is unchecked, so a caller's expected type must match what Action actually
	 * returns for that action kind.
	 */
	protected  <K, V, R> R CallAction(String tableName,
			ActionType actionType, K key, V value) {
		return Action(new OPEntity(tableName, actionType, key, value, -1));
	}

	public abstract <R> R Action(OPEntity op) throws RuntimeException;

	public Iterable<Map<String, Object>> select(String QL, Object... arguments)
			throws RuntimeException {
		return dg.a(select(HashMap.class, QL, arguments));
	}

	public <V> Iterable<V> select(Class<V> vClass, String QL,
			Object... arguments) throws RuntimeException {
		return CallAction(QL, ActionType.Select, arguments, vClass);
	}

	public long selectCount(String QL, Object... arguments)
			throws RuntimeException {
		Object r = CallAction(QL, ActionType.SelectCount, arguments, null);
		return (Long) r;
	}

	/**
	 * The name is narrowed to short, so values outside -32768..32767 wrap; for example, 70000
	 * becomes 4464.
	 */
	public long newId(int name, long step) throws RuntimeException {
		return (Long) CallAction(null, ActionType.NewId, (short)name, step);

	}

	public <V> boolean insert(String tableName, V value) throws RuntimeException {
		return (Boolean) CallAction(tableName, ActionType.Insert,
				null, value);
	}

	public Binder bind(String tableName, Object k) {
		return new Binder(this, tableName, k);
	}

	/**
	 * A single key is unwrapped, so a one-argument call builds the same binder as bind(String,
	 * Object); two or more keys stay an Object[] composite key.
	 */
	public Binder bind(String tableName, Object... ks) {
		if (ks.length == 1) {
			return new Binder(this, tableName, ks[0]);
		}
		return new Binder(this, tableName, ks);
	}

}
