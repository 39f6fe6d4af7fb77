package zalsaTix.LocalServer;

/**
 * Whether a batch of writes goes through a swap stream before it reaches the database stream.
 */
public enum SwapType {
	Last, None
}
