/*
 * Distinguishes read, write and read-write access as three singletons compared by reference.
 */
package zalsaTix.LocalServer.IO;

public class FileAccess {
	private FileAccess() {
	}

	public static final FileAccess Read = new FileAccess();
	public static final FileAccess Write = new FileAccess();
	public static final FileAccess ReadWrite = new FileAccess();
}
