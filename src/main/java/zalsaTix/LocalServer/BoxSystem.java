/*
 * Process-wide helpers: a shared CPerformance for timestamped diagnostic printing, stack-trace
 * reporting and indexed placeholder formatting, and DBDebug for deleting the files of a database
 * by name or address.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.IO.BoxFileStreamConfig;
import zalsaTix.LocalServer.Replication.QBuffer;
import zalsaTix.bytecodes.ac;
import zalsaTix.bytecodes.ap;
import zalsaTix.bytecodes.b;

import java.io.File;
import java.util.Date;

public final class BoxSystem {
	public static CPerformance performance = new CPerformance();

	public static class CPerformance {
		public CPerformance() {
			PrintEnable = false;
		}

		public boolean PrintEnable;

		public void Print(String message) {
			if (PrintEnable) {
				Date date = new Date();
				System.out.println(message + " - "
						+ date.toString());
			}
		}

		private Object unhandledlocked = new Object();

		/**
		 * The lock serialises stack-trace output so traces from concurrent threads do not
		 * interleave; sender is not used.
		 */
		public void CallUnhandledException(Object sender, Throwable ex) {
			synchronized (unhandledlocked) {
				ex.printStackTrace();
			}
		}

		public String MessageFormat(String frm, Object... args) {
			if (frm == null) {
				b.a();
			}
			// Placeholders are replaced by index, so "{0} of {1}" with (3, 7) gives "3 of 7"; a
			// null argument prints as "null".
			if ((args == null) || (args.length < 1)) {
				return frm;
			}
			for (int i = 0; i < args.length; i++) {
				frm = frm.replace("{" + i + "}", args[i] + "");
			}
			return frm;
		}

		public Object ChangeType(Object o, Class<?> type) {
			return null;
		}
	}

	public final static class DBDebug {
		public static void DeleteDBFiles(long address) {
			// Uses the same naming scheme as LocalDataBaseServer.GetNameByAddr; for example,
			// address -5 gives db_5.ibx.
			DeleteDBFiles("db" + Long.toString(address).replace('-', '_')
					+ ".ibx");
		}

		/**
		 * Deletes the main file, two names derived from it, and the replication buffer file with
		 * its derived name. Failed deletes are ignored, and the result is always true.
		 */
		public static boolean DeleteDBFiles(String DBName) {
			Delete(ap.a(DBName));
			Delete(ac.a(DBName));
			Delete(DBName);
			String name = QBuffer.GetBufferName(DBName);
			Delete(ac.a(name));
			Delete(name);
			return true;
		}

		private static boolean Delete(String dbName) {
			// The base directory is prefixed by plain string concatenation, with no separator
			// added.
			dbName = BoxFileStreamConfig.BaseDirectory + dbName;
			File file = new File(dbName);
			return file.delete();
		}
	}
}
