package org.alrovex.webb;

import org.alrovex.webb.packet.Packet;

/**
* Event notification sent to signal JabberConnection listeners of the
* arrival of a new packet over the connection.
*/

public class PacketEvent extends JabberConnectionEvent {
	/**
	 * The packet is stored as passed in; the constructor does not check for null, so getPacket may
	 * return null.
	 */
	private Packet packet;
/**
* Creates a PacketEvent instance with the specified values.
* @param	source		Object instance sending the event
* @param	packet		Packet instance representing the event
*/
	public PacketEvent(Object source, Packet packet) { super(source); this.packet = packet;}
/**
* Gets the Packet instance responsible for causing the event.
* @return				packet instance
*/
	public final Packet getPacket() { return this.packet; }
}
