package org.alrovex.webb.packet;

import org.alrovex.webb.xmlstream.DataListener;
import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
 * The <i>DirectPacket</i> object is a superclass of the <i>Packet</i>
 * hierarchy that provides the ability to create packets that can emit
 * input events directly into whatever object will come next in the packet
 * chain.  It removes the element handler from the equation.  To accomplish
 * this, it provides two supporting interfaces that allow extension and query
 * data packet creation services to be accomplished through subclassing.
 */
public abstract class DirectPacket extends Packet
{
    /**
     * Both creators are null by default. The factory methods then fall back to RawPacket and
     * StandardQueryData.
     */
    private ExtensionCreator ext_creator = null;
    private QueryDataCreator qd_creator = null;


    /**
     * Default constructor that starts with no creators assigned.
     */
    protected DirectPacket()
    {
	super();
	return;
    }//end DirectPacket()


    /**
     * Constructor that provides for optional initialization of data fields
     * from some event that provided this object.  In most cases, this constructor
     * will do nothing with that event, since it will do the same thing that the
     * default constructor does.
     *
     * @param event The event containing a packet
     */
    protected DirectPacket(ElementDataEvent event)
    {
	// The event is ignored here, so subclasses that pass it along end up in the same state as with
	// the default constructor.
	super();
	return;
    }//end DirectPacket(ElementDataEvent)


    protected void finalize() throws Throwable
    {
	ext_creator = null;
	qd_creator = null;
	super.finalize();
	return;
    }//end finalize()


    /**
     * Returns a reference to the input handler contained in this object.
     *
     * @return The reference to the handler
     */
    public abstract DataListener getInputHandler();


    /**
     * Passes the creation of an extension object down to a given creator.
     *
     * @param tag The element tag
     * @param namespace The namespace URI for the element's packet scheme
     * @param event The creation event
     * @return The newly formed extension packet
     */
    protected DirectPacket createExtensionPacket(String tag, String namespace, ElementDataEvent event)
    {
	// Without an extension creator, every extension element becomes a RawPacket, whatever its tag
	// or namespace.
	if (ext_creator != null) {
	    return ext_creator.createExtensionPacket(tag,namespace,event);
	} else {
	    return new RawPacket(event);
	}//end if
    }//end createExtensionPacket(String,String,ElementDataEvent)


    /**
     * Passes the creation of a query data object down to a given creator.
     *
     * @param event The creation event
     * @return The newly formed query data packet object
     */
    protected DirectPacket createQueryDataPacket(ElementDataEvent event)
    {
	// Without a query creator, every query becomes a StandardQueryData.
	if (qd_creator != null) {
	    return qd_creator.createQueryData(event);
	} else {
	    return new StandardQueryData(event);
	}//end if
    }//end createQueryDataPacket(ElementDataEvent)


    /**
     * Assigns creator objects that can be used to construct extension and query
     * handling data objects.
     *
     * @param ext_creator The object that can create extension packet data objects,
     *                    or <i>null</i> if one isn't in use
     * @param qd_creator The object that can create query packet data objects,
     *                   or <i>null</i> if one isn't in use
     */
    public void setCreators(ExtensionCreator ext_creator, QueryDataCreator qd_creator)
    {
	// Either argument may be null, which returns that kind of creation to the default fallback.
	this.ext_creator = ext_creator;
	this.qd_creator = qd_creator;
	return;
    }//end setCreators(ExtensionCreator,QueryDataCreator)


}//end class DirectPacket
