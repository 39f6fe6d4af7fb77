/*
 * Builds a version string from two constants and a fixed 600, which yields "1  -600 -2".
 */
package zalsaTix;

public final class zalsaTixVersion 
{
	public final static int Version = 1;

	private static final int cVer = 2;

	public static final String CompiledVersion()
	{
		return (Version + "  -" + 600 + " -" + cVer);
	}
}
