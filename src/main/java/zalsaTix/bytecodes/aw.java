package zalsaTix.bytecodes;

import zalsaTix.LocalServer.GlobalDataBaseConfig;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.HashMap;

/** A declared table: its name and its indexes, the key first. */
public class aw {
	public String b_3;
	public dh<c> c_2 = new dh<>();

	/** An index: its name, table, whether unique, whether the key, and its columns. */
	public static class c {
		public String a_3;
		public String b_3;
		public boolean c;
		public boolean e;
		public b[] d;

		/** The index's value in a record: the column's value, or an Object[] of them. */
		Object a(HashMap<String, Object> record) {
			if (d.length == 1) {
				return record.get(d[0].a);
			}
			Object[] values = new Object[d.length];
			for (int i = 0; i < d.length; i++) {
				values[i] = record.get(d[i].a);
			}
			return values;
		}
	}

	/** A column: its name, type and length in bytes (the dynamic length for a variable one). */
	public static class b {
		public String a;
		public d b_3;
		public int c;
	}

	/** A column's type. */
	public static class d {
		public Class<?> a;
		public String b_3;
	}

	public static aw a(Class<?> type, String table, String... keyColumns) {
		aw t = new aw();
		t.b_3 = table;
		t.c_2.a(index(type, table, table, true, true, keyColumns));
		return t;
	}

	public void a(Class<?> type, boolean isUnique, String... columns) {
		c_2.a(index(type, b_3, b_3 + "." + String.join(".", columns), isUnique, false, columns));
	}

	private static c index(Class<?> type, String table, String name, boolean unique, boolean key,
			String[] columns) {
		c index = new c();
		index.a_3 = name;
		index.b_3 = table;
		index.c = unique;
		index.e = key;
		index.d = new b[columns.length];
		for (int i = 0; i < columns.length; i++) {
			b column = new b();
			column.a = columns[i];
			column.b_3 = new d();
			column.b_3.a = fieldType(type, columns[i]);
			column.b_3.b_3 = column.b_3.a.getSimpleName();
			try {
				column.c = MethodType.methodType(column.b_3.a).wrap().returnType().getField("BYTES")
						.getInt(null);
			} catch (ReflectiveOperationException e) {
				column.c = GlobalDataBaseConfig.Cache_DynamicObjectLength;
			}
			index.d[i] = column;
		}
		return index;
	}

	private static Class<?> fieldType(Class<?> type, String name) {
		for (Class<?> t = type; t != null; t = t.getSuperclass()) {
			for (Field f : t.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					return f.getType();
				}
			}
		}
		return Object.class;
	}
}
