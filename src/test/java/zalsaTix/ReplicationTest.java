/*
 * Checks that commits on database 1 come out as replication records and that replaying them
 * rebuilds the same state in database 2. The commits helper makes a fixed set of changes while
 * wrapping the server's recycler. One test replays those records directly as master; another
 * passes them through a QBuffer file and replays them as slave. queueRules pins the queue's own
 * rules.
 */
package zalsaTix;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import zalsaTix.LocalServer.AutoBox;
import zalsaTix.LocalServer.Box;
import zalsaTix.LocalServer.CommitResult;
import zalsaTix.LocalServer.DataBase;
import zalsaTix.LocalServer.IO.BoxFileStreamConfig;
import zalsaTix.LocalServer.Replication.BoxData;
import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.LocalServer.Replication.OPEntity;
import zalsaTix.LocalServer.Replication.QBuffer;
import zalsaTix.LocalServer.Replication.Socket;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class ReplicationTest {
	@TempDir
	Path dir;

	/** Commits on database 1 that its recycler handed on, also to the server's recycler if set. */
	private List<BoxData> commits(Server server) {
		List<BoxData> commits = new ArrayList<>();
		// The earlier recycler is kept so one set by the caller, such as the queue in
		// queueCarriesCommitsToSlave, still sees each commit.
		IBoxRecycler next = server.recycler;
		server.recycler = (socket, data) -> {
			commits.add(data);
			if (next != null) {
				next.onCommit(socket, data);
			}
		};
		try (Box box = server.getInstance(1).cube()) {
			box.insert("Item", Server.item(1, "a", 1));
			box.insert("Item", Server.item(2, "b", 2));
			box.newId(1, 5);
			assertEquals(CommitResult.OK, box.commit());
		}
		// Each AutoBox call commits on its own, so with the box commit above the list ends with
		// three entries.
		AutoBox auto = server.getInstance(1).get();
		auto.bind("Item", 1).update(Server.item(1, "a", 9));
		auto.bind("Item", 2).delete();
		// Clearing the field means any database whose recycler is built after this point, such as
		// instance 2, gets none.
		server.recycler = null;
		return commits;
	}

	private void assertReplica(DataBase db) {
		assertEquals(9, db.get().bind("Item", 1).get("Qty"));
		assertNull(db.get().bind("Item", 2).select());
		// The replica must report the 5 that commits() set with newId(1, 5).
		assertEquals(5, db.get().newId(1, 0));
	}

	@Test
	void recyclerGetsCommitsAndMasterReplicates() throws Exception {
		try (Server server = new Server(dir)) {
			List<BoxData> commits = commits(server);
			assertEquals(3, commits.size());
			OPEntity insert = commits.get(0).getActions().iterator().next();
			assertEquals("a", insert.Select(Server.Item.class).Name);
			for (BoxData data : commits) {
				assertEquals(CommitResult.OK, data.masterReplicate(server.getInstance(2)));
			}
			assertReplica(server.getInstance(2));
		}
	}

	@Test
	void queueCarriesCommitsToSlave() throws Exception {
		try (Server server = new Server(dir)) {
			BoxFileStreamConfig config = new BoxFileStreamConfig();
			try (QBuffer queue = new QBuffer("q", config)) {
				server.recycler = (socket, data) -> queue.enqueue(socket, data);
				commits(server);
			}
			// The first queue is closed before this one opens, so the commits are read back from
			// the file q.
			try (QBuffer queue = new QBuffer("q", config)) {
				for (QBuffer.Data data; (data = queue.peek()) != null; queue.dequeue()) {
					assertEquals(CommitResult.OK, data.asBoxData().slaveReplicate(server.getInstance(2)));
				}
			}
			assertReplica(server.getInstance(2));
			// Draining every entry leaves the queue file empty.
			assertEquals(0, dir.resolve("q").toFile().length());
		}
	}

	@Test
	void queueRules() throws Exception {
		BoxFileStreamConfig config = new BoxFileStreamConfig();
		// No Server is built here, so the static base directory is set directly.
		BoxFileStreamConfig.BaseDirectory = dir + "/";
		Socket one = Socket.Create(UUID.randomUUID(), 0, 0);
		Socket two = Socket.Create(UUID.randomUUID(), 0, 0);
		try (QBuffer queue = new QBuffer("q", config)) {
			assertTrue(queue.enqueue(new QBuffer.Data(one, new byte[] { 1 })));
			// A second entry for a socket that still has one queued is refused; once one's entry
			// is dequeued, its new one is accepted.
			assertFalse(queue.enqueue(new QBuffer.Data(one, new byte[] { 2 })));
			assertFalse(queue.enqueue(new QBuffer.Data(two, new byte[0])));
			assertTrue(queue.enqueue(new QBuffer.Data(two, new byte[] { 2 })));
			assertTrue(queue.dequeue());
			assertTrue(queue.enqueue(new QBuffer.Data(one, new byte[] { 3 })));
		}
		try (QBuffer queue = new QBuffer("q", config)) {
			// Reopening keeps one's {3}, so another entry for one is still refused, and entries
			// come out first in, first out: two's {2}, then one's.
			assertFalse(queue.enqueue(new QBuffer.Data(one, new byte[] { 4 })));
			assertArrayEquals(new byte[] { 2 }, queue.peek().Item);
			queue.dequeue();
			assertEquals(one.ID, queue.peek().Socket.ID);
			queue.dequeue();
			assertFalse(queue.dequeue());
		}
	}
}
