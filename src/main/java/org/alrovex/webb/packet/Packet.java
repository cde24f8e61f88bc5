package org.alrovex.webb.packet;

/**
 * The <i>Packet</i> class is the root of the packet hierarchy: anything that
 * can be sent over a Jabber stream, or has been received from one.
 */
public abstract class Packet
{
    /**
     * Default constructor.
     */
    protected Packet()
    {
	super();
	return;
    }//end Packet()


    /**
     * Outputs the contents of this packet in canonical XML form, without the
     * <i>&lt;stream:stream&gt;</i> prefix.
     *
     * @return The packet formatted as XML
     * @throws Exception The error encountered when formatting the packet
     */
    public abstract String formatAsXML() throws Exception;


}//end class Packet
