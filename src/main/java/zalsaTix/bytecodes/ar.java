package zalsaTix.bytecodes;

/** What a serializer reads from; cn is the one reader. */
public interface ar {
}
