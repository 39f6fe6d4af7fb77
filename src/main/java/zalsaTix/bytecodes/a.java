/*
 * Sends warnings, through the static method or the shared instance o, to the "zalsaTix" logger.
 */
package zalsaTix.bytecodes;

import java.util.logging.Logger;

/** Warning log of the engine. */
public class a {
	private static final Logger log = Logger.getLogger("zalsaTix");

	public static final a o = new a();

	public static void a(String message) {
		log.warning(message);
	}

	/**
	 * A null message is logged as the text null.
	 */
	public void a(Object message) {
		log.warning(String.valueOf(message));
	}
}
