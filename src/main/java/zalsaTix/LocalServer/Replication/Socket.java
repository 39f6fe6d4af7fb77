package zalsaTix.LocalServer.Replication;

import zalsaTix.bytecodes.ag;
import zalsaTix.bytecodes.ar;
import zalsaTix.bytecodes.as;
import zalsaTix.bytecodes.cn;

import java.util.UUID;

/**
 * Identifies the box a commit came from: its ID, the source and the destination address.
 */
public class Socket {
	public UUID ID;
	public long Source;
	public long DestAddress;

	public static Socket Create(UUID id, long source, long destAddress) {
		Socket socket = new Socket();
		socket.ID = id;
		socket.Source = source;
		socket.DestAddress = destAddress;
		return socket;
	}

	public static Socket Empty() {
		return Create(new UUID(0, 0), 0, 0);
	}

	/**
	 * Always 32 bytes: the ID's two longs, then Source and DestAddress.
	 */
	public static final ag<Socket> Serializer = new ag<Socket>() {
		public void DBObjectWriter(as ss, Socket socket) {
			cn s = (cn) ss;
			s.a(socket.ID.getMostSignificantBits());
			s.a(socket.ID.getLeastSignificantBits());
			s.a(socket.Source);
			s.a(socket.DestAddress);
		}

		public Socket DBObjectReader(ar sr) {
			cn s = (cn) sr;
			return Create(s.g(), s.i(), s.i());
		}
	};
}
