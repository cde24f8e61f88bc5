package org.alrovex.webb.xmlstream;

/**
 * XMLStreamExceptions signal stream errors and may wrap an
 * exception that occured while handling stream events, such as
 * one thrown by a listener.  The wrapped exception is available
 * through getException().
 */
public class XMLStreamException extends Exception
{
  private Exception inner;
  public XMLStreamException() { super(); inner = null; }
  public XMLStreamException(String msg) { super(msg); inner = null; }
  /**
   * The listener wrappers use this form, so getMessage() is null and the cause is reachable only
   * through getException().
   */
  public XMLStreamException(Exception orig) { super(); inner = orig; }
  public XMLStreamException(String msg, Exception orig) { super(msg); inner = orig; }
  /**
   * Returns null for the two constructors that take no exception.
   */
  public Exception getException() { return inner; }
}
