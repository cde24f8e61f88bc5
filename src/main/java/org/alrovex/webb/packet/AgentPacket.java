package org.alrovex.webb.packet;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.packet.decoder.PacketDecoder;

/**
 * The <i>AgentPacket</i> class is a composite class that represents the set of
 * of XML objects that appear in an &quot;<i>jabber:iq:agent</i>&quot; <i>i.q.</i>
 * packet and provides a convenient API for manipulating the contents of those
 * objects. The API presented by an <i>AgentPacket</i> object effectively allows
 * the user to treat the packet as a unit, rather than having to deal with all of
 * the underlying composition classes that it uses to represent itself.
 */
public class AgentPacket extends CompositePacket
{
    /**
     * <i>AgentPacketFilter</i> is an inner implementation of the <i>PacketFilter</i>
     * interface.
     */
    static class AgentPacketFilter implements PacketFilter
    {
	/**
	 * Claims only an InfoQueryPacket whose query object is an AgentQueryData, and wraps it in an
	 * AgentPacket. Every other packet, including a non-iq packet, yields null.
	 */
	public Packet filterPacket(Packet packet)
	{
	    if (packet instanceof InfoQueryPacket) {
		InfoQueryPacket agent_check = (InfoQueryPacket)packet;
		// instanceof is false for a null query, so an iq packet without a query is not claimed
		// either.
		if (agent_check.getQuery() instanceof AgentQueryData) {
		    // The wrapper adopts this same InfoQueryPacket object rather than a copy. Changes made
		    // through the AgentPacket alter the decoded packet itself.
		    return new AgentPacket(agent_check);//zip through the filter
		} else {
		    return null;
		}
	    } else {
		return null;
	    }//end if
	}//end filterPacket()
    }//end class AgentPacketFilter


    /**
     * Basic constructor that adopts the specified <i>Packet</i> object as the
     * inner packet of this <i>AgentPacket</i> object.  The specific packet is
     * assumed to contain an <i>AgentQueryData</i> object in its query field
     * and is not verified for validity.
     *
     * @param packet The <i>Packet</i> to adopt
     */
    protected AgentPacket(Packet packet)
    {
	// Nothing is checked here. Every accessor below casts the inner packet to InfoQueryPacket and
	// its query to AgentQueryData. A packet of any other shape throws ClassCastException on first
	// access instead of at construction.
	super(packet);
	return;
    }//end AgentPacket(Packet)


    /**
     * Constructor that requires all of the information necessary to build a &quot;
     * <i>jabber:iq:agent</i>&quot; packet that can be sent out on an Jabber
     * session stream.
     *
     * @param to The &quot;to&quot; address
     * @param id The &quot;ID&quot; string
     * @param type The &quot;type&quot; value
     */
    public AgentPacket(JabberID to, String id, String type)
    {
	super();
	// The query starts as an empty AgentQueryData with no attributes object. Until attributes are
	// supplied, getAttributes() returns null, the string shortcuts return null and the flags
	// return false.
	setInnerPacket(new InfoQueryPacket(to,null,type,"jabber:iq:agent",id,new AgentQueryData()));
	return;
    }//end AgentPacket(JabberID,String,String)


    /**
     * <b>Semi-private.  Not for public use.</b>
     * <p>
     * Registers an <i>AgentPacketFilter</i> instance with the provided
     * <i>PacketDecoder</i> object.
     *
     * @param decoder The decoder
     */
    public static void register(PacketDecoder decoder)
    {
	// Each call hands the decoder a new filter instance, so calling this twice on one decoder
	// gives it two filters.
	decoder.addFilter(new AgentPacketFilter());
	return;
    }//end register(PacketDecoder)


    /**
     * Retrieves the value of the &quot;to&quot; attribute on this packet.
     *
     * @return The &quot;to&quot; address value or <i>null</i> if one has not
     *         been set
     */
    public final JabberID getTo()
    {
	// Holds only while the inner packet is an InfoQueryPacket. Both constructors guarantee that,
	// and it stays true unless setInnerPacket later installs something else.
	return ((InfoQueryPacket)getInnerPacket()).getTo();
    }//end getTo()


