package org.alrovex.webb.packet.decoder;

/**
 *  internal class to hold *ALL* the debugging hooks
 */
class Debug
{
	private Debug()
	{ }

	//------------------------------------------------------------------ 
	// set/reset debug flag

	private static boolean		debug_flag = false;
	/**
	 * the flag is static, so turning it on affects every decoder in the process
	 */
	public static void setDebug( boolean b )
	{ debug_flag = b; }

	//------------------------------------------------------------------ 
	// spew

	public static void print( String s )
	{
		// output goes to standard error, and only while the flag is set
		if (debug_flag)
			System.err.println( s );
	}

	public static void trace( Throwable t )
	{
		if (debug_flag)
			t.printStackTrace();
	}
}
