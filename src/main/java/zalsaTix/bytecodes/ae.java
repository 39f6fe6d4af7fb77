/*
 * Builds one serializer per class on first use and caches it. A byte[] is written as its raw
 * bytes. Object and Map types use am's record layout. Any other class is written by reflection as
 * its instance fields, in the same count, name and value layout, so it can be read back through
 * am.e.
 */
package zalsaTix.bytecodes;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The record serializers per class: byte[] as it is, maps and plain objects as named columns. */
public class ae {
	private static final Map<Class<?>, ah<?>> cache = new ConcurrentHashMap<>();

	@SuppressWarnings("unchecked")
	public static <T> ah<T> a(Class<T> cls) {
		return (ah<T>) cache.computeIfAbsent(cls, ae::b);
	}

	private static ah<?> b(Class<?> cls) {
		if (cls == byte[].class) {
			return new ah<byte[]>() {
				public void DBObjectWriter(as w, byte[] v) {
					((cn) w).a(v);
				}

				public byte[] DBObjectReader(ar r) {
					cn s = (cn) r;
					// No length prefix is read, so the array takes every byte from the position to
					// s(); at position 4 in a 20-byte buffer it gets 16 bytes. It must therefore
					// be the last value in the buffer.
					byte[] v = new byte[s.s() - s.p()];
					s.a(v, 0, v.length);
					return v;
				}
			};
		}
		// Looked up before the Map branch so that a concrete Map class can be read back as its own
		// type; interfaces and abstract classes get null.
		Constructor<?> k = c(cls);
		if (cls == Object.class || Map.class.isAssignableFrom(cls)) {
			return new ah<Map<String, Object>>() {
				public void DBObjectWriter(as w, Map<String, Object> v) {
					am.d((cn) w, v);
				}

				@SuppressWarnings("unchecked")
				public Map<String, Object> DBObjectReader(ar r) {
					// Map.class is an interface, so k is null and a HashMap is filled;
					// TreeMap.class has a constructor, so a new TreeMap is filled.
					return am.e((cn) r, k == null || cls == Object.class ? new HashMap<>() : (Map<String, Object>) d(k));
				}
			};
		}
		Map<String, Field> fs = new LinkedHashMap<>();
		// Subclass fields are taken first, so a superclass field with the same name is skipped by
		// the containsKey test; static, transient and synthetic fields are never written.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && !fs.containsKey(f.getName())) {
					f.setAccessible(true);
					fs.put(f.getName(), f);
				}
			}
		}
		return new ah<Object>() {
			public void DBObjectWriter(as w, Object v) {
				cn s = (cn) w;
				s.c(fs.size());
				try {
					for (Field f : fs.values()) {
						s.a(f.getName());
						am.a(s, f.get(v));
					}
				} catch (IllegalAccessException e) {
					// The failure is rethrown as a RuntimeException, leaving a partly written
					// record in the buffer.
					b.a(e);
				}
			}

			public Object DBObjectReader(ar r) {
				if (k == null) {
					// b.a throws, so a class with no usable constructor can be written but not
					// read back.
					return b.a("no constructor without arguments: " + cls.getName());
				}
				Object o = d(k);
				try {
					for (Map.Entry<String, Object> e : am.e((cn) r, new HashMap<>()).entrySet()) {
						Field f = fs.get(e.getKey());
						Object v = e.getValue();
						// Stored columns with no matching field are ignored, and a null meant for
						// a primitive field leaves the value set by the constructor.
						if (f == null || v == null && f.getType().isPrimitive()) {
							continue;
						}
						// The number is converted to the field's type: an Integer 7 headed for a
						// Long field becomes 7L, and a Long 300 headed for a byte field becomes
						// 44.
						f.set(o, v instanceof Number ? e(f.getType(), (Number) v) : v);
					}
				} catch (IllegalAccessException e) {
					b.a(e);
				}
				return o;
			}
		};
	}

	/** The class's constructor without arguments, or null when it cannot be made. */
	private static Constructor<?> c(Class<?> cls) {
		if (cls.isInterface() || Modifier.isAbstract(cls.getModifiers())) {
			return null;
		}
		try {
			Constructor<?> k = cls.getDeclaredConstructor();
			// trySetAccessible gives false instead of throwing, so a constructor that cannot be
			// opened fails later in d.
			k.trySetAccessible();
			return k;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static Object d(Constructor<?> k) {
		try {
			return k.newInstance();
		} catch (ReflectiveOperationException e) {
			return b.a(e);
		}
	}

	/** A number converted to a numeric field type, primitive or boxed; otherwise as it is. */
	private static Object e(Class<?> t, Number n) {
		// Primitive and boxed names share a case; other types, such as a Number or BigDecimal
		// field, get n unchanged.
		return switch (t.getName()) {
		case "int", "java.lang.Integer" -> n.intValue();
		case "long", "java.lang.Long" -> n.longValue();
		case "short", "java.lang.Short" -> n.shortValue();
		case "byte", "java.lang.Byte" -> n.byteValue();
		case "float", "java.lang.Float" -> n.floatValue();
		case "double", "java.lang.Double" -> n.doubleValue();
		default -> n;
		};
	}
}