    /**
     * Sets the value of the &quot;to&quot; attribute on this packet.
     *
     * @param to Use <i>null</i> to remove the attribute.
     */
    public final void setTo(JabberID to)
    {
	((InfoQueryPacket)getInnerPacket()).setTo(to);
	return;
    }//end setTo(JabberID)


    /**
     * Retrieves the value of the &quot;from&quot; attribute on this packet.
     *
     * @return The &quot;from&quot; address value or <i>null</i> if one has not
     *         been set
     */
    public final JabberID getFrom()
    {
	return ((InfoQueryPacket)getInnerPacket()).getFrom();
    }//end getFrom()


    /**
     * Sets the value of the &quot;from&quot; attribute on this packet.
     *
     * @param from Use <i>null</i> to remove the attribute.
     */
    public final void setFrom(JabberID from)
    {
	((InfoQueryPacket)getInnerPacket()).setFrom(from);
	return;
    }//end setFrom(JabberID)


    /**
     * Retrieves the <i>ID</i> string assigned to this packet.
     *
     * @return The <i>ID</i> string or <i>null</i> if one has not been set.
     */
    public final String getID()
    {
	return ((InfoQueryPacket)getInnerPacket()).getID();
    }//end getID()


    /**
     * Assigns an <i>ID</i> string to this packet.
     *
     * @param id Use <i>null</i> to remove
     */
    public final void setID(String id)
    {
	((InfoQueryPacket)getInnerPacket()).setID(id);
	return;
    }//end setID(String)


    /**
     * Retrieves the &quot;type&quot; value of this packet.  This may well be returned
     * as <i>null</i> for packets of this type.  It can be set to a value, but this
     * practice is discouraged since there actually is supposed to be no <i>"type"</i>
     * attribute in effect.
     *
     * @return The &quot;type&quot; value or <i>null</i> if one has not been set
     */
    public final String getType()
    {
	return ((InfoQueryPacket)getInnerPacket()).getType();
    }//end getType()


    /**
     * Assigns a &quot;type&quot; value to this packet.  This action is discouraged,
     * since if one is set, it could generate an invalid packet.
     *
     * @param type The new type value.  Use <i>null</i> to remove the current one,
     *             which is potentially already <i>null</i>.
     */
    public final void setType(String type)
    {
	((InfoQueryPacket)getInnerPacket()).setType(type);
	return;
    }//end setType(String)


    /**
     * Provides direct access to the encapsulated attribute structure.
     *
     * @return The requested attributes object
     */
    public final AgentDefinition getAttributes()
    {
	// May be null for a packet built with the public constructor whose query has never been given
	// attributes.
	return ((AgentQueryData)((InfoQueryPacket)getInnerPacket()).getQuery()).getAttributes();
    }//end getAttributes()


    /**
     * Shortcut to retrieve the agent's name from the encapsulated attributes.
     *
     * @return The agent's name or <i>null</i> if one has not been set
     */
    public final String getName()
    {
	// The AgentQueryData shortcuts check for missing attributes themselves, so this and the
	// getters below return null or false instead of throwing.
	return ((AgentQueryData)((InfoQueryPacket)getInnerPacket()).getQuery()).getName();
    }//end getName()


    /**
     * Shortcut to retrieve the agent's description from the encapsulated attributes.
     *
     * @return The agent's description or <i>null</i> if one has not been set
     */
    public final String getDescription()
    {
	return ((AgentQueryData)((InfoQueryPacket)getInnerPacket()).getQuery()).getDescription();
    }//end getDescription()


    /**
     * Shortcut to retrieve the agent's URL from the encapsulated attributes.
     *
     * @return The agent's URL or <i>null</i> if one has not been set
     */
    public final String getURL()
    {
	return ((AgentQueryData)((InfoQueryPacket)getInnerPacket()).getQuery()).getURL();
    }//end getURL()


