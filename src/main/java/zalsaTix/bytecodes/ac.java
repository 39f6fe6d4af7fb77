package zalsaTix.bytecodes;

/** Names the swap stream that a storage stream's batches pass through. */
public class ac {
	public static String a(String name) {
		return name + ".swp";
	}
}
