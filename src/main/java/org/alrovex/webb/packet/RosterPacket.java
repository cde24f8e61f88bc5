package org.alrovex.webb.packet;

import java.util.Enumeration;
import java.util.Vector;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.MalformedJabberIDException;
import org.alrovex.webb.packet.decoder.PacketDecoder;
import org.alrovex.webb.packet.som.Node;

/**
 * this class is used for both getting, removing, adding, and updating
 * an item to the client roster.
 *
 * @see RosterItem
 */
public class RosterPacket extends CompositePacket {

    /**
     * filter out the roster packets for the PacketFilter
     * interface.
     */
    static class RosterPacketFilter implements PacketFilter {

	/**
	 * A NullPointerException from the namespace test, as with a missing namespace, lets the packet
	 * pass unconverted.
	 */
	public Packet filterPacket(Packet p) {

            if (p instanceof InfoQueryPacket) {
                InfoQueryPacket iqp = (InfoQueryPacket)p;
                try {
                    if (iqp.getQueryNamespace().equals("jabber:iq:roster")) {
                        return new RosterPacket(iqp);
                    }
                } catch (NullPointerException npe) {
                }
            }
            return null;
        }

    }

    /**
     * used to create a RosterPacket from a packet already
     * filled with IQ query data.
     */
    protected RosterPacket(Packet p) { super(p); }

    /**
     * create a roster packet with no roster items already in it,
     * though of course you could add some.
     */
    public RosterPacket(JabberID to,JabberID from,
                        String type) {
        super();
        setInnerPacket(new InfoQueryPacket(to,from,type,
                                           "jabber:iq:roster"));
    }

    public RosterPacket(JabberID to,JabberID from,
                        String type,String id) {
        super();
        setInnerPacket(new InfoQueryPacket(to,from,type,
                                           "jabber:iq:roster",id));
    }

    /**
     * registers the roster packet filter with the given
     * packet decoder;  call this before decoder will accept
     * <br/>roster<br/> subtrees.
     */
    public static void register(PacketDecoder de) {
        de.addFilter(new RosterPacketFilter());
    }

    /**
     * internal method to obtain the item child element
     * ("item") that has a jid attribute value which equals
     * queryval.
     *
     * @param queryval	the value of the <br/>jid</br/> attribute to match
     *
     * @return	the matching Node if there was one, else null
     */
    private Node findRosterItemNode(JabberID queryval) {
        // Returns the first <item> whose jid parses and equals queryval. Items with unparseable
        // jids are skipped.
        Enumeration elst = ((InfoQueryPacket)getInnerPacket()).getQueryElements();
        while (elst.hasMoreElements()) {
            Node e = (Node)elst.nextElement();
	    String nm = e.getName();
	    if (nm!=null&&nm.equals("item")) {
                try {
	            JabberID j = JabberID.parse(e.getAttribute("jid"));
                    if (queryval.equals(j)) {
	                // got a match
                        return e;
                    }
                } catch (MalformedJabberIDException jie) {
                }
            }
        }
        return null;
    }

    public final JabberID getTo() {
        return ((InfoQueryPacket)getInnerPacket()).getTo();
    }

    public final void setTo(JabberID newto) {
        ((InfoQueryPacket)getInnerPacket()).setTo(newto);
    }

    public final JabberID getFrom() {
        return ((InfoQueryPacket)getInnerPacket()).getFrom();
    }

    public final void setFrom(JabberID newfrom) {
        ((InfoQueryPacket)getInnerPacket()).setFrom(newfrom);
    }

    public final String getID() {
        return ((InfoQueryPacket)getInnerPacket()).getID();
    }

    public final void setID(String id) {
        ((InfoQueryPacket)getInnerPacket()).setID(id);
    }

    public final String getType() {
        return ((InfoQueryPacket)getInnerPacket()).getType();
    }

    public final void setType(String t) {
        ((InfoQueryPacket)getInnerPacket()).setType(t);
    }