    /**
     * Shortcut to retrieve the agent's transport method from the encapsulated
     * attributes.
     *
     * @return The transport method or <i>null</i> if one has not been set
     */
    public final String getTransport()
    {
	return ((AgentQueryData)((InfoQueryPacket)getInnerPacket()).getQuery()).getTransport();
    }//end getTransport()


    /**
     * Shortcut to retrieve the Jabber address of an agent's to use from the
     * encapsulated attributes.  Note that this is something different than the
     * originator of the agent packet in the <i><from></i> address.  In this case,
     * if present, it is the address of a Jabber component that provides the
     * service of interest.
     *
     * @return The address of a agent or <i>null</i> if one has not been set
     */
    public final String getService()
    {
	return ((AgentQueryData)((InfoQueryPacket)getInnerPacket()).getQuery()).getService();
    }//end getService()


    /**
     * Shortcut to retrieve the registration flag from the encapsulated attributes.
     *
     * @return The flag value
     */
    public final boolean getRegister()
    {
	// false means either the flag is unset or the query holds no attributes at all; the two cases
	// look the same here.
	return ((AgentQueryData)((InfoQueryPacket)getInnerPacket()).getQuery()).getRegister();
    }//end getRegister()


    /**
     * Shortcut to retrieve the groupinging flag from the encapsulated attributes.
     *
     * @return The flag value
     */
    public final boolean getAgents()
    {
	return ((AgentQueryData)((InfoQueryPacket)getInnerPacket()).getQuery()).getAgents();
    }//end getAgents()


    /**
     * Shortcut to retrieve the searching flag from the encapsulated attributes.
     *
     * @return The flag value
     */
    public final boolean getSearch()
    {
	return ((AgentQueryData)((InfoQueryPacket)getInnerPacket()).getQuery()).getSearch();
    }//end getSearch()


    /**
     * Retrieves the value of the <i><error></i> element attribute
     * &quot;<i>type</i>&quot;, if it exists and has been set to a predefined
     * (i.e., non-<i>null</i>) value.
     *
     * @return The <i><error></i> element&quot;<i>type</i>&quot; attribute
     *         or <i>null</i> if it is not present.
     */
    public final String getErrorType()
    {
	return ((InfoQueryPacket)getInnerPacket()).getErrorType();
    }//end getErrorType()


    /**
     * Sets the value of the &quot;<i>type</i>&quot; attribute on the
     * <i><error></i> element.
     *
     * @param value The new value.  Use <i>null</i> to remove this attribute
     */
    public final void setErrorType(String value) throws ProtocolException
    {
	((InfoQueryPacket)getInnerPacket()).setErrorType(value);
	return;
    }//end setErrorType(String)


    /**
     * Retrieves the error message from the <i><error></i> element, if a
     * message is present and has been set to a predefined (i.e., non-<i>null</i>)
     * value.
     *
     * @return The <i><error></i> content value or <i>null</i> if
     *         it is not present.
     */
    public final String getErrorMessage()
    {
	return ((InfoQueryPacket)getInnerPacket()).getErrorMessage();
    }//end getErrorMessage()


    /**
     * Sets the text message for the <i><error></i> element.
     *
     * @param message The new message.  Use <i>null</i> to remove any
     *                current message.
     */
    public final void setErrorMessage(String message) throws ProtocolException
    {
	((InfoQueryPacket)getInnerPacket()).setErrorMessage(message);
	return;
    }//end setErrorMessage(String)


    /**
     * Assigns an error value structure to this packet, both type and associated
     * message. Intended to be used when sending a response to an earlier query.
     *
     * @param type The error type
     * @param message The error message string
     */
    public final void setError(String type, String message)
    {
	((InfoQueryPacket)getInnerPacket()).setError(type,message);
	return;
    }//end setError(String,String)


}//end class AgentPacket
