package org.alrovex.webb.xmlstream;

import java.net.InetAddress;

/**
 * A ConnectionEvent tells of a transport or stream connecting or disconnecting: the
 * peer's address where the transport knows it, and the Exception that ended the
 * connection, if one did.
 */
public class ConnectionEvent extends XMLStreamEvent
{
  private InetAddress peer;
  private Exception reason;

  public ConnectionEvent(Object source, InetAddress peer) { super(source); this.peer = peer; }
  public ConnectionEvent(Object source, Exception reason) { super(source); this.reason = reason; }
  public ConnectionEvent(Object source, InetAddress peer, Exception reason)
  {
    super(source);
    this.peer = peer;
    this.reason = reason;
  }

  /** @return the peer's address, or null if not known */
  public final InetAddress getAddress() { return peer; }

  /** @return the Exception that ended the connection, or null on a normal close */
  public final Exception getException() { return reason; }
}
