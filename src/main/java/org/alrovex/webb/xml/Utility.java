package org.alrovex.webb.xml;

/**
 * XML helpers for writing stream data.
 */
public final class Utility
{
  private Utility() { }

  /** append s to buf with the five XML special characters written as entities */
  public static void escapeStringXML(StringBuffer buf, String s)
  {
    for (int i = 0 ; i < s.length() ; ++i)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&apos;"); break;
        default: buf.append(c);
      }
    }
  }
}
