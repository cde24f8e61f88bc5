package org.alrovex.webb.xmlstream;

/**
 * A <B>StreamErrorEvent</B> passes information regarding a error
 * message sent to the local side of a connection.
 */
public class StreamErrorEvent extends XMLStreamEvent
{
  private String message;

  /**
   * The message is the text inside stream:error, including text of nested elements, with their
   * tags stripped.
   */
  public StreamErrorEvent(Object source, String errorMsg) { super(source); message = errorMsg; }
  
  /**
   * Gets the error data.
   * @return a string with the error message as received on the stream
   */
  public final String getMessage() { return message; }
}
