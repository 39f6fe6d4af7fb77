/*
 * Drives the database through its public API on a temporary directory: schemas, reopening files, a
 * memory database, box commits and their results, auto-commit, id counters, map records, and
 * stream probing. The Item table is built from item(id, name, qty) with Id as key, a unique Name
 * index and a Qty index. Each test builds its own server, and most close it with
 * try-with-resources.
 */
package zalsaTix;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import zalsaTix.LocalServer.AutoBox;
import zalsaTix.LocalServer.Box;
import zalsaTix.LocalServer.BoxSystem;
import zalsaTix.LocalServer.CommitResult;
import zalsaTix.LocalServer.DataBase;
import zalsaTix.LocalServer.E.CommitExpection;
import zalsaTix.LocalServer.IO.BoxFileStreamConfig;
import zalsaTix.LocalServer.IO.BoxMemoryStreamConfig;
import zalsaTix.LocalServer.IO.FileAccess;
import zalsaTix.LocalServer.IO.Stream;
import zalsaTix.LocalServer.LocalDataBaseServer.LocalBox;
import zalsaTix.LocalServer.Replication.OPEntity;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class DataBaseTest {
	@TempDir
	Path dir;

	@Test
	void schemasReadBack() throws Exception {
		try (Server server = new Server(dir); LocalBox box = (LocalBox) server.getInstance(1).cube()) {
			Map<String, Object> item = (Map<String, Object>) box.GetSchemas().get("Item");
			List<Map<String, Object>> indexes = (List<Map<String, Object>>) item.get("Indexes");
			// Item has three indexes: the key first, then the unique Name index, then the Qty
			// index.
			assertEquals(3, indexes.size());
			assertEquals(true, indexes.get(0).get("IsKey"));
			assertEquals(true, indexes.get(1).get("IsUnique"));
			Map<String, Object> column = ((List<Map<String, Object>>) indexes.get(0).get("Columns")).get(0);
			assertEquals("Id", column.get("Name"));
			assertEquals("long", column.get("Type"));
			assertEquals(8, column.get("Length"));
			assertEquals(box.services().getSchemas(), box.GetSchemas());
			assertNotNull(box.services().boxID());
			assertEquals("Item.Name", box.services().getIndexName("from Item where Name == ?"));
		}
	}

	@Test
	void fileRecordsSurviveReopenAndAddressZeroIsRefused() throws Exception {
		try (Server server = new Server(dir)) {
			// Address 0 is refused; the insert on address 1 is written to the file, which the
			// second server reads back.
			assertThrows(RuntimeException.class, () -> server.getInstance(0));
			server.getInstance(1).get().insert("Item", Server.item(1, "a", 2));
		}
		try (Server server = new Server(dir)) {
			assertEquals("a", server.getInstance(1).get().bind("Item", 1).select(Server.Item.class).Name);
		}
	}

	@Test
	void memoryDataBase() throws Exception {
		try (Server server = new Server(dir)) {
			// The flag is set before getInstance, so address 1 opens as a memory database here.
			server.memory = true;
			AutoBox auto = server.getInstance(1).get();
			assertTrue(auto.insert("Item", Server.item(1, "a", 2)));
			assertEquals(2, auto.bind("Item", 1L).get("Qty"));
		}
	}

	@Test
	void boxActionsAndCommitResults() throws Exception {
		try (Server server = new Server(dir)) {
			DataBase db = server.getInstance(1);
			try (Box box = db.cube()) {
				box.insert("Item", Server.item(1, "a", 1));
				box.insert("Item", Server.item(2, "b", 1));
				box.insert("Pair", pair(1, "x", "one"));
				assertEquals(1, box.bind("Item", 1).select(Server.Item.class).Qty);
				assertEquals(CommitResult.OK, box.commit());
			}
			try (Box box = db.cube()) {
				assertTrue(box.bind("Item", 1).update(Server.item(1, "a", 5)));
				assertTrue(box.bind("Item", 2).delete());
				// Deleting a key that does not exist returns false and records nothing.
				assertFalse(box.bind("Item", 9).delete());
				// Pair has a two-part key, so bind takes both parts.
				assertTrue(box.bind("Pair", 1L, "x").updateNoIndex(pair(1, "x", "two")));
				assertEquals(CommitResult.OK, box.commit());
			}
			assertEquals(5, db.get().bind("Item", 1).select(Server.Item.class).Qty);
			assertNull(db.get().bind("Item", 2).select(Server.Item.class));
			assertEquals("two", db.get().bind("Pair", 1, "x").get("Text"));
			// Key 1 is already stored, so the insert's commit gives Duplicate.
			assertEquals(CommitResult.Duplicate, commit(db, Server.item(1, "z", 0)));
			// Name "a" belongs to row 1, so a new key with that name breaks the unique index.
			assertEquals(CommitResult.IndexConstraint, commit(db, Server.item(3, "a", 0)));
			// Both boxes start at the same version; once one commits, row 1's stamp is later than
			// two's start, so two gets Conflict.
			try (Box one = db.cube(); Box two = db.cube()) {
				one.bind("Item", 1).update(Server.item(1, "a", 6));
				two.bind("Item", 1).update(Server.item(1, "a", 7));
				assertEquals(CommitResult.OK, one.commit());
				CommitResult conflict = two.commit();
				assertEquals(CommitResult.Conflict, conflict);
				// Assert throws CommitExpection for any result other than OK.
				assertThrows(CommitExpection.class, conflict::Assert);
			}
		}
	}

	@Test
	void autoBoxCommitsEachAction() throws Exception {
		try (Server server = new Server(dir)) {
			AutoBox auto = server.getInstance(1).get();
			assertTrue(auto.insert("Item", Server.item(1, "a", 1)));
			// AutoBox commits each action on its own, so a failed commit comes out as a
			// CommitExpection rather than as a returned result.
			assertThrows(CommitExpection.class, () -> auto.insert("Item", Server.item(1, "b", 1)));
			assertEquals("a", server.getInstance(1).cube().bind("Item", 1).get("Name"));
		}
	}

	@Test
	void newIdIncreasesPerNameAndSurvivesReopen() throws Exception {
		try (Server server = new Server(dir)) {
			AutoBox auto = server.getInstance(1).get();
			assertEquals(1, auto.newId(1, 1));
			// Counter 1 runs 1, then 11 after a step of 10. Counter 2 is separate, step 0 reads
			// 11, and after reopening a step of 1 gives 12.
			assertEquals(11, auto.newId(1, 10));
			assertEquals(1, auto.newId(2, 1));
			assertEquals(11, auto.newId(1, 0));
		}
		try (Server server = new Server(dir)) {
			assertEquals(12, server.getInstance(1).get().newId(1, 1));
		}
	}

	@Test
	void binderOverClassAndMapRecords() throws Exception {
		try (Server server = new Server(dir)) {
			AutoBox auto = server.getInstance(1).get();
			HashMap<String, Object> map = new HashMap<>();
			map.put("Id", 2L);
			map.put("Name", "m");
			auto.insert("Item", Server.item(1, "c", 3));
			auto.insert("Item", map);
			assertEquals(3, auto.bind("Item", 1).get("Qty"));
			// A map record keeps only the fields it was given, with no Qty.
			assertEquals("{Id=2, Name=m}", auto.bind("Item", 2).toString());
			assertEquals("m", auto.bind("Item", 2).select().get("Name"));
			// A missing key selects to null.
			assertNull(auto.bind("Item", 3).select());
		}
	}

	@Test
	void streamSupportRecordRoundTripAndMessageFormat() {
		// A stream counts as supported only when its bytes can be written and read back; the
		// reader here opens a different, empty file, so the probe fails.
		BoxFileStreamConfig.BaseDirectory = dir + "/";
		assertTrue(new BoxFileStreamConfig().IsStreamSupported("probe"));
		assertFalse(new BoxMemoryStreamConfig().IsStreamSupported("probe"));
		Stream[] reader = new Stream[1];
		BoxFileStreamConfig apart = new BoxFileStreamConfig() {
			@Override
			public Stream CreateStream(String name, FileAccess access) {
				// The reader opens another, empty file, so the read-back check fails.
				return access != FileAccess.Read ? super.CreateStream(name, access)
						: (reader[0] = super.CreateStream(name + ".other", FileAccess.ReadWrite));
			}
		};
		assertFalse(apart.IsStreamSupported("probe2"));
		// The failed probe has disposed of the reader, so calling Length on it throws.
		assertThrows(NullPointerException.class, reader[0]::Length, "the reader is disposed");
		assertEquals("c", OPEntity.To(Server.item(1, "c", 3)).Select(Server.Item.class).Name);
		assertEquals("a-2", BoxSystem.performance.MessageFormat("{0}-{1}", "a", 2));
	}

	private static Server.Pair pair(long a, String b, String text) {
		Server.Pair pair = new Server.Pair();
		pair.A = a;
		pair.B = b;
		pair.Text = text;
		return pair;
	}

	private static CommitResult commit(DataBase db, Server.Item item) {
		try (Box box = db.cube()) {
			box.insert("Item", item);
			return box.commit();
		}
	}
}
