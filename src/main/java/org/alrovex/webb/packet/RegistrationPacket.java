package org.alrovex.webb.packet;

import java.util.Enumeration;
import java.util.Vector;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.packet.decoder.PacketDecoder;
import org.alrovex.webb.packet.som.Node;

/**
 * this class is used for discovering requirements for registration
 * and for actually registering, by be careful about what packets
 * are fed into the constructor--must be a <br/>iq type='get|set'
 * xmlns='jabber:iq:register'<br/> or things will blow up.
 *
 */
public class RegistrationPacket extends CompositePacket {

    /**
     * this filtering class transforms packets that are
     * register items into RegistrationPackets.
     */
    static class RegistrationPacketFilter implements PacketFilter {
        /**
         * Returns null for non-IQ packets and for other namespaces, leaving those packets
         * unconverted.
         */
        public Packet filterPacket(Packet p) {
            if (p instanceof InfoQueryPacket) {
                InfoQueryPacket iqp = (InfoQueryPacket)p;
                if ("jabber:iq:register".equals(iqp.getQueryNamespace())) {
                    return new RegistrationPacket(iqp);
                }
            }
            return null;
        }
    }

    /**
     * used by filter to create a packet
     *
     */
    protected RegistrationPacket(Packet p) {
        super(p);
    }

    /**
     * use to ask host what you need to register.
     */
    public RegistrationPacket(JabberID agent, boolean set) {
	super();
	// agent is the destination and from is left null. set chooses "set" over "get".
	setInnerPacket(new InfoQueryPacket(agent,null,
                                           set ? "set" : "get",
					   "jabber:iq:register"));
    }

    public RegistrationPacket(JabberID agent, boolean set,
                              String id) {
	super();
	setInnerPacket(new InfoQueryPacket(agent,null,
                                            set ? "set" : "get",
					    "jabber:iq:register",
                                            id));
    }

    /**
     * Builds the "set" answering a received instructions packet. It goes back to that packet's
     * sender and carries over its key.
     */
    public RegistrationPacket(RegistrationPacket instructions_reg,
                              String id) {

        InfoQueryPacket iq1 = (InfoQueryPacket)instructions_reg.getInnerPacket();

        InfoQueryPacket iq2 = new InfoQueryPacket(iq1.getFrom(),null,"set",
					          "jabber:iq:register",id);
        setInnerPacket(iq2);

        try {
            // Any ProtocolException is turned into an unchecked InternalError, so this constructor
            // declares no checked exception.
            iq2.addQueryElement("key",iq1.getQueryElementValue("key"));
        } catch (ProtocolException pe) {
            throw new InternalError("error in RegistrationPacket constructor");
        }
    }

    /**
     * registers the registration packet filter with the given
     * packet decoder;  call this before decoder will accept
     * <br/>jabber:iq:register<br/> queries.
     */
    public static void register(PacketDecoder de) {
        de.addFilter(new RegistrationPacketFilter());
    }

    /**
     * Control elements of the query. They are hidden from the field methods and reached only
     * through getInstructions, isRegistered and get/setRemove.
     */
    private static boolean isNameVerboten(String nm) {
	return nm.equals("instructions")||
               nm.equals("remove")||
               nm.equals("registered");
    }

    /**
     * The only names setFieldValue accepts. Any other name is rejected even if it is not reserved.
     */
    private static boolean isNameValid(String nm) {
	return nm.equals("username")||nm.equals("password")||
               nm.equals("nick")||nm.equals("name")||
               nm.equals("email")||
               nm.equals("address")||nm.equals("locality")||
               nm.equals("region")||nm.equals("postal")||
               nm.equals("country")||nm.equals("phone")||
               nm.equals("date")||nm.equals("text")||
               nm.equals("key");
    }

    /**
     * indicates if this is a response packet, ie not a <br/>get<br/>
     * or <br/>set<br/>.
     *
     * @return	true if the <br/>iq</br/> 'type' attribute is "result"
     * or "error", false otherwise
     *
     * @see	isError()
     * @see	isSet()
     */
    public final boolean isResponse() {
	// A missing type counts as neither response nor error.
	String t = ((InfoQueryPacket)getInnerPacket()).getType();
	return t!=null&&(t.equals("result")||
			 t.equals("error"));
    }

    /**
     * indicates if the packet represents a registration
     * error, which is described by getErrorType() and
     * getErrorMessage();  in this case iq 'type' attribute is "error".
     *
     * @return	true if the <br/>iq</br/> 'type' attribute is "error",
     * false otherwise
     *
     * @see	isSet()
     * @see	isResponse()
     * @see	getErrorType()
     * @see	getErrorMessage()
     */
    public final boolean isError() {
	String t = ((InfoQueryPacket)getInnerPacket()).getType();
	return t!=null&&t.equals("error");
    }

    /**
     * indicates if this is a register <br/>set<br/>
     * packet, ie not a <br/>get</br/> or
     * <br/>result</br/> or <br/>error</br/>.
     *
     * @return	true if the <br/>iq</br/> 'type' attribute is "set",
     * false otherwise
     *
     * @see	isResponse()
     * @see	isError()
     */
    public final boolean isSet() {
	String t = ((InfoQueryPacket)getInnerPacket()).getType();
	return t!=null&&t.equals("set");
    }

    /**
     * indicates whether the query contains a registered element.
     */
    public final boolean isRegistered() {
	InfoQueryPacket ip = (InfoQueryPacket)getInnerPacket();
        return ip.isQueryElement("registered");
    }

    /**
     * return the underlying ID.
     */
    public final String getID() {
	return ((InfoQueryPacket)getInnerPacket()).getID();
    }

