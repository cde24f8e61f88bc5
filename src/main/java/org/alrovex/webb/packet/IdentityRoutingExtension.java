package org.alrovex.webb.packet;

import java.util.Enumeration;
import java.util.Vector;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.NameIDPair;
import org.alrovex.webb.packet.decoder.StandardExtensionCreator;
import org.alrovex.webb.xml.Utility;
import org.alrovex.webb.xmlstream.CharacterDataEvent;
import org.alrovex.webb.xmlstream.DataListener;
import org.alrovex.webb.xmlstream.DataListenerAdapter;
import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
 * Container for jabber:x:ident extensions.
 *
 */
public class IdentityRoutingExtension extends DirectPacket {
    /**
     * To and cc keep every pair in the order added or parsed. Replyto, from and forwardedby hold
     * one pair each, so a later tag or setter call replaces the earlier one.
     */
    private Vector to_list = new Vector();
    private Vector cc_list = new Vector();
    private NameIDPair reply_to, from, forward_by;

    //-----------------------------------------------------------------------

    class IdentityRoutingExtensionInput extends DataListenerAdapter {
        /**
         * Parses a flat list of tags inside jabber:x:ident. Each tag carries an "id" attribute and
         * optional text, and the tags may not nest.
         */
        private boolean in_tag = false;
        private JabberID jid;
        private StringBuffer name;
        public IdentityRoutingExtensionInput() { }
        public void startElement(ElementDataEvent data)
                throws Exception {
            // A second start tag before the current one closes is rejected, so each pair gets
            // exactly one jid and one name.
            if (in_tag == true)
                throw new ProtocolException("nested tags not permitted inside jabber:x:ident");
            if (!data.elementNameIs("to") && !data.elementNameIs("cc")
                    && !data.elementNameIs("replyto") && !data.elementNameIs("from")
                    && !data.elementNameIs("forwardedby"))
                throw new ProtocolException("invalid jabber:x:ident tag");
            in_tag = true;
            // Any exception from parsing the id attribute leaves startElement, and the tag is
            // abandoned.
            jid = JabberID.parse(data.getAttribute("id"));
            // The buffer is always created, so a parsed pair never has a null name. An empty tag
            // yields an empty name and is written back as an open/close pair rather than as "/>".
            name = new StringBuffer();
        }
        public void endElement(ElementDataEvent data)
                throws Exception {
            if (in_tag == false)
                throw new ProtocolException("unexpected end-tag in jabber:x:ident");
            else
                in_tag = false;

            NameIDPair pair = new NameIDPair(jid, name.toString());
            // Clearing jid and name makes characterData drop any text between tags until the next
            // start tag.
            jid = null;
            name = null;
            if (data.elementNameIs("to"))
                IdentityRoutingExtension.this.to_list.addElement(pair);
            else if (data.elementNameIs("cc"))
                IdentityRoutingExtension.this.cc_list.addElement(pair);
            else if (data.elementNameIs("replyto"))
                IdentityRoutingExtension.this.reply_to = pair;
            else if (data.elementNameIs("from"))
                IdentityRoutingExtension.this.from = pair;
            else if (data.elementNameIs("forwardedby"))
                IdentityRoutingExtension.this.forward_by = pair;
            else
                throw new ProtocolException("invalid end-tag name in jabber:x:ident");
        }
        public void characterData(CharacterDataEvent data)
                throws Exception {
            // Text is collected only while inside a tag, because name is null otherwise.
            if (name != null)
                data.appendToBuffer(name);
        }
    }
    
    //-----------------------------------------------------------------------
    // Constructors
    
    public IdentityRoutingExtension(ElementDataEvent data) {
        super(data);
    }
    
    public IdentityRoutingExtension() {
    }
        
    protected void finalize()
            throws Throwable {
        // Empties the lists and drops the references before the superclass finalizer runs.
        to_list.removeAllElements();
        to_list = null;
        cc_list.removeAllElements();
        cc_list = null;
        reply_to = null;
        from = null;
        forward_by = null;
        super.finalize();
    }
    
    //-----------------------------------------------------------------------
    
    private static void appendPairTag(StringBuffer buffer, String name,
            NameIDPair pair) {
        // Writes one routing tag with the JID as an escaped id attribute. For tag "to" and name
        // "Bob" the output is `<to id="...">Bob</to>`; a null name gives `<to id="..."/>`.
        buffer.append('<').append(name).append(" id=\"");
        Utility.escapeStringXML(buffer, pair.getID().toString());
        buffer.append('\"');
        String value = pair.getName();
        if (value == null) {
            buffer.append("/>");
            return;
        }
        buffer.append('>');
        Utility.escapeStringXML(buffer, value);
        buffer.append("</").append(name).append('>');
    }
    
    public static void register(StandardExtensionCreator creator) {
        // Only an x element with this namespace inside a message element is decoded as this
        // extension.
        creator.registerExtension("message", "jabber:x:ident", new Creator() {
            public DirectPacket createPacket(ElementDataEvent data) {
                return new IdentityRoutingExtension(data);
            }
        });
    }
        
    public DataListener getInputHandler() {
        return new IdentityRoutingExtensionInput();
    }
    
