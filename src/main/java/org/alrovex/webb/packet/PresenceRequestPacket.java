/*
 * Models a presence element that carries a subscription request: recipient, sender, type and an
 * optional status text. A packet is built either from a parsed element event, where the
 * constructor reads the attributes, or directly from values. The inner listener returned by
 * getInputHandler streams in child content. It accepts only a status child at the top level,
 * throws ProtocolException for any other child, and stores the collected text in the outer status
 * field. formatAsXML writes the fields back out, with status as the only child it can emit.
 */
package org.alrovex.webb.packet;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.MalformedJabberIDException;
import org.alrovex.webb.xml.Utility;
import org.alrovex.webb.xmlstream.CharacterDataEvent;
import org.alrovex.webb.xmlstream.DataListener;
import org.alrovex.webb.xmlstream.DataListenerAdapter;
import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
 * represents a subset of the presence tag which is
 * used to send requests for subscription changes.
 * <p>
 * NOTE: this is not thread-safe in modifying the internals of
 * the packet, ie clients should prepare the packet before
 * sending it.
 */
public class PresenceRequestPacket extends DirectPacket {

    /**
     * Null when the incoming 'to' attribute failed to parse as a JabberID; formatAsXML then omits
     * the attribute.
     */
    private JabberID to;
    private JabberID from;
    private String type;
    private String status;

    /**
     * A non-static inner class, so the status it finishes is written straight into the enclosing
     * packet's field.
     */
    class PresenceRequestPacketInput extends DataListenerAdapter {

        /**
         * Depth counter for elements inside the presence content; 0 means between direct children.
         * A status start moves it 0 to 1, a nested tag inside status moves it 1 to 2 and is not
         * checked, and only the closing status tag brings it back to 0.
         */
        private int level = 0;
        /**
         * Non-null only while inside a top-level status element, which is what lets characterData
         * tell status text from other text.
         */
        private StringBuffer charbuf = null;

        public PresenceRequestPacketInput() {
            super();
        }

        protected void finalize() throws Throwable {
            charbuf = null;
        }

        /**
         * Clearing the buffer after reading it means character data arriving after the status
         * element is dropped, not appended.
         */
        private String finishString() {
            String s = charbuf.toString();
            charbuf = null;
            return s;
        }

        public void startElement(ElementDataEvent ede) throws Exception {
            // The post-increment tests the depth before entering, so only direct children of
            // presence are checked. Anything nested deeper passes without a name check.
            if (level++ == 0) {
                if (ede.elementNameIs("status")||
                    ede.elementNameIs("jabber:client:status")) {
                    // GOOD--get a buffer to fill characters into
                    charbuf = new StringBuffer();
                } else if (ede.elementNameIs("priority")||
                           ede.elementNameIs("jabber:client:priority")) {
                    // Priority, meta, icon, show, loc and x are named and rejected, so the message
                    // can say the tag is not allowed here rather than unknown.
                    throw new ProtocolException("tag <"+ede.getElementName()+
                                                "> not allowed in presence request");
                } else if (ede.elementNameIs("meta")||
                           ede.elementNameIs("jabber:client:meta")) {
                    throw new ProtocolException("tag <"+ede.getElementName()+
                                                "> not allowed in presence request");
                } else if (ede.elementNameIs("icon")||
                           ede.elementNameIs("jabber:client:icon")) {
                    throw new ProtocolException("tag <"+ede.getElementName()+
                                                "> not allowed in presence request");
                } else if (ede.elementNameIs("show")||
                           ede.elementNameIs("jabber:client:show")) {
                    throw new ProtocolException("tag <"+ede.getElementName()+
                                                "> not allowed in presence request");
                } else if (ede.elementNameIs("loc")||
                           ede.elementNameIs("jabber:client:loc")) {
                    throw new ProtocolException("tag <"+ede.getElementName()+
                                                "> not allowed in presence request");
                } else if (ede.elementNameIs("x")||
                           ede.elementNameIs("jabber:client:x")) {
                    throw new ProtocolException("tag <"+ede.getElementName()+
                                                "> not allowed in presence request");
                } else {
                    // Any other direct child name is rejected with a different message.
                    throw new ProtocolException("unrecognized subtag of <presence>: "+
                                                ede.getElementName());
                }
            }
        }

