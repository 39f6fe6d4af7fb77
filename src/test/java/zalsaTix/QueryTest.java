/*
 * Runs query strings against a file database: select as maps or as Item objects, counts,
 * comparison operators with & and |, ordering, and index choice. filled() stores four items out of
 * key order, with Qty 30, 10, 20 and 20. The index tests look at GetIndexName and GetExpression
 * without running the queries.
 */
package zalsaTix;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import zalsaTix.LocalServer.AutoBox;
import zalsaTix.LocalServer.Box;
import zalsaTix.LocalServer.LocalDataBaseServer.LocalBox;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class QueryTest {
	@TempDir
	Path dir;

	private static List<Long> ids(Iterable<?> rows) {
		List<Long> ids = new ArrayList<>();
		for (Object row : rows) {
			ids.add(row instanceof Map ? (Long) ((Map<?, ?>) row).get("Id") : ((Server.Item) row).Id);
		}
		return ids;
	}

	private AutoBox filled(Server server) {
		AutoBox auto = server.getInstance(1).get();
		// Keys are inserted out of order, so the results below show the key order that a select
		// without ORDER BY returns.
		auto.insert("Item", Server.item(3, "c", 30));
		auto.insert("Item", Server.item(1, "a", 10));
		auto.insert("Item", Server.item(2, "b", 20));
		auto.insert("Item", Server.item(4, "d", 20));
		return auto;
	}

	@Test
	void selectAndCountOnFileDataBase() throws Exception {
		try (Server server = new Server(dir)) {
			AutoBox auto = filled(server);
			assertEquals(List.of(1L, 2L, 3L, 4L), ids(auto.select("from Item")));
			assertEquals(List.of(2L, 4L), ids(auto.select(Server.Item.class, "from Item where Qty == ?", 20)));
			assertEquals(2, auto.selectCount("from Item where Qty == ?", 20L));
			// An unknown table selects to null, not to an empty list.
			assertNull(auto.select("from Nothing"));
			try (Box box = server.getInstance(1).cube()) {
				box.insert("Item", Server.item(5, "e", 20));
				// An open box sees its own uncommitted insert, and a short 20 matches the stored
				// Qty.
				assertEquals(List.of(2L, 4L, 5L), ids(box.select("from Item where Qty == ?", (short) 20)));
			}
		}
	}

	@Test
	void operatorsAndOrder() throws Exception {
		try (Server server = new Server(dir)) {
			AutoBox auto = filled(server);
			assertEquals(List.of(1L, 3L, 4L), ids(auto.select("from Item where Id != ?", 2)));
			assertEquals(List.of(1L, 2L), ids(auto.select("from Item where Id < ?", 3)));
			assertEquals(List.of(1L, 2L, 3L), ids(auto.select("from Item where Id <= ?", 3)));
			assertEquals(List.of(3L, 4L), ids(auto.select("from Item where Id >= ?", 3)));
			// Mixed numeric types compare by value: Id 4 is above 3.5, and only item 4 has Qty
			// above 10 as well.
			assertEquals(List.of(4L), ids(auto.select("from Item where Qty > ? & Id > ?", 10, 3.5)));
			assertEquals(List.of(1L, 3L), ids(auto.select("from Item where Qty < ? | Qty > ?", 20, 20)));
			// Descending by Qty gives 30, 20, 20, 10; the tied 2 and 4 keep their key order,
			// because the sort is stable.
			assertEquals(List.of(3L, 2L, 4L, 1L), ids(auto.select("FROM Item ORDER BY Qty DESC")));
			assertEquals(List.of(1L, 2L, 4L, 3L), ids(auto.select("from Item order by Qty")));
			// A single = is not an operator, so parsing fails.
			assertThrows(RuntimeException.class, () -> auto.select("from Item where Id = ?", 1));
		}
	}

	@Test
	void indexChoiceAndExpression() throws Exception {
		try (Server server = new Server(dir); LocalBox box = (LocalBox) server.getInstance(1).cube()) {
			// Id == picks the key and Name == beats Qty >, while Qty == picks its own index; an |
			// or a range alone falls back to scanning the table.
			assertEquals("Item", box.GetIndexName("from Item where Id == ? & Name == ?"));
			assertEquals("Item.Name", box.GetIndexName("from Item where Qty > ? & Name == ?"));
			assertEquals("Item.Qty", box.GetIndexName("from Item where Qty == ?"));
			assertEquals("Item", box.GetIndexName("from Item where Qty == ? | Name == ?"));
			assertEquals("Item", box.GetIndexName("from Item where Qty >= ?"));
			// Extra spaces are collapsed, and single spaces are put around the operators and
			// joiners.
			assertEquals("from Item where Qty == ? & Id > ? | Name != ? order by Id desc",
					box.GetExpression("from  Item where Qty==? & Id>?|Name!=? order by Id desc"));
		}
	}
}
