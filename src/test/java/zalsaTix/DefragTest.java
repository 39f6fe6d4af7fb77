/*
 * Checks BoxDefragment on file databases. A defragmented copy of database 1 replaces the file on
 * the next open, dropping the bytes of deleted rows while keeping rows, id counters and unique
 * indexes. Copying into a named file makes a new address readable, and copying from memory fails.
 * DeleteDBFiles leaves the directory empty.
 */
package zalsaTix;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import zalsaTix.LocalServer.AutoBox;
import zalsaTix.LocalServer.BoxSystem;
import zalsaTix.LocalServer.E.CommitExpection;
import zalsaTix.LocalServer.Replication.BoxDefragment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class DefragTest {
	@TempDir
	Path dir;

	private boolean fileHolds(String text) throws Exception {
		// ISO_8859_1 maps each byte to one char, so a plain text search finds raw record bytes.
		return new String(Files.readAllBytes(dir.resolve("db1.ibx")), StandardCharsets.ISO_8859_1).contains(text);
	}

	@Test
	void defragCopyIsTakenInOnNextOpen() throws Exception {
		try (Server server = new Server(dir)) {
			AutoBox auto = server.getInstance(1).get();
			auto.insert("Item", Server.item(1, "a", 1));
			auto.insert("Item", Server.item(2, "ghost", 2));
			auto.bind("Item", 2).delete();
			auto.newId(1, 3);
			// A deleted row's bytes stay in the file until defragmentation.
			assertTrue(fileHolds("ghost"));
			BoxDefragment.defrag(server.getInstance(1));
		}
		try (Server server = new Server(dir)) {
			AutoBox auto = server.getInstance(1).get();
			assertFalse(fileHolds("ghost"));
			assertEquals(1, auto.selectCount("from Item where Name == ?", "a"));
			// The counter set to 3 before the defrag survives into the copy.
			assertEquals(3, auto.newId(1, 0));
			assertThrows(CommitExpection.class, () -> auto.insert("Item", Server.item(3, "a", 0)));
		}
	}

	@Test
	void copyIntoNamedFileButNotFromMemory() throws Exception {
		try (Server server = new Server(dir)) {
			server.getInstance(1).get().insert("Item", Server.item(1, "a", 1));
			assertTrue(BoxDefragment.defrag(server.getInstance(1), "db7.ibx"));
			assertEquals("a", server.getInstance(7).get().bind("Item", 1).get("Name"));
			server.memory = true;
			// A memory database cannot be copied to a file, so defrag returns false.
			assertFalse(BoxDefragment.defrag(server.getInstance(2), "copy"));
		}
	}

	@Test
	void deleteDBFilesEmptiesTheAddress() throws Exception {
		try (Server server = new Server(dir)) {
			server.getInstance(1).get().insert("Item", Server.item(1, "a", 1));
			BoxDefragment.defrag(server.getInstance(1));
		}
		BoxSystem.DBDebug.DeleteDBFiles(1);
		assertEquals(0, Files.list(dir).count());
		try (Server server = new Server(dir)) {
			assertNull(server.getInstance(1).get().bind("Item", 1).select());
		}
	}
}
