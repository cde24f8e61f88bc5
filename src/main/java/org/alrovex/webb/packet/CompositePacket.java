package org.alrovex.webb.packet;

/**
 * The <i>CompositePacket</i> class is a <i>Packet</i> subclass that simply adds
 * a reference to another packet object, which this class short-circuits its
 * XML formatting methods to.  This allows for direct extension of the <i>Packet</i>
 * class functionality within a superclass.  Below is an example of it's use.
 * <p>
 * <code>
 * public class ParsePacket extends CompositePacket {
 * <br>
 * <br>    public ParsePacket(Packet xml_packet) {
 * <br>        super(xml_packet);
 * <br>        return;
 * <br>    }//end ParsePacket(Packet)
 * <br>
 * <br>    public void parseElements() {
 * <br>        //Code to parse the attributes or elements of the packet.
 * <br>    }//end parseElements()
 * <br>
 * }//end class ParsePacket
 * </code>
 */
public abstract class CompositePacket extends Packet
{
    /**
     * null until a constructor or setInnerPacket supplies a packet. All XML output is delegated to
     * it.
     */
    private Packet inner_packet = null;


    /**
     * Default constructor that starts with no packet inside itself.
     */
    protected CompositePacket()
    {
	super();
	return;
    }//end CompositePacket()


    /**
     * Constructor that uses the specified packet as the inner packet for this
     * object, allowing it to be enhanced with convenience methods.
     *
     * @param packet The packet to adopt
     */
    protected CompositePacket(Packet packet)
    {
	super();
	// The reference is adopted, not copied, so the wrapper and the caller share one packet object.
	inner_packet = packet;
	return;
    }//end CompositePacket(Packet)


    protected void finalize() throws Throwable
    {
	inner_packet = null;
	super.finalize();
	return;
    }//end finalize()


    /**
     * Outputs the contents of the inner packet inside this object in canonical
     * XML form, without the <i><stream:stream></i> prefix.
     *
     * @return The inner packet formatted as XML
     * @throws Exception The error encountered when formatting the inner packet
     *                   for output
     */
    public String formatAsXML() throws Exception
    {
	String return_string = null;
	if (inner_packet == null) {
	    // InternalError is an Error, not an Exception, so callers catching Exception around
	    // formatAsXML will not catch it.
	    throw new InternalError("CompositePacket has no inner packet");
	} else {
	    return_string = inner_packet.formatAsXML();
	}//end if
	return return_string;
    }//end formatAsXML()


    /**
     * Protected method to allow subclasses of this object to retrieve a reference
     * to the packet inside itself.
     *
     * @return The packet reference
     */
    protected Packet getInnerPacket()
    {
	return inner_packet;
    }//end getInnerPacket()


    /**
     * Protected method to allow subclasses to reassign the inner packet of this
     * object.  WARNING: Anyone using this method is responsible for ensuring
     * that the assignment is non-destructive to any instance of an object
     * contained within the subclass that may have a cached reference to a field
     * of the old object.  An instance of the new object will not be retained by
     * caching objects in that situation.  Additionally, this may affect any
     * subclasses of that contained object as well.
     *
     * @param packet The new packet to assign
     */
    protected void setInnerPacket(Packet packet)
    {
	// null is accepted here; a later formatAsXML call then throws InternalError.
	inner_packet = packet;
	return;
    }//end setInnerPacket(Packet)


}//end class CompositePacket
