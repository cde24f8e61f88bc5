package org.alrovex.webb.packet;

/**
 * The <i>NullPacket</i> is what a <i>PacketFilter</i> returns to make the
 * <code>PacketDecoder</code> discard a packet.  It has no content.
 */
public class NullPacket extends Packet
{
    public NullPacket()
    {
	super();
	return;
    }//end NullPacket()


    /**
     * A null packet formats as nothing.
     *
     * @return The empty string
     */
    public String formatAsXML()
    {
	return "";
    }//end formatAsXML()


}//end class NullPacket
