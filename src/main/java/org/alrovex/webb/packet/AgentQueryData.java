package org.alrovex.webb.packet;

import org.alrovex.webb.packet.decoder.StandardQueryCreator;
import org.alrovex.webb.xmlstream.DataListener;
import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
 * This class encapsulates the core data required by an <i>InfoQueryPacket</i>
 * object to express the agent information used by a &quot;jabber:iq:agent&quot;
 * <i>i.q.</i> packet.  In this instance, the data are the &quot;attributes&quot;
 * of the agent packet, which may be distributed among the sub-elements of the
 * agent element.
 */
public class AgentQueryData extends DirectPacket
{
    private AgentDefinition attributes = null;


    /**
     * Used only by the registered Creator for decoded packets. The event's content is ignored
     * here, and an empty attributes object is made up front, which the public constructor does not
     * do.
     */
    AgentQueryData(ElementDataEvent event)
    {
	attributes = new AgentDefinition();
	return;
    }//end AgentQueryData(ElementDataEvent)


    /**
     * Default constructor, for instances where the attributes will get assigned
     * at a later time.
     */
    public AgentQueryData()
    {
	super();
	return;
    }//end AgentQueryData()


    protected void finalize() throws Throwable
    {
	attributes = null;
	super.finalize();
	return;
    }//end finalize()


    /**
     * <b>Semi-private.  Not for public use.</b>
     * <p>
     * Registers the <i>Creator</i> needed by the provided <i>StandardQueryCreator</i>
     * object to generate this query object.
     *
     * @param creator The creator
     */
    public static void register(final StandardQueryCreator creator)
    {
	// Ties the element "query" in namespace "jabber:iq:agent" to this class. Every match is built
	// through the event constructor.
	creator.registerQueryPacket("query","jabber:iq:agent",new Creator() {
		public DirectPacket createPacket(ElementDataEvent event)
		{
		    return new AgentQueryData(event);
		}//end createPacket(ElementDataEvent)
	    });
	return;
    }//end register(StandardQueryCreator)


    /**
     * Returns a listener reference that a packet aggregator can send data
     * events to in order to assign parameter values to the encapsulated
     * attributes.  If this object does not yet hold an attributes object,
     * a new one is created first.  The returned handler is the one contained
     * within the encapsulated attributes.
     *
     * @return The listener instance reference
     */
    public DataListener getInputHandler()
    {
	// Creating the attributes lazily means a default-constructed query can still receive decoded
	// data. Repeated calls return the handler of the same attributes object.
	if (attributes == null) {
	    attributes = new AgentDefinition();
	}//end if
	return attributes.getInputHandler();
    }//end getInputHandler()


    /**
     * Outputs the fields carried within this structure formatted in canonical
     * XML syntax and ready to be inserted into the content of a &quot;<i><iq></i>&quot;
     * element.
     *
     * @return The object's content formatted as XML
     */
    public String formatAsXML() throws Exception
    {
	// With no attributes the result is the self-closing form <query xmlns="jabber:iq:agent"/>.
	// Otherwise the attributes write their content between an opening and a closing tag.
	StringBuffer query_output = new StringBuffer("<query xmlns=\"jabber:iq:agent\"");
	if (attributes != null) {
	    query_output.append('>');
	    attributes.appendAsXML(query_output);
	    query_output.append("</query>");
	} else {
	    query_output.append("/>");
	}//end if
	return query_output.toString();
    }//end formatAsXML()


    /**
     * Returns the object reference to the encapsulated attributes data object.
     *
     * @return The object reference or null if it has not yet been assigned this attribute.
     */
    public final AgentDefinition getAttributes()
    {
	return attributes;
    }//end getAttributes()


    /**
     * Shortcut method to return the agent's name from the encapsulated attributes.
     *
     * @return The agent's name or <i>null</i> if one has not been set
     */
    public final String getName()
    {
	return (attributes != null) ? attributes.getName() : null;
    }//end getName()


    /**
     * Shortcut method to return the agent's description from the encapsulated attributes.
     *
     * @return The agent's description or <i>null</i> if one has not been set
     */
    public final String getDescription()
    {
	return (attributes != null) ? attributes.getDescription() : null;
    }//end getDescription()


    /**
     * Shortcut method to return the agent's URL from the encapsulated attributes.
     *
     * @return The agent's URL or <i>null</i> if one has not been set
     */
    public final String getURL()
    {
	return (attributes != null) ? attributes.getURL() : null;
    }//end getURL()


    /**
     * Shortcut method to return the agent's transport method from the encapsulated
     * attributes.
     *
     * @return The transport method or <i>null</i> if one has not been set
     */
    public final String getTransport()
    {
	return (attributes != null) ? attributes.getTransport() : null;
    }//end getTransport()


    /**
     * Shortcut method to return the Jabber address of an agent's to use from the
     * encapsulated attributes.  Note that this is something different than the
     * originator of the agent packet in the <i><from></i> address.  In this case,
     * if present, it is the address of a Jabber component that provides the
     * service of interest.
     *
     * @return The address of a agent or <i>null</i> if one has not been set
     */
    public final String getService()
    {
	return (attributes != null) ? attributes.getService() : null;
    }//end getService()


    /**
     * Shortcut method to return the registration flag from the encapsulated attributes.
     *
     * @return The flag value
     */
    public final boolean getRegister()
    {
	// Flags default to false when there are no attributes, matching the null returned by the
	// string shortcuts.
	return (attributes != null) ? attributes.getRegister() : false;
    }//end getRegister()


    /**
     * Shortcut method to return the grouping flag from the encapsulated attributes.
     *
     * @return The flag value
     */
    public final boolean getAgents()
    {
	return (attributes != null) ? attributes.getAgents() : false;
    }//end getAgents()


    /**
     * Shortcut method to return the searching flag from the encapsulated attributes.
     *
     * @return The flag value
     */
    public final boolean getSearch()
    {
	return (attributes != null) ? attributes.getSearch() : false;
    }//end getSearch()


}//end class AgentQueryData
