/*
 * Holds one database operation as table name, action type, key, value and length, and converts it
 * to and from a stream. Serializer delegates to ActionToStream and StreamToAction, which must
 * agree field for field for every action ordinal. Select and Convert decode a serialized Value
 * into a requested class, and To builds an entity from an object's serialized bytes.
 */
package zalsaTix.LocalServer.Replication;

import zalsaTix.LocalServer.ActionType;
import zalsaTix.bytecodes.ae;
import zalsaTix.bytecodes.ag;
import zalsaTix.bytecodes.ah;
import zalsaTix.bytecodes.am;
import zalsaTix.bytecodes.ar;
import zalsaTix.bytecodes.as;
import zalsaTix.bytecodes.ci;
import zalsaTix.bytecodes.cn;
import zalsaTix.bytecodes.de;

import java.util.HashMap;

public class OPEntity {

	private static OPEntity StreamToAction(cn stream) {
		OPEntity entity = new OPEntity();
		entity.ActionType = stream.t();

		// Fields read after the action type must mirror ActionToStream. Ordinals 1, 2, 3 and 6
		// carry a table name and key, and 4 a key and value written as short and long. Ordinal 5
		// carries only a key, and every other ordinal carries table, key, value and length.
		switch (entity.ActionType.Ord) {
		case 1:
		case 2:
			// For ordinals 1 and 2, Value becomes the byte[] class object rather than data, before
			// sharing the table-and-key read with 3 and 6.
			entity.Value = byte[].class;
			// falls through
		case 3:
		case 6:
			entity.TableName = stream.h();
			entity.Key = am.a(stream);
			break;
		case 4:
			entity.Key = stream.k();
			entity.Value = stream.i();
			break;
		case 5:
			entity.Key = am.B.b().DBObjectReader(stream);
			break;
		default:
			entity.TableName = stream.h();
			entity.Key = am.a(stream);
			entity.Value = am.a(stream);
			entity.Length = stream.j();
			break;
		}
		return entity;
	}

	private static cn ActionToStream(OPEntity op, cn stream) {
		stream.a(op.ActionType);
		switch (op.ActionType.Ord) {
		case 1:
		case 2:
		case 3:
		case 6:
			stream.a(op.TableName);
			am.a(stream, op.Key);

			break;
		case 4:
			stream.a(((Short) op.Key).shortValue());
			stream.a(((Long) op.Value).longValue());
			break;
		case 5:
			am.B.b().DBObjectWriter(stream, (byte[]) op.Key);
			break;
		default:
			stream.a(op.TableName);
			am.a(stream, op.Key);
			am.a(stream, op.Value);
			stream.c(op.Length);
		}
		return stream;
	}

	public static final ag<OPEntity> Serializer = new ag<OPEntity>() {

		public void DBObjectWriter(as ss, OPEntity op) {
			ActionToStream(op, (cn) ss);
		}

		public OPEntity DBObjectReader(ar sr) {
			return StreamToAction((cn) sr);
		}
	};

	public String TableName;
	public ActionType ActionType;
	public Object Key;
	public Object Value;
	public int Length;

	public OPEntity() {
	}

	public OPEntity(String tableName, ActionType actType, Object key, Object value, int length) {
		this.TableName = tableName;
		this.ActionType = actType;
		this.Key = key;
		this.Value = value;
		this.Length = length;
	}

	public HashMap<String, Object> Select() {
		return Select(HashMap.class);
	}

	public <T> T Select(Class<T> tclass) {
		if (this.Value == null) {
			return null;
		}
		// A null Value yields null, and asking for Object returns Key without decoding. Any other
		// class decodes Value, which must then be a byte array.
		if (tclass == Object.class) {
			return (T) this.Key;
		}
		return Convert(tclass, (byte[]) this.Value);
	}

	public static <T> T Convert(Class<T> tclass, byte[] buffer) {
		return ae.a(tclass).DBObjectReader(new cn(buffer));
	}

	public static <T> OPEntity To(T object) {
		OPEntity entity = new OPEntity();
		cn s = ci.a();
		@SuppressWarnings("unchecked")
		ah<T> serializer = ae.a((Class<T>) object.getClass());
		serializer.DBObjectWriter(s, object);
		byte[] buffer = new byte[s.s()];
		de.a(s.q(), 0, buffer, 0, buffer.length);
		entity.Value = buffer;
		// Length comes from the serializer, not the buffer size; TableName, ActionType and Key
		// stay unset.
		entity.Length = serializer.a();
		return entity;
	}
}
