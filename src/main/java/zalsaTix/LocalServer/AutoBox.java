/*
 * Runs each operation in its own short-lived box: it opens a box for the destination address,
 * executes the operation, commits unless the operation only reads, and closes the box even when
 * execution or commit throws.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.Replication.OPEntity;
import zalsaTix.bytecodes.dg;

import java.util.ArrayList;

public class AutoBox extends AbstractBox {
	private DataBase database;

	public AutoBox(DataBase database, long localAddress, long destAddress) {
		super(localAddress, destAddress);
		this.database = database;
	}

	@Override
	public <R> R Action(OPEntity op) {
		// A NewId with step 0 counts as a read and skips the commit; any non-zero step is
		// committed.
		boolean readOnly = op.ActionType == ActionType.Select
				|| op.ActionType == ActionType.SelectByKey
				|| op.ActionType == ActionType.SelectCount
				|| (op.ActionType == ActionType.NewId &&

				((Long) op.Value) == 0);

		Box box = database.cube(this.destAddress());
		try {
			Object d = box.Action(op);
			if (op.ActionType == ActionType.Select) {
				if (d == null) {
					return null;
				}
				if (d instanceof dg.a) {
					return (R) d;
				}
				// Results are copied into a list before the finally block closes the box, unless
				// they are already a dg.a.
				ArrayList<Object> list = new ArrayList<Object>(64);
				for (Object c : (Iterable<?>) d) {
					list.add(c);
				}
				return (R) list;
			}
			return (R) d;
		} finally {
			try {
				if (!readOnly) {
					CommitResult result = box.commit();
					// Assert throws when the commit was not OK, but the inner finally still closes
					// the box.
					result.Assert();
				}
			} finally {
				box.close();
			}
		}
	}
}
