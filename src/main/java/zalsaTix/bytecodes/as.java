package zalsaTix.bytecodes;

/** What a serializer writes to; cn is the one writer. */
public interface as {
}
