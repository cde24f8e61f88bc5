package org.alrovex.webb.xml;

/**
 * An XML parser that is fed its document in pieces, as they arrive from a transport.
 * A piece may end anywhere, inside a tag or inside a UTF-8 sequence; parsing goes on
 * with the next piece.  Events go to the handlers in the thread that calls parse().
 */
public interface IncrementalParser
{
  public void setDocumentHandler(DocumentHandler handler);
  public void setDTDHandler(DTDHandler handler);
  public void setErrorHandler(ErrorHandler handler);

  /** parse the next piece of the document
   * @param buf the bytes
   * @param off where the piece starts in buf
   * @param len the piece's length
   * @param end true if this is the last piece
   * @exception XMLParseException on malformed input
   * @exception XMLException wrapping an Exception thrown by a handler */
  public void parse(byte [] buf, int off, int len, boolean end) throws XMLException;
}
