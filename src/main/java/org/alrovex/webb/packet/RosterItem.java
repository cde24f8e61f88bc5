/*
 * Holds one roster entry: address, display name, subscription state, pending ask state and an
 * ordered list of group names. The package-private constructor reads these from an item node,
 * mapping attribute strings to int constants. renderAsNode maps them back, so a parsed item can be
 * edited and rendered again. Subscription changes go through the two directional setters, which
 * step between none, from, to and both, or through markRemove. Equality and hashing use only the
 * address.
 */
package org.alrovex.webb.packet;

import java.util.Enumeration;
import java.util.Vector;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.MalformedJabberIDException;
import org.alrovex.webb.packet.som.ElementNode;
import org.alrovex.webb.packet.som.Node;

/**
 * serves as one <br/>item</br/> in a <br/>query jabber:iq:roster</br/>
 * container.  the Java representation is flattened and the <br/>group</br/>
 * sub-elements are collapsed into a Vector of Strings.
 *
 * @see         RosterPacket
 */
public class RosterItem {

    /**
     * Used when the subscription attribute is absent or unrecognized; renderAsNode then writes no
     * subscription attribute.
     */
    public static final int SUBSCR_UNSPECIFIED = -1;
    public static final int SUBSCR_NONE = 0;
    public static final int SUBSCR_FROM = 1;
    public static final int SUBSCR_TO = 2;
    public static final int SUBSCR_BOTH = 3;
    /**
     * Lies outside the 0..3 range. The directional setters leave it untouched, so only parsing
     * "remove" or markRemove sets it.
     */
    public static final int SUBSCR_REMOVE = 666;

    /**
     * ASK_NONE renders as no ask attribute at all.
     */
    public static final int ASK_NONE = 0;
    public static final int ASK_SUBSCRIBE = 1;
    public static final int ASK_UNSUBSCRIBE = 2;

    private JabberID id = null;
    private String name = null;
    private int subscription = SUBSCR_UNSPECIFIED;
    private int ask = ASK_NONE;
    /**
     * addGroup keeps this free of duplicates, but the parsing constructor appends every group
     * child as-is, so a parsed item can hold repeats.
     */
    private Vector groups = new Vector();

    /**
     * don't call this, use RosterPacket instead.
     *
     * @param item_elem		the element presumed to be an <br/>item</br/>
     * 				which is also the parent of the group elements
     *
     * @exception InternalError if item_elem is not an <em>item</em>
     * @exception MalformedJabberIDException if the <em>jid=...</em>
     * 					attribute is not a valid JabberID
     */
    RosterItem(Node item_elem) throws MalformedJabberIDException {
        // A node not named exactly "item" raises InternalError, which callers are not forced to
        // catch.
        String nm = item_elem.getName();
	if (nm==null||!nm.equals("item")) {
	    throw new InternalError("should be an <item> tag here");
	}

	String s;

	// A malformed jid propagates as MalformedJabberIDException, so no item is built.
	id = JabberID.parse(item_elem.getAttribute("jid"));

	name = item_elem.getAttribute("name");

	// An unknown value leaves subscription at SUBSCR_UNSPECIFIED.
	s = item_elem.getAttribute("subscription");
        if (s!=null) {
            if (s.equals("none")) {
                subscription = SUBSCR_NONE;
            } else if (s.equals("from")) {
                subscription = SUBSCR_FROM;
            } else if (s.equals("to")) {
                subscription = SUBSCR_TO;
            } else if (s.equals("both")) {
                subscription = SUBSCR_BOTH;
            } else if (s.equals("remove")) {
                subscription = SUBSCR_REMOVE;
            }
        }

	// An unknown value leaves ask at ASK_NONE.
	s = item_elem.getAttribute("ask");
        if (s!=null) {
            if (s.equals("subscribe")) {
                ask = ASK_SUBSCRIBE;
            } else if (s.equals("unsubscribe")) {
                ask = ASK_UNSUBSCRIBE;
            }
        }

        // Only direct children named group count, each contributing its text in document order;
        // other children are ignored.
        Enumeration elst = item_elem.getChildNodes();
        while (elst.hasMoreElements()) {
            Node e = (Node)elst.nextElement();
            String enm = e.getName();
	    if (enm!=null&&enm.equals("group")) {
		groups.addElement(e.getText());
	    }
        }

    }

    /**
     * use this to create a nearly empty RosterItem. both
     * arguments are required.
     */
    public RosterItem(JabberID i, String n) {
        // Subscription stays UNSPECIFIED, ask stays NONE and groups stays empty.
        id = i;
        name = n;
    }

    protected void finalize() throws Throwable {
        id = null;
        name = null;
        groups.removeAllElements();
        groups = null;
    }

    /**
     * provide debugging variant of this data item.
     */
    public String toString() {
        // Prints subscription and ask as their numeric codes, for example s=3,a=0, and groups
        // comma-separated with no spaces.
        StringBuffer s = new StringBuffer("{RosIt:id='");
        s.append(id.toString()).append("',n='").append(name).append("',s=");
        s.append(subscription).append(",a=").append(ask).append(",g=[");
        // The flag suppresses the separator before the first group, giving g=[work,home] rather
        // than g=[,work,home].
        boolean comma = false;
        Enumeration enm = groups.elements();
        while (enm.hasMoreElements()) {
            if (comma) {
                s.append(',');
            } else {
                comma = true;
            }
            s.append(enm.nextElement());
        }
        s.append("]}");
        return s.toString();
    }