        public void endElement(ElementDataEvent ede) throws Exception {
            // The pre-decrement makes this true only when a direct child closes. Since
            // startElement throws for every non-status direct child, a normal stream reaches only
            // the status branch.
            if (--level == 0) {
                if (ede.elementNameIs("status")||
                    ede.elementNameIs("jabber:client:status")) {
                    // Each status start makes a fresh buffer, so with repeated status children the
                    // last one wins.
                    status = finishString();
                } else if (ede.elementNameIs("priority")||
                           ede.elementNameIs("jabber:client:priority")) {
                    // BAD--shouldn't get here
                    throw new ProtocolException("tag <"+ede.getElementName()+
                                                "> not allowed in presence request");
                } else if (ede.elementNameIs("meta")||
                           ede.elementNameIs("jabber:client:meta")) {
                    // BAD--shouldn't get here
                    throw new ProtocolException("tag <"+ede.getElementName()+
                                                "> not allowed in presence request");
                } else if (ede.elementNameIs("icon")||
                           ede.elementNameIs("jabber:client:icon")) {
                    // BAD--shouldn't get here
                    throw new ProtocolException("tag <"+ede.getElementName()+
                                                "> not allowed in presence request");
                } else if (ede.elementNameIs("show")||
                           ede.elementNameIs("jabber:client:show")) {
                    // BAD--shouldn't get here
                    throw new ProtocolException("tag <"+ede.getElementName()+
                                                "> not allowed in presence request");
                } else if (ede.elementNameIs("loc")||
                           ede.elementNameIs("jabber:client:loc")) {
                    // BAD--shouldn't get here
                    throw new ProtocolException("tag <"+ede.getElementName()+
                                                "> not allowed in presence request");
                } else if (ede.elementNameIs("x")||
                           ede.elementNameIs("jabber:client:x")) {
                    // BAD--shouldn't get here
                    throw new ProtocolException("tag <"+ede.getElementName()+
                                                "> not allowed in presence request");
                } else {
                    throw new ProtocolException("unrecognized subtag of <presence>: "+
                                                ede.getElementName());
                }
            }
        }

        /**
         * Text outside a top-level status element, including whitespace between children, is
         * silently ignored.
         */
        public void characterData(CharacterDataEvent cde) throws Exception {
            if (charbuf != null)	{ cde.appendToBuffer(charbuf); }
            // otherwise just ignore...
        }

    }

    /**
     * Unparseable addresses become null instead of failing the whole packet. Status starts null
     * and is filled only when child data is streamed through the input handler.
     */
    public PresenceRequestPacket(ElementDataEvent ede) {
        super(ede);
        try {
            to = JabberID.parse(ede.getAttribute("to"));
        } catch (MalformedJabberIDException me) {
            to = null;
        }
        try {
            from = JabberID.parse(ede.getAttribute("from"));
        } catch (MalformedJabberIDException me) {
            from = null;
        }
        // Stored verbatim with no check against the known request types.
        type = ede.getAttribute("type");
        status = null;
    }

    /**
     * create a new presence packet with no status field.
     *
     * @param to        the destination of the packet
     * @param from      the origination address
     * @param type      the presence request type
     */
    public PresenceRequestPacket(JabberID to, JabberID from, String type) {
        this.to = to;
        this.from = from;
        this.type = type;
        this.status = null;
    }

    protected void finalize() throws Throwable {
        to = null;
        from = null;
        type = null;
        super.finalize();
    }

    /**
     * used by decoder to stream in independent functional content
     */
    public DataListener getInputHandler() {
        // A new listener per call, so each starts at depth 0 with no buffer, but all of them write
        // to this packet's status.
        return new PresenceRequestPacketInput();
    }

    /**
     * Attribute values are escaped through Utility.escapeStringXML. With to set, type "subscribe"
     * and status "hi", the output is <presence to="…"
     * type="subscribe"><status>hi</status></presence>. With status null it is the self-closed
     * <presence to="…" type="subscribe"/>.
     */
    public String formatAsXML() throws Exception {
        StringBuffer s = new StringBuffer("<presence");
        if (to != null) {
            s.append(" to=\"");
            Utility.escapeStringXML(s, to.getStringValue(true));
            s.append('"');
        }
        if (from != null) {
            s.append(" from=\"");
            Utility.escapeStringXML(s, from.getStringValue(true));
            s.append('"');
        }
        if (type != null) {
            s.append(" type=\"");
            Utility.escapeStringXML(s, type);
            s.append('"');
        }
        // Only null selects the self-closing form; an empty string still yields an empty status
        // element.
        if (status != null) {
            s.append("><status>");
            Utility.escapeStringXML(s, status);
            s.append("</status></presence>");
        } else {
            s.append("/>");
        }
        return s.toString();
    }

    public final JabberID getTo() { return to; }
    public final void setTo(JabberID newto) { to = newto; }

    public final JabberID getFrom() { return from; }
    public final void setFrom(JabberID newfrom) { from = newfrom; }

    public final String getType() { return type; }
    public final void setType(String t) { type = t; }

    /**
     * Type must be non-null, since equals is called on it. True for the asking types "subscribe"
     * and "unsubscribe", false for "subscribed" and "unsubscribed".
     */
    public final boolean isRequest() {
        return type.equals("subscribe")||
               type.equals("unsubscribe");
    }

    /**
     * Type must be non-null. True for "subscribe" and "subscribed", so "subscribe" counts as both
     * a request and a subscribe, while "unsubscribed" is neither.
     */
    public final boolean isSubscribe() {
        return type.equals("subscribe")||
               type.equals("subscribed");
    }

    public final String getStatus() { return status; }
    public final void setStatus(String newstatus) { status = newstatus; }

}