    /**
     * Counts every query child, not just <item>s. getRosterItem returns null for non-item or
     * bad-jid entries, so loops over this count must handle nulls.
     */
    public final int getNumRosterItems() {
	return ((InfoQueryPacket)getInnerPacket()).getQueryElementCount();
    }

    public final RosterItem getRosterItem(int i) {
        Node root = ((InfoQueryPacket)getInnerPacket()).getQueryElement(i);
	if (root==null) {
	    return null;
	}
	String nm = root.getName();
	if (nm==null||!nm.equals("item")) {
	    return null;
	}
        try {
	    return new RosterItem(root);
        } catch (MalformedJabberIDException jie) {
	    return null;
        }
    }

    /**
     * if create is true, put item into the roster set.
     * otherwise, this is a replacement operation ONLY,
     * i.e., no creates.
     *
     * @param item		to replace in the packet
     * @param allow_create	allow this item to be inserted if
     * 				not already present in the list
     *
     * @return	true if the item was added/replaced/created,
     * 		false if item was not in the list and create
     * 		was not specified
     */
    public final boolean putRosterItem(RosterItem item,boolean allow_create) {
	// The match is by jid only. The new node is rendered whole from item, so the old node's groups
	// and attributes are not kept.
	Node root = findRosterItemNode(item.getID());
        if (root==null&&!allow_create) {
            return false;
        }
	InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
        try {
	    // When nothing matched and creation is allowed, root is null here. The result of
	    // replaceQueryElement is returned as is.
	    return iqp.replaceQueryElement(root,item.renderAsNode());
        } catch (ProtocolException pe) {
            // Turned into an unchecked error so callers need not catch ProtocolException.
            throw new InternalError("putRosterItem error shouldn't happen");
        }
    }

    public final void removeRosterItem(JabberID jid) {
	// Does nothing when no item has this jid. Only the first match is removed.
	Node root = findRosterItemNode(jid);
	if (root!=null) {
            InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
            try {
	        iqp.removeQueryElement(root);
            } catch (ProtocolException pe) {
                throw new InternalError("removeRosterItem error shouldn't happen");
            }
	}
    }

    public final void removeRosterItem(RosterItem item) {
	removeRosterItem(item.getID());
    }

    /**
     * Only <item> children are returned, and items whose jid does not parse are silently left out.
     */
    public final Enumeration getRosterItems() {
	InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
	Vector v = new Vector(iqp.getQueryElementCount());
	Enumeration elst = iqp.getQueryElements();
	while (elst.hasMoreElements()) {
	    Node e = (Node)elst.nextElement();
	    String nm = e.getName();
	    if (nm!=null&&nm.equals("item")) {
                try {
	            v.addElement(new RosterItem(e));
                } catch (MalformedJabberIDException jie) {
                }
	    }
	}
	return v.elements();
    }

    /**
     * returns the type of the error which can be further
     * described using before obtaining the actual text of the
     * error with getErrorMessage();
     *
     * @return reference to the String that describes the error
     * section of the message
     *
     * @see #getErrorMessage()
     */

    public final String getErrorType() {
        return ((InfoQueryPacket)getInnerPacket()).getErrorType();
    }

    public final void setErrorType(String errtype) throws ProtocolException {
        ((InfoQueryPacket)getInnerPacket()).setErrorType(errtype);
    }

    /**
     * returns the actual error message which may not be
     * as useful to process as the type of the error but
     * certainly useful when notifying users.
     *
     * @return reference to the String that describes the error
     * in more detail
     *
     * @see #getErrorType()
     */

    public final String getErrorMessage() {
        return ((InfoQueryPacket)getInnerPacket()).getErrorMessage();
    }

    public final void setErrorMessage(String errmsg) throws ProtocolException {
        ((InfoQueryPacket)getInnerPacket()).setErrorMessage(errmsg);
    }

    /**
     * Unlike setErrorType and setErrorMessage, this declares no ProtocolException.
     */
    public final void setError(String errtype, String errmsg) {
        ((InfoQueryPacket)getInnerPacket()).setError(errtype,errmsg);
    }

}
