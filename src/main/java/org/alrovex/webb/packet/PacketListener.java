package org.alrovex.webb.packet;

/**
 * A <i>PacketListener</i> is given every packet that a <code>PacketDecoder</code>
 * completes, after its filters have had their say.
 */
public interface PacketListener
{
    /**
     * Receives a completed packet.
     *
     * @param packet The packet
     */
    public void newPacket(Packet packet);


}//end interface PacketListener
