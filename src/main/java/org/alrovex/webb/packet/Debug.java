package org.alrovex.webb.packet;

/**
 * Provides a simple debugging trace sent to <i>stderr</i> for debugging
 * purposes.  This class outputs nothing by default.  To activate it, a
 * static set method is provided.
 */
class Debug
{
    /**
     * Static, so one setDebug call switches tracing for every user of this class.
     */
    private static boolean debug_flag = false;


    /**
     * The private constructor means no instance can be created; everything is used through the
     * static methods.
     */
    private Debug()
    {
	return;
    }//end Debug()


    /**
     * Sets the debugging output on or off.
     *
     * @param flag Either <i>true</i> or <i>false</i>
     */
    public static void setDebug(boolean flag)
    {
	debug_flag = flag;
	return;
    }//end setDebug(boolean)


    /**
     * Prints the supplied string if debugging is turned on.
     *
     * @param string The message string to trace
     */
    public static void print(String string)
    {
	if (debug_flag) {
	    System.err.println(string);
	}//end if
	return;
    }//end print(String)


    /**
     * Prints an exception dump trace.
     *
     * @param ex The throwable to show
     */
    public static void trace(Throwable ex)
    {
	if (debug_flag) {
	    // printStackTrace writes to stderr as well, so both kinds of output go to the same stream.
	    ex.printStackTrace();
	}//end if
	return;
    }//end trace(Throwable)


}//end class Debug
