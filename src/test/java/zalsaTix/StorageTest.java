/*
 * Simulates a crash during a commit and checks that reopening recovers both the earlier insert and
 * the cut-off one.
 */
package zalsaTix;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import zalsaTix.LocalServer.IO.BoxFileStreamConfig;
import zalsaTix.LocalServer.IO.FileAccess;
import zalsaTix.LocalServer.IO.Stream;

import java.lang.reflect.Proxy;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class StorageTest {
	@TempDir
	Path dir;

	/** A file config whose database stream fails its writes while cut is set, as a crash would. */
	static class CutConfig extends BoxFileStreamConfig {
		boolean cut;

		@Override
		public Stream CreateStream(String name, FileAccess access) {
			Stream stream = super.CreateStream(name, access);
			// Only streams named with .ibx are wrapped; every other call, and Write while cut is
			// unset, goes through to the real stream.
			return !name.endsWith(".ibx") ? stream
					: (Stream) Proxy.newProxyInstance(Stream.class.getClassLoader(), new Class<?>[] { Stream.class },
							(proxy, method, args) -> {
								if (cut && method.getName().equals("Write")) {
									throw new IllegalStateException("cut");
								}
								return method.invoke(stream, args);
							});
		}
	}

	@Test
	void commitCutOffIsReplayedFromSwapOnNextOpen() throws Exception {
		try (Server server = new Server(dir)) {
			CutConfig config = new CutConfig();
			server.config = config;
			server.getInstance(1).get().insert("Item", Server.item(1, "a", 1));
			// From here every Write to the .ibx stream throws, so the second insert's commit
			// fails.
			config.cut = true;
			assertThrows(IllegalStateException.class,
					() -> server.getInstance(1).get().insert("Item", Server.item(2, "b", 2)));
		}
		// This Server leaves config unset, so a plain file config opens the same files without the
		// cut.
		try (Server server = new Server(dir)) {
			assertEquals("b", server.getInstance(1).get().bind("Item", 2).get("Name"));
			assertEquals("a", server.getInstance(1).get().bind("Item", 1).get("Name"));
		}
	}
}
