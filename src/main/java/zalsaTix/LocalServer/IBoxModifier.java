/*
 * The core data operations of a box: query by QL text with parameters, fetch one row by key, and
 * apply an ActionType write to a keyed row.
 */
package zalsaTix.LocalServer;

public interface IBoxModifier {
	<T> java.util.Iterator<T> Select(Class<T> type, String QL, Object[] parms);

	<K, V> V SelectByKey(Class<K> kType, Class<V> vType, String tableName,
			K key);

	<K, V> boolean Action(Class<K> kType, Class<V> vType, String tableName,
			ActionType state, K key, V value, int dynamicSize);
}