    /**
     * set the underlying ID.
     */
    public final void setID(String i) {
	((InfoQueryPacket)getInnerPacket()).setID(i);
    }

    public final String getInstructions() {
	return ((InfoQueryPacket)getInnerPacket()).getQueryElementValue("instructions");
    }

    /**
     * Counts every query child and then drops the three control elements. Example: username,
     * password and instructions give 3 - 1 = 2.
     */
    public final int getFieldCount() {
	InfoQueryPacket ip = (InfoQueryPacket)getInnerPacket();
        int n = ip.getQueryElementCount();
        if (ip.isQueryElement("instructions"))	{ n-=1; }
        if (ip.isQueryElement("registered"))	{ n-=1; }
        if (ip.isQueryElement("remove"))	{ n-=1; }
        return n;
    }

    /**
     * Names come in document order. Reserved names and nodes without a name are skipped.
     */
    public final Enumeration getFieldNames() {
	InfoQueryPacket ip = (InfoQueryPacket)getInnerPacket();
	Vector v = new Vector(ip.getQueryElementCount());
	Enumeration elst = ip.getQueryElements();
	while (elst.hasMoreElements()) {
	    Node e = (Node)elst.nextElement();
	    String nm = e.getName();
	    if (nm!=null&&!isNameVerboten(nm)) {
		v.addElement(nm);
	    }
	}
	return v.elements();
    }

    /**
     * inquire if the named field is part of the packet
     * (as is the case with getFieldValue(),
     * but not a test of the value).
     *
     * @param fieldname		name of sub-element of <br/>query</br/>,
     * 				e.g., <em>password</em>
     *
     * @return	true 		field exists in the registration
     * 				packet
     * 		false 		otherwise
     *
     * @see	getFieldValue()
     */
    public final boolean isField(String fieldname) {
        // Reserved names always report false, even when present.
        if (isNameVerboten(fieldname)) {
	    return false;
	}
	return ((InfoQueryPacket)getInnerPacket()).isQueryElement(fieldname);
    }

    /**
     * assume that fieldname has got a text value and return it.
     *
     * @param fieldname		name of sub-element of <br/>query</br/>,
     * 				e.g., <em>username</em>
     *
     * @return	value of the named tag
     *
     * @see	setFieldValue()
     */
    public final String getFieldValue(String fieldname) {
        if (isNameVerboten(fieldname)) {
	    return null;
	}
	return ((InfoQueryPacket)getInnerPacket()).getQueryElementValue(fieldname);
    }

    /**
     * assume that fieldname has got a text value
     * and set it to fieldvalue.
     *
     * @param fieldname		name of sub-element of <br/>query</br/>,
     * 				e.g., <em>username</em>
     * @param fieldvalue	new value of the field
     *
     * @exception ProtocolException if the field name is reserved or
     *    not valid for registration, or the packet type is not 'set'
     *
     * @see	getFieldValue()
     */
    public final void setFieldValue(String fieldname, String fieldvalue)
	throws ProtocolException
    {

        // Checks run in order: reserved name, then registration name, then packet type. A reserved
        // name therefore gets the "reserved" message even on a non-set packet.
        if (isNameVerboten(fieldname)) {
	    throw new ProtocolException("illegal use of \"reserved\" name");
	}

        if (isNameValid(fieldname)) {
	    InfoQueryPacket ip = (InfoQueryPacket)getInnerPacket();

	    String t = ip.getType();
            if (t==null||!t.equals("set")) {
		throw new ProtocolException("cannot set field values on non-set packet");
	    }

	    ip.addQueryElement(fieldname,fieldvalue);
	} else {
	    throw new ProtocolException("field name is not valid for registration");
	}

    }

    /**
     * gets the value of the remove tag in this packet
     * which is used to unregister.
     *
     * @return  true			remove tag is present
     *		false				otherwise
     *
     * @see     setRemove()
     */
    public final boolean getRemove() {
        return ((InfoQueryPacket)getInnerPacket()).isQueryElement("remove");
    }

    /**
     * sets a remove tag in the packet if value is true,
     * otherwise it removes the existing remove tag.
     *
     * @param v                         true make an remove element,
     *                                  false remove any existing remove element
     *
     * @exception ProtocolException     PACKET TYPE IS NOT 'SET'
     *
     * @see     getRemove()
     */
    public final void setRemove(boolean v) throws ProtocolException {
	// The type check comes first, so neither adding nor removing is allowed on a get, result or
	// error packet.
	InfoQueryPacket ip = (InfoQueryPacket)getInnerPacket();
        String t = ip.getType();
	if (t==null||!t.equals("set")) {
	    throw new ProtocolException("cannot specify remove value on non-set packet");
	}
        if (v) {
	    ip.addQueryElement("remove");
        } else {
	    ip.removeQueryElement("remove");
        }
    }

    /**
     * returns the type of the error which can be further
     * described using before obtaining the actual text of the
     * error with getErrorMessage();
     *
     * @return	reference to the String that describes the error
     *		section of the message
     *
     * @see	getErrorMessage()
     */
    public final String getErrorType() {
        return ((InfoQueryPacket)getInnerPacket()).getErrorType();
    }

    /**
     * returns the actual error message which may not be
     * as useful to process as the type of the error but
     * certainly useful when notifying users.
     *
     * @return	reference to the String that describes the error
     *		in more detail
     *
     * @see	getErrorType()
     */
    public final String getErrorMessage() {
        return ((InfoQueryPacket)getInnerPacket()).getErrorMessage();
    }

}
