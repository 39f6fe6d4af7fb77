/*
 * Process-wide settings; when DefaultCultureInfo is non-null, LocalDataBase.cube installs it as
 * the JVM default locale each time it opens a box.
 */
package zalsaTix.LocalServer;

import java.util.Locale;

public final class GlobalDataBaseConfig {
	public static int Cache_DynamicObjectLength = 1024 * 16;
	public static int Cache_QL_Count = 1024;
	public static Locale DefaultCultureInfo = null;

	public final static class C {
		public final static String zalsaTix = "zalsaTix";
		public final static int MaxTableNameLength = 32;

		public final static int MinBlockSize = 32;
		public static int DiscardPageTrace = 0x200;
	}
}
