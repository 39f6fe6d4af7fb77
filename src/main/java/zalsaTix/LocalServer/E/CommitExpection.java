package zalsaTix.LocalServer.E;

/**
 * Thrown by CommitResult.Assert for a failed commit.
 */
public class CommitExpection extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CommitExpection(String message) {
		super(message);
	}
}
