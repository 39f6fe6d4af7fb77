/*
 * Sends OPEntity requests through RemoteConvert.Action as byte streams and decodes the replies,
 * covering insert, commit, update, select by key, select, count, new id and delete on one box. A
 * delete on an unknown table comes back as an exception naming it. A second test checks that
 * ReadLength fills at an offset and throws when the input ends early.
 */
package zalsaTix;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import zalsaTix.LocalServer.ActionType;
import zalsaTix.LocalServer.CommitResult;
import zalsaTix.LocalServer.LocalDataBaseServer.LocalBox;
import zalsaTix.LocalServer.Remoting.RemoteConvert;
import zalsaTix.LocalServer.Replication.OPEntity;
import zalsaTix.bytecodes.ci;
import zalsaTix.bytecodes.cn;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RemotingTest {
	@TempDir
	Path dir;

	/** Sends op through a byte stream as a remote caller does and reads the reply as type. */
	private static <R> R call(LocalBox box, Class<?> type, OPEntity op) {
		cn request = ci.a();
		OPEntity.Serializer.DBObjectWriter(request, op);
		// The stream is rewound after writing so that Action reads from the start; the reply is
		// rewound the same way.
		request.d(0);
		cn reply = RemoteConvert.Action(box, request);
		reply.d(0);
		return RemoteConvert.StreamToActionResult(type, reply);
	}

	private static OPEntity record(ActionType type, Object key, Server.Item item) {
		OPEntity op = OPEntity.To(item);
		op.TableName = "Item";
		op.ActionType = type;
		op.Key = key;
		return op;
	}

	@Test
	void actionsRoundTrip() throws Exception {
		try (Server server = new Server(dir); LocalBox box = (LocalBox) server.getInstance(1).cube()) {
			assertEquals(true, call(box, null, record(ActionType.Insert, null, Server.item(1, "a", 1))));
			// A Commit op gives back the CommitResult of the box's pending work.
			assertEquals(CommitResult.OK, call(box, null, new OPEntity(null, ActionType.Commit, null, null, -1)));
			assertEquals(true, call(box, null, record(ActionType.Update, 1L, Server.item(1, "b", 2))));
			Server.Item item = call(box, Server.Item.class, new OPEntity("Item", ActionType.SelectByKey, 1L, null, -1));
			assertEquals("b", item.Name);
			List<Server.Item> items = call(box, Server.Item.class,
					new OPEntity("from Item where Qty == ?", ActionType.Select, new Object[] { 2 }, null, -1));
			assertEquals(1, items.get(0).Id);
			assertEquals(1L, (Long) call(box, null,
					new OPEntity("from Item", ActionType.SelectCount, new Object[0], null, -1)));
			// On a fresh database, counter 1 with a step of 7 gives 7.
			assertEquals(7L, (Long) call(box, null, new OPEntity(null, ActionType.NewId, (short) 1, 7L, -1)));
			assertEquals(true, call(box, null, new OPEntity("Item", ActionType.Delete, 1L, null, -1)));
			assertNull(call(box, Server.Item.class, new OPEntity("Item", ActionType.SelectByKey, 1L, null, -1)));
			RuntimeException thrown = assertThrows(RuntimeException.class,
					() -> call(box, null, new OPEntity("Nothing", ActionType.Delete, 1L, null, -1)));
			// The error message names the missing table.
			assertTrue(thrown.getMessage().contains("Nothing"));
		}
	}

	@Test
	void readLengthFailsOnEarlyEnd() throws Exception {
		byte[] read = new byte[4];
		// Three bytes are read into positions 1 to 3, leaving position 0 at zero.
		RemoteConvert.ReadLength(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), read, 1, 3);
		assertArrayEquals(new byte[] { 0, 1, 2, 3 }, read);
		assertThrows(RuntimeException.class,
				() -> RemoteConvert.ReadLength(new ByteArrayInputStream(new byte[2]), read, 0, 3));
	}
}