    /**
     * reformats this roster item into a Node representation.  used
     * by RosterPacket when putting roster items into the query.
     */
    Node renderAsNode() {
        //<item jid='user@host.example' name='Example' subscription='both'/>
        ElementNode root = new ElementNode(null,"item");
	root.putAttribute("jid",id.getStringValue(true));
        if (name!=null) {
            root.putAttribute("name",name);
        }
        String ss = null;
        // UNSPECIFIED and any value not listed fall through with ss null, so no attribute is
        // written.
        switch (subscription) {
        case SUBSCR_NONE:		ss = "none"; break;
        case SUBSCR_FROM:		ss = "from"; break;
        case SUBSCR_TO:			ss = "to"; break;
        case SUBSCR_BOTH:		ss = "both"; break;
        case SUBSCR_REMOVE:		ss = "remove"; break;
        case SUBSCR_UNSPECIFIED:
        default:			break;
        }
        if (ss!=null) {
            root.putAttribute("subscription",ss);
        }
        String sa = null;
        switch (ask) {
        case ASK_SUBSCRIBE:		sa = "subscribe"; break;
        case ASK_UNSUBSCRIBE:		sa = "unsubscribe"; break;
        case ASK_NONE:			/*fall-thru*/
        default:			break;
        }
        if (sa!=null) {
            root.putAttribute("ask",sa);
        }

        Enumeration enm = groups.elements();
        while (enm.hasMoreElements()) {
            //<group>irish people</group>
            String gs = (String)enm.nextElement();
            // Each group string becomes one group child, added in list order.
            ElementNode g = new ElementNode(root,"group");
            root.appendChildNode(g);
            g.setText(gs);
        }

	return root;
    }

    public final JabberID getID() { return id; }
    public final void setID(JabberID newid) { id = newid; }

    public final String getName() { return name; }
    public final void setName(String newname) { name = newname; }

    public final int getSubscription() { return subscription; }

    public final boolean weSubscribeToThem() {
        return subscription==SUBSCR_TO||subscription==SUBSCR_BOTH;
    }
    /**
     * Changes only our side. Example: FROM with true becomes BOTH, and BOTH with false becomes
     * FROM. UNSPECIFIED and REMOVE are left as they are.
     */
    public final void weSubscribeToThem(boolean v) {
        if (v) {
            if (subscription==SUBSCR_NONE) {
                subscription = SUBSCR_TO;
            } else if (subscription==SUBSCR_FROM) {
                subscription = SUBSCR_BOTH;
            }
        } else {
            if (subscription==SUBSCR_TO) {
                subscription = SUBSCR_NONE;
            } else if (subscription==SUBSCR_BOTH) {
                subscription = SUBSCR_FROM;
            }
        }
    }

    public final boolean theySubscribeToUs() {
        return subscription==SUBSCR_FROM||subscription==SUBSCR_BOTH;
    }
    /**
     * Mirror of the setter above for their side. Example: TO with true becomes BOTH, and BOTH with
     * false becomes TO.
     */
    public final void theySubscribeToUs(boolean v) {
        if (v) {
            if (subscription==SUBSCR_NONE) {
                subscription = SUBSCR_FROM;
            } else if (subscription==SUBSCR_TO) {
                subscription = SUBSCR_BOTH;
            }
        } else {
            if (subscription==SUBSCR_FROM) {
                subscription = SUBSCR_NONE;
            } else if (subscription==SUBSCR_BOTH) {
                subscription = SUBSCR_TO;
            }
        }
    }

    public final void markRemove() { subscription = SUBSCR_REMOVE; }

    public final int getAsk() { return ask; }
    /**
     * Only the three ask constants are accepted; anything else throws IllegalArgumentException and
     * leaves ask unchanged.
     */
    public final void setAsk(int new_ask) {
        if (new_ask==ASK_NONE||
            new_ask==ASK_SUBSCRIBE||
            new_ask==ASK_UNSUBSCRIBE) {
            ask = new_ask;
        } else {
            throw new IllegalArgumentException("bad value for Ask");
        }
    }

    public final int getNumGroups() { return groups.size(); }
    public final String getGroup(int i) {
        // An out-of-range index returns null instead of throwing.
        return i<0||i>=groups.size() ? null :
            (String)groups.elementAt(i);
    }

    public final Enumeration getGroups() {
        return groups.elements();
    }

    public final void addGroup(String gid) {
        // Membership is tested with equals, so an equal string already present is not added again.
        if (groups.indexOf(gid)==-1)	{ groups.addElement(gid); }
    }
    /**
     * Removes only the first equal entry, which matters for parsed items holding repeats.
     */
    public final void removeGroup(String gid) { groups.removeElement(gid); }

    public boolean equals(Object rhs) {
        if (rhs==null) {
            return false;
        } else if (rhs instanceof RosterItem) {
            // Compares only the address; name, subscription, ask and groups are ignored, matching
            // hashCode.
            return id.equals(((RosterItem)rhs).id);
        } else {
            return false;
        }
    }

    public int hashCode() { return id.hashCode(); }

}
