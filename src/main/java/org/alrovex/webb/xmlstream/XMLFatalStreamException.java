package org.alrovex.webb.xmlstream;

/**
 * XMLFatalStreamExceptions are exceptions that you can't recover
 * from -- if one of these is thrown, the stream is dead.
 */
public class XMLFatalStreamException extends XMLStreamException
{
  public XMLFatalStreamException(){}
  /**
   * readPump responds to these with closeData rather than sending the stream close tag.
   */
  public XMLFatalStreamException(String msg) { super(msg); }
  public XMLFatalStreamException(String msg, Exception orig) { super(msg, orig); }
}
