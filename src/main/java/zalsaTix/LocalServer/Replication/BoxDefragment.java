/*
 * Exposes defragmentation as static calls: the database is cast to ztempDataBase, so other
 * LocalDataBase kinds throw ClassCastException, and its store goes to ap.a with an optional file
 * name.
 */
package zalsaTix.LocalServer.Replication;

import zalsaTix.LocalServer.LocalDataBaseServer;
import zalsaTix.bytecodes.ap;

public class BoxDefragment {

    public static boolean TableCopyOrder = true;

    public static void defrag(LocalDataBaseServer.LocalDataBase db) {
        // Passes a null file and drops the boolean result.
        defrag(db, null);
    }

    public static boolean defrag(LocalDataBaseServer.LocalDataBase db, String file) {
        LocalDataBaseServer.ztempDataBase zdb = (LocalDataBaseServer.ztempDataBase) db;
        return ap.a(zdb.getdb(), file);
    }

}
