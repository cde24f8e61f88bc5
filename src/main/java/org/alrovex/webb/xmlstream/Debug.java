package org.alrovex.webb.xmlstream;

/**
 * internal class holding the debugging hooks of the xmlstream package; prints to
 * stderr, and nothing until setDebug(true)
 */
class Debug
{
  private static boolean debug_flag = false;

  private Debug() { }

  static void setDebug(boolean flag) { debug_flag = flag; }

  static void print(String s)
  {
    if (debug_flag) System.err.println(s);
  }

  static void trace(Throwable t)
  {
    if (debug_flag) t.printStackTrace();
  }
}
