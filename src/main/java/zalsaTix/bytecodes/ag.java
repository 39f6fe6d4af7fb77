package zalsaTix.bytecodes;

/** Writes and reads one object of type T. */
public interface ag<T> {
	void DBObjectWriter(as writer, T value);

	T DBObjectReader(ar reader);
}
