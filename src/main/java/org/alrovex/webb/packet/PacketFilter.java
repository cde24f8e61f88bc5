package org.alrovex.webb.packet;

/**
 * A <i>PacketFilter</i> is shown every packet that a <code>PacketDecoder</code>
 * completes, before its listeners are.  It may substitute another packet for
 * it, such as a more specific wrapper, or discard it by returning a
 * <i>NullPacket</i>.
 */
public interface PacketFilter
{
    /**
     * Looks at a completed packet.
     *
     * @param packet The packet as decoded
     * @return The packet to deliver in its place, a <i>NullPacket</i> to
     *         discard it, or <i>null</i> (or the packet itself) to leave it be
     */
    public Packet filterPacket(Packet packet);


}//end interface PacketFilter
