package org.alrovex.webb.xml;

/**
 * Thrown out of IncrementalParser.parse(); wraps the Exception that a handler threw,
 * available through getException().
 */
public class XMLException extends Exception
{
  private Exception inner;
  public XMLException(String msg) { super(msg); inner = null; }
  public XMLException(Exception orig) { super(orig.toString()); inner = orig; }
  /** null unless a handler threw */
  public Exception getException() { return inner; }
}
