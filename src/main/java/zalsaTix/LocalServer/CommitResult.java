/*
 * A fixed set of commit outcomes, each a singleton with a byte ordinal and a message. From maps a
 * stored ordinal back to its singleton, and Assert turns any outcome other than OK into an
 * exception or a call to a.a with the message.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.E.CommitExpection;
import zalsaTix.bytecodes.a;
import zalsaTix.bytecodes.b;

public class CommitResult {
	String result;

	protected CommitResult(String message, int ord) {
		result = message;
		Ord = (byte) ord;
	}

	/**
	 * Ordinals 1 to 4 match the constants below; any other byte goes to b.a().
	 */
	public static CommitResult From(byte ord) {
		switch (ord) {
		case 1:
			return OK;
		case 2:
			return Conflict;
		case 3:
			return Duplicate;
		case 4:
			return IndexConstraint;
		}
		return b.a();
	}

	public static final CommitResult OK = new CommitResult("OK", 1);
	public static final CommitResult Conflict = new CommitResult("Conflict", 2);
	public static final CommitResult Duplicate = new CommitResult("Duplicate",
			3);
	public static final CommitResult IndexConstraint = new CommitResult(
			"IndexConstraint",
			4);

	public final byte Ord;

	public void Assert() throws RuntimeException {
		Assert(true, "");
	}

	public void Assert(boolean isThrow, String message)
			throws RuntimeException {
		// The comparison is by identity, which relies on outcomes being the shared singletons such
		// as those From returns.
		if (this != OK) {
			// For example, Assert(true, "save") on Conflict throws with the message "save
			// Conflict".
			message = message + " " + result;
			if (isThrow) {
				throw new CommitExpection(message);
			}
			a.a((CommitResult.class.getName() + " " + message));
		}
	}

	public static CommitResult ToEBool(boolean self) {
		return (self) ? OK : Conflict;
	}

	@Override
	public String toString() {
		return this.result;
	}

}
