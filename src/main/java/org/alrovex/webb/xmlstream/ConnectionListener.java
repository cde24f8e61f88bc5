package org.alrovex.webb.xmlstream;

import java.util.EventListener;

/**
 * Notified when a Stream's transport connects or disconnects, when the remote stream
 * header comes in, when the stream closes and when the remote end sends a stream error.
 */
public interface ConnectionListener extends EventListener
{
  public void socketConnected(ConnectionEvent evt) throws Exception;
  public void socketDisconnected(ConnectionEvent evt) throws Exception;
  public void streamConnected(EstablishingEvent evt) throws Exception;
  public void streamDisconnected(ConnectionEvent evt) throws Exception;
  public void streamErrorMessage(StreamErrorEvent evt) throws Exception;
}
