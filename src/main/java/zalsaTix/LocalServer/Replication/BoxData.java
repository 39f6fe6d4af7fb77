/*
 * Wraps a serialized commit payload, which is Serializable, so it can be replayed on another
 * database in one of two ways. slaveReplicate commits the raw bytes as they are. masterReplicate
 * decodes them through getActions into OPEntity operations and reapplies each one before a plain
 * commit. Both take a Box from db.cube() and close it in a finally block, so the box is released
 * even when the commit throws.
 */
package zalsaTix.LocalServer.Replication;

import zalsaTix.LocalServer.Box;
import zalsaTix.LocalServer.CommitResult;
import zalsaTix.LocalServer.DataBase;
import zalsaTix.bytecodes.bx;
import zalsaTix.bytecodes.dh;
import zalsaTix.bytecodes.x;

import java.io.Serializable;

public class BoxData implements Serializable {
    private static final long serialVersionUID = 4332338717378718793L;
    private final byte[] data;

    public BoxData(byte[] data) {
        this.data = data;
    }

    public byte[] toBytes() {
        return data;
    }

    public Iterable<OPEntity> getActions() {
        x xdata = x.a(this.data, true);
        // With no decoded operation list, an empty iterable comes back, so callers can loop
        // without a null check.
        if (xdata.f == null) {
            return new dh<OPEntity>();
        }
        for (OPEntity entity : xdata.f) {
            // Only ordinals 7, 8 and 9 have Value rewritten; other actions pass through untouched.
            switch (entity.ActionType.Ord) {
                case 7:
                case 8:
                case 9:
                    // resolve the stored block reference into the actual value bytes
                    entity.Value = xdata.e.c((bx) entity.Value).a(null).a();
                    continue;
                default:
                    continue;
            }
        }
        return xdata.f;
    }

    public CommitResult slaveReplicate(DataBase db) {
        Box box = db.cube();
        try {
            return box.commit(this.data);
        } finally {
            box.close();
        }
    }

    public CommitResult masterReplicate(DataBase db) {
        dh<OPEntity> list = (dh<OPEntity>) this.getActions();
        // A payload with no operations opens no box and reports OK.
        if (list != null && list.c() > 0) {
            Box box = db.cube();
            try {
                for (OPEntity op : list) {
                    box.Action(op);
                }
                return box.commit();
            } finally {
                box.close();
            }
        } else {
            return CommitResult.OK;
        }
    }
}