    public String formatAsXML()
            throws Exception {
        StringBuffer buffer = new StringBuffer("<x xmlns=\"jabber:x:ident\">");
        NameIDPair pair;
        Enumeration e;
        
        // The output order is fixed: all to, all cc, then replyto, from and forwardedby.
        // Interleaved input tags come back grouped in this order.
        e = to_list.elements();
        while (e.hasMoreElements()) {
            pair = (NameIDPair)e.nextElement();
            appendPairTag(buffer, "to", pair);
        }

        e = cc_list.elements();
        while (e.hasMoreElements()) {
            pair = (NameIDPair)e.nextElement();
            appendPairTag(buffer, "cc", pair);
        }

        // Single-valued entries that were never set are left out of the output entirely.
        if (reply_to != null)
            appendPairTag(buffer, "replyto", reply_to);

        if (from != null)
            appendPairTag(buffer, "from", from);

        if (forward_by != null)
            appendPairTag(buffer, "forwardedby", forward_by);

        buffer.append("</x>");
        return buffer.toString();
    }
    
    //-----------------------------------------------------------------------

    /**
     * Return the length of the "To" distribution list.
     * @return Count of recipients in the "To" distribution list.
     * @see #addTo
     * @see #getTo
     * @see #getToList
     * @see #removeTo
     * @see #clearTo
     */
    public final int getToCount() {
        return to_list.size();
    }
    /**
     * Return the "To" distribution list.
     * @return Contained elements are NameIDPairs.
     * @see #addTo
     * @see #getTo
     * @see #getToCount
     * @see #removeTo
     * @see #clearTo
     */
    public final Enumeration getToList() {
        return to_list.elements();
    }
    /**
     * Get the specified element in the "To" distribution list.
     * @param index Index of desired recipient.
     * @return Returned element will be an NameIDPair.
     * @see #addTo
     * @see #getToCount
     * @see #getToList
     * @see #removeTo
     * @see #clearTo
     */
    public final NameIDPair getTo(int index) {
        return (NameIDPair)(to_list.elementAt(index));
    }
    /**
     * Add a recipient to the "To" distribution list.
     * @param addr NameIDPair for the new destination.
     * @see #getTo
     * @see #getToCount
     * @see #getToList
     * @see #removeTo
     * @see #clearTo
     */
    public final void addTo(NameIDPair addr) {
        to_list.addElement(addr);
    }
    /**
     * Remove the first appearance of the distribution element from the list.
     * @param addr NameIDPair of the element to remove.
     * @see #addTo
     * @see #getTo
     * @see #getToCount
     * @see #getToList
     * @see #clearTo
     */
    public final void removeTo(NameIDPair addr) {
        to_list.removeElement(addr);
    }
    /**
     * Clear all elements in the "To" distribution list.
     * @see #addTo
     * @see #getTo
     * @see #getToCount
     * @see #getToList
     * @see #removeTo
     */
    public final void clearTo() {
        to_list.removeAllElements();
    }

    //-----------------------------------------------------------------------

    /**
     * Return the length of the "CC" distribution list.
     * @return Count of recipients in the "CC" distribution list.
     * @see #addCC
     * @see #getCC
     * @see #getCCList
     * @see #removeCC
     * @see #clearCC
     */
    public final int getCCCount() {
        return cc_list.size();
    }
    /**
     * Return the "CC" distribution list.
     * @return Enumeration of recipients.
     * @see #addCC
     * @see #getCC
     * @see #getCCCount
     * @see #removeCC
     * @see #clearCC
     */
    public final Enumeration getCCList() {
        return cc_list.elements();
    }
    /**
     * Get the specified element in the "CC" distribution list.
     * @param index Index of desired recipient.
     * @return The NameIDPair found at the specified location in the CC
     *   distribution list.
     * @see #addCC
     * @see #getCCCount
     * @see #getCCList
     * @see #removeCC
     * @see #clearCC
     */
    public final NameIDPair getCC(int index) {
        return (NameIDPair)(cc_list.elementAt(index));
    }
    /**
     * Add a recipient to the "CC" distribution list.
     * @param addr NameIDPair for the new destination.
     * @see #getCC
     * @see #getCCCount
     * @see #getCCList
     * @see #removeCC
     * @see #clearCC
     */
    public final void addCC(NameIDPair addr) {
        cc_list.addElement(addr);
    }
    /**
     * Remove the first appearance of the distribution element from the list.
     * @param id NameIDPair of the element to remove.
     * @see #addCC
     * @see #getCC
     * @see #getCCCount
     * @see #getCCList
     * @see #clearCC
     */
    public final void removeCC(NameIDPair id) {
        cc_list.removeElement(id);
    }
    /**
     * Clear all elements in the "CC" distribution list.
     * @see #addCC
     * @see #getCC
     * @see #getCCCount
     * @see #getCCList
     * @see #removeCC
     */
    public final void clearCC() {
        cc_list.removeAllElements();
    }

    //-----------------------------------------------------------------------

    public final NameIDPair getReplyTo() {
        return reply_to;
    }
    public final void setReplyTo(NameIDPair name) {
        reply_to = name;
    }
    
    //-----------------------------------------------------------------------

    public final NameIDPair getFrom() {
        return from;
    }
    public final void setFrom(NameIDPair name) {
        from = name;
    }
    
    //-----------------------------------------------------------------------

    public final NameIDPair getForwardedBy() {
        return forward_by;
    }
    public final void setForwardedBy(NameIDPair name) {
        forward_by = name;
    }
    
    //-----------------------------------------------------------------------
}
