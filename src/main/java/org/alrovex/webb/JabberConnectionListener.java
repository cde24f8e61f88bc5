package org.alrovex.webb;

import java.util.EventListener;

/**
* Listener interface for the packets that arrive over a JabberConnection.
*/

public interface JabberConnectionListener extends EventListener {
/**
* Receives a packet completed by the connection's decoder.
* @param	evt		event whose source is the connection
*/
	public void packetReceived(PacketEvent evt);
}
