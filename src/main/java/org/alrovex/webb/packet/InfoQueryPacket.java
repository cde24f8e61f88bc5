package org.alrovex.webb.packet;

import java.util.Enumeration;
import java.util.Vector;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.MalformedJabberIDException;
import org.alrovex.webb.packet.decoder.PacketDecoder;
import org.alrovex.webb.packet.som.Node;
import org.alrovex.webb.xml.Utility;
import org.alrovex.webb.xmlstream.CharacterDataEvent;
import org.alrovex.webb.xmlstream.DataListener;
import org.alrovex.webb.xmlstream.DataListenerAdapter;
import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
 * Info Query (IQ) packet container type.
 *
 */
public class InfoQueryPacket extends DirectPacket {
    private JabberID to, from;
    private String id, type, query_namespace;
    private DirectPacket query;
    private StandardQueryData passthrough; // set only when query is a StandardQueryData with element name "query"
    private String error_type, error_message;
    
    //-----------------------------------------------------------------------

    class InfoQueryPacketInput extends DataListenerAdapter {
        /**
         * level is the current element depth below the iq element, so 0 means the next start tag
         * is a direct child.
         */
        private int level = 0;
        /**
         * charbuf is non-null only while inside an error child, and sublistener only while inside
         * a query child.
         */
        private StringBuffer charbuf = null;
        private DataListener sublistener = null;
        
        public InfoQueryPacketInput() { }
        protected void finalize() throws Throwable {
            charbuf = null;
            sublistener = null;
        }

        public void startElement(ElementDataEvent data) throws Exception {
            boolean fwd = true;
            
            // The post-increment tests the depth before entering, so this branch runs only for
            // direct children of iq.
            if (level++ == 0) {
                // TAKE THIS OUT:
                Debug.print("[InfoQueryPacketInput.startElement] top-level element " + data.toString());
                // The error child is accepted under either name, and its text is collected as the
                // error message.
                if (data.elementNameIs("error") || data.elementNameIs("jabber:client:error")) {
                    InfoQueryPacket.this.error_type = data.getAttribute("type");
                    charbuf = new StringBuffer();
                } else {
                    // Only one non-error child is allowed per iq. A second one is rejected rather
                    // than replacing the first.
                    if (InfoQueryPacket.this.query != null)
                        throw new ProtocolException("only one piece of query data permitted per <iq>");
                    // The namespace is taken from the xmlns attribute of the child itself, before
                    // the query packet is built from it.
                    InfoQueryPacket.this.query_namespace = data.getAttribute("xmlns");
                    InfoQueryPacket.this.query = InfoQueryPacket.this.createQueryDataPacket(data);
                    sublistener = InfoQueryPacket.this.query.getInputHandler();
                    fwd = false; // the enclosing query element itself is not forwarded
                
                    // The query-element convenience methods work only through passthrough. They
                    // apply only when the child is a StandardQueryData named "query".
                    if (InfoQueryPacket.this.query instanceof StandardQueryData) {
                        StandardQueryData qdata = (StandardQueryData)InfoQueryPacket.this.query;
                        if (qdata.getElementName().equals("query"))
                            InfoQueryPacket.this.passthrough = qdata;
                    }
                }
            }
            // The enclosing query element is not forwarded; only its descendants are. Elements
            // inside an error child are never forwarded, but their text still reaches charbuf.
            if (fwd && sublistener != null) sublistener.startElement(data); // else discard
        }
        
        public void endElement(ElementDataEvent data) throws Exception {
            // The pre-decrement mirrors the post-increment in startElement, so level returns to 0
            // at the end tag of a direct child.
            if (--level == 0) {
                // TAKE THIS OUT:
                Debug.print("[InfoQueryPacketInput.endElement] finishing " + data.toString());
                if (data.elementNameIs("error") || data.elementNameIs("jabber:client:error")) {
                    // charbuf was created at the matching error start tag. It is released here so
                    // later text is not added to the message.
                    InfoQueryPacket.this.error_message = charbuf.toString();
                    charbuf = null;
                } else {
                    // kill the sublistener so that it wont get any more edata
                    sublistener = null;
                }
            }
            if (sublistener != null) sublistener.endElement(data); // else discard
        }
        
        public void characterData(CharacterDataEvent data) throws Exception {
            // Text directly inside iq, outside any child, reaches neither target and is dropped.
            if (sublistener != null)
                sublistener.characterData(data);
            else if (charbuf != null) // else Discard
                data.appendToBuffer(charbuf);
        }
    }
    
    //-----------------------------------------------------------------------
    // Constructors

    public InfoQueryPacket(ElementDataEvent data) {
        super(data);
        try {
            // A malformed to or from attribute is stored as null instead of failing the whole
            // packet. formatAsXML then omits that attribute.
            this.to = JabberID.parse(data.getAttribute("to"));
        } catch(MalformedJabberIDException ex) {
            this.to = null;
        }
        try {
            this.from = JabberID.parse(data.getAttribute("from"));
        } catch(MalformedJabberIDException ex) {
            this.from = null;
        }
        this.id = data.getAttribute("id");
        this.type = data.getAttribute("type");
        // A missing type attribute is treated as "get".
        if (this.type == null) this.type = "get";
    }
    
    public InfoQueryPacket(JabberID to_id, JabberID from_id, String iqtype,
            String nsdecl) {
        this.to = to_id;
        this.from = from_id;
        this.type = iqtype;
        this.query_namespace = nsdecl;
        // Without explicit data, an empty StandardQueryData "query" element is created. The
        // query-element methods therefore work straight away.
        this.query = this.passthrough = new StandardQueryData("query", nsdecl);
    }

    public InfoQueryPacket(JabberID to_id, JabberID from_id, String iqtype,
            String nsdecl, String iq_id) {
        this.to = to_id;
        this.from = from_id;
        this.type = iqtype;
        this.query_namespace = nsdecl;
        this.id = iq_id;
        this.query = this.passthrough = new StandardQueryData("query", nsdecl);
    }

    public InfoQueryPacket(JabberID to_id, JabberID from_id, String iqtype,
            String nsdecl, String iq_id, DirectPacket iqdata) {
        this.to = to_id;
        this.from = from_id;
        this.type = iqtype;
        this.query_namespace = nsdecl;
        this.id = iq_id;
        this.query = iqdata;
        // Any other data, including null, leaves passthrough null. The query-element methods then
        // throw ProtocolException or return empty results.
        if (iqdata instanceof StandardQueryData) {
            StandardQueryData qdata = (StandardQueryData)iqdata;
            if (qdata.getElementName().equals("query"))
                this.passthrough = qdata;
        }
    }

    protected void finalize()
            throws Throwable {
        // Drops all references before the superclass finalizer runs.
        this.to = null;
        this.from = null;
        this.id = null;
        this.type = null;
        this.query_namespace = null;
        this.query = null;
        this.passthrough = null;
        this.error_type = null;
        this.error_message = null;
        super.finalize();
    }
    
    //-----------------------------------------------------------------------

    public static void register(PacketDecoder decoder) {
        // Every iq element in the stream is decoded by this class.
        decoder.registerPacketCreator("iq", new Creator() {
            public DirectPacket createPacket(ElementDataEvent data) {
                return new InfoQueryPacket(data);
            }
        });
    }
    
    public DataListener getInputHandler() {
        return new InfoQueryPacketInput();
    }
    
    /**
     * Null to, from, id and type are written without the attribute, and a null query writes no
     * child element.
     */
    public String formatAsXML() throws Exception {
        StringBuffer buffer = new StringBuffer("<iq");
        if (this.to != null) {
            buffer.append(" to=\"");
            Utility.escapeStringXML(buffer, this.to.getStringValue(true));
            buffer.append('\"');
        }
        if (this.from != null) {
            buffer.append(" from=\"");
            Utility.escapeStringXML(buffer, this.from.getStringValue(true));
            buffer.append('\"');
        }
        if (this.id != null) {
            buffer.append(" id=\"");
            Utility.escapeStringXML(buffer, this.id);
            buffer.append('\"');
        }
        if (this.type != null) {
            buffer.append(" type=\"");
            Utility.escapeStringXML(buffer, this.type);
            buffer.append('\"');
        }
        buffer.append('>');
        if (this.query != null)
            buffer.append(this.query.formatAsXML());
        // The error child is written only when a message is set. An error type without a message
        // is not written.
        if (this.error_message != null) {
            buffer.append("<error");
            if (this.error_type != null) {
                buffer.append(" type=\"");
                Utility.escapeStringXML(buffer, this.error_type);
                buffer.append('\"');
            }
            buffer.append('>');
            Utility.escapeStringXML(buffer, this.error_message);
            buffer.append("</error>");
        }
        buffer.append("</iq>");
        return buffer.toString();
    }
    
    //-----------------------------------------------------------------------
    // INFO/QUERY-SPECIFIC METHODS:

    /**
     * Gets the "To" JID address of this info/query packet.
     * @return Returns the addressee.
     * @see #setTo
     * @see #getFrom
     * @see #setFrom
     * @see #getID
     * @see #setID
     */
    public final JabberID getTo() {
        return this.to;
    }
    /**
     * Sets the "TO" JID address of this info/query packet.
     * @param id Specifies the addressee.
     * @see #getTo
     */
    public final void setTo(JabberID id) {
        this.to = id;
    }

    //-----------------------------------------------------------------------

    /**
     * Gets the "From" JID address of this info/query packet.
     * @return Returns the originator.
     * @see #setFrom
     * @see #getTo
     * @see #setTo
     * @see #getID
     * @see #setID
     */
    public final JabberID getFrom() {
        return this.from;
    }
    /**
     * Sets the "From" JID address of this info/query packet.
     * @param id Specifies the originator.
     * @see #setFrom
     */
    public final void setFrom(JabberID id) {
        this.from = id;
    }

    //-----------------------------------------------------------------------

    /**
     * Gets the info/query identification tag, which can correspond
     *   to an op-code or transaction-id.  This is application-specific.
     * @return String containing the ID code. May be null.
     * @see #setID
     * @see #getTo
     * @see #setTo
     * @see #getFrom
     * @see #setFrom
     */
    public final String getID() {
        return this.id;
    }
    /**
     * Sets the application-specific info/query ID code for the packet.
     * @param newid Specifies the new info/query ID tag code.
     * @see #getID
     */
    public final void setID(String newid) {
        this.id = newid;
    }

    //-----------------------------------------------------------------------

    /** 
     * Gets the info/query type of this <iq> packet.
     * @return String representation of packet type.
     */
    public final String getType() {
        // A null type reads as "get", the same default the parsing constructor applies.
        return (this.type != null) ? this.type : "get";
    }
    /** 
     * Sets the info/query type code of this <iq> packet.
     * @param newtype New type-tag for packet.
     * @see #setErrorType
     * @see #setError
     */
    public final void setType(String newtype) {
        this.type = newtype;
    }

    //-----------------------------------------------------------------------

    /**
     * Gets the XML namespace of this info/query.
     * @return String containing the namespace URI.
     * @see #setQueryNamespace
     */
    public final String getQueryNamespace() {
        return this.query_namespace;
    }
    /**
     * Sets the namespace for this info/query message.
     * @param nsurl XML Namespace URI
     * @see #getQueryNamespace
     */
    public final void setQueryNamespace(String nsurl) {
        // With no passthrough, a fresh empty query replaces whatever query data was held before.
        // With one, only its namespace changes.
        if (passthrough == null) {
            passthrough = new StandardQueryData("query", nsurl);
            query = passthrough;
        } else {
            passthrough.setQueryNamespace(nsurl);
        }
        this.query_namespace = nsurl;
        return;
    }

    //-----------------------------------------------------------------------
    
    /**
     * Gets the info/query contents (other than an error).
     * @return The query data.  (Not query data if ERROR type)
     * @see #setQuery
     */
    public final DirectPacket getQuery() {
        return this.query;
    }
    /**
     * Sets the query data for this info/query message.
     * This method overrides any previous calls to setQueryNamespace().
     * @param nsurl XML Namespace URI
     * @param data The Query data.
     * @see #getQuery
     * @see #setQueryNamespace
     */
    public final void setQuery(String nsurl, DirectPacket data) {
        // passthrough is cleared first so it does not survive when the new data is not a "query"
        // StandardQueryData.
        passthrough = null;

        if (data instanceof StandardQueryData) {
            StandardQueryData qdata = (StandardQueryData)data;
            if (qdata.getElementName().equals("query"))
                passthrough = qdata;
        }
        this.query = data;
        // The stored namespace comes from nsurl, not from the data packet.
        this.query_namespace = nsurl;
        return;
    }

    //-----------------------------------------------------------------------
    // QUERY-DATA METHODS:

    /**
     * Returns the number of query elements in the packet.  (This method applies only
     * to non-error packet types which have <b>&lt;query&gt;</b> elements.)
     * @return Number of contained query element elements.
     * @see #addQueryElement(String)
     * @see #addQueryElement(String, String)
     * @see #addQueryElement(Node)
     * @see #getQueryElement
     * @see #getQueryElementValue
     * @see #getQueryElements
     * @see #insertQueryElement
     * @see #isQueryElement
     * @see #removeQueryElement(String)
     * @see #removeQueryElement(Node)
     */
    public final int getQueryElementCount() {
        // Without a "query" StandardQueryData, the read-only accessors return neutral values (0,
        // false, null, an empty enumeration) instead of throwing.
        return (passthrough != null) ? passthrough.getQueryElementCount() : 0;
    }
    
    //-----------------------------------------------------------------------

    /**
     * Tests whether the specified query element type is listed in the packet.  
     * (This method applies only to non-error packet types which have <b>&lt;query&gt;</b> elements.)
     * @param name String containing the element tag-name desired.
     * @return true if element is found, false otherwise.
     * @see #addQueryElement(String)
     * @see #addQueryElement(String, String)
     * @see #getQueryElement
     * @see #getQueryElementCount
     * @see #getQueryElementValue
     * @see #getQueryElements
     * @see #insertQueryElement
     * @see #isQueryElement
     * @see #removeQueryElement(String)
     * @see #removeQueryElement(Node)
     */
    public final boolean isQueryElement(String name) {
        return (passthrough != null) ? passthrough.isQueryElement(name) : false;
    }
    
    //-----------------------------------------------------------------------

    /**
     * Finds the specified element type in the packet and gets its value or
     *   returns <b>null</b> if not found.  (This method applies only
     * to non-error packet types which have <b>&lt;query&gt;</b> elements.)
     * @param name String containing the element tag-name desired.
     * @return String containing value of element in packet.
     * @see #addQueryElement(String)
     * @see #addQueryElement(String, String)
     * @see #getQueryElement
     * @see #getQueryElementCount
     * @see #getQueryElements
     * @see #insertQueryElement
     * @see #isQueryElement
     * @see #removeQueryElement(String)
     * @see #removeQueryElement(Node)
     */
    public final String getQueryElementValue(String name) {
        return (passthrough != null) ? passthrough.getQueryElementValue(name) : null;
    }
    
    //-----------------------------------------------------------------------

    /**
     * Adds an empty element to the packet.  (This method applies only
     * to non-error packet types which have <b>&lt;query&gt;</b> elements.)
     * @param name String containing the element tag-name desired.
     * @throws ProtocolException if this method is invalid for this packet type.
     * @see #addQueryElement(String, String)
     * @see #addQueryElement(Node)
     * @see #getQueryElement
     * @see #getQueryElementCount
     * @see #getQueryElementValue
     * @see #getQueryElements
     * @see #insertQueryElement
     * @see #isQueryElement
     * @see #removeQueryElement(String)
     * @see #removeQueryElement(Node)
     */
    public final void addQueryElement(String name) throws ProtocolException {
        // Mutators throw ProtocolException instead when there is no "query" StandardQueryData to
        // change.
        if (passthrough == null) throw new ProtocolException("not valid except with <query> elements");
        passthrough.addQueryElement(name);
    }

    //-----------------------------------------------------------------------

    /**
     * Adds the specified element to the packet in the last position, 
     *   and sets its value.  However, if the element already exists in
     *   this packet, then this call will change the text value of the
     *   first occurrence of the element it finds.  (This method applies only
     * to non-error packet types which have <b>&lt;query&gt;</b> elements.)
     * @param name String containing the element tag-name desired.
     * @param value String containing the desired new value for element.
     * @throws ProtocolException if this method is invalid for this packet type.
     * @see #addQueryElement(String)
     * @see #addQueryElement(Node)
     * @see #getQueryElement
     * @see #getQueryElementCount
     * @see #getQueryElementValue
     * @see #getQueryElements
     * @see #insertQueryElement
     * @see #isQueryElement
     * @see #removeQueryElement(String)
     * @see #removeQueryElement(Node)
     */
    public final void addQueryElement(String name, String value) throws ProtocolException {
        if (passthrough == null) throw new ProtocolException("not valid except with <query> elements");
        passthrough.addQueryElement(name, value);
    }

    //-----------------------------------------------------------------------

    /**
     * Removes the first instance of the specified element from the packet.
     *   (This method applies only
     * to non-error packet types which have <b>&lt;query&gt;</b> elements.)
     * @param name String containing the element tag-name desired.
     * @throws ProtocolException if this method is invalid for this packet type.
     * @see #addQueryElement(String)
     * @see #addQueryElement(String, String)
     * @see #addQueryElement(Node)
     * @see #getQueryElement
     * @see #getQueryElementCount
     * @see #getQueryElementValue
     * @see #getQueryElements
     * @see #insertQueryElement
     * @see #isQueryElement
     * @see #removeQueryElement(Node)
     */
    public final void removeQueryElement(String name) throws ProtocolException {
        if (passthrough == null) throw new ProtocolException("not valid except with <query> elements");
        passthrough.removeQueryElement(name);
    }

    //-----------------------------------------------------------------------

    /**
     * Returns un-ordered iterable list of nodes representing the packet's
     * query data, not including the outer (enclosing) top <b>&lt;query&gt;</b> element.
     * (This method applies only
     * to non-error packet types which have <b>&lt;query&gt;</b> elements.)
     * @return Enumeration of Nodes.
     * @see #addQueryElement(Node)
     * @see #addQueryElement(String)
     * @see #addQueryElement(String, String)
     * @see #getQueryElement
     * @see #getQueryElementCount
     * @see #getQueryElementValue
     * @see #insertQueryElement
     * @see #isQueryElement
     * @see #removeQueryElement(Node)
     * @see #removeQueryElement(String)
     */
    public final Enumeration getQueryElements() {
        if (passthrough != null)
            return passthrough.getQueryElements();
        else
            return (new Vector()).elements();
    }

    //-----------------------------------------------------------------------

    /**
     * Adds a new query node in the last position in the packet.
     * (This method applies only
     * to non-error packet types which have <b>&lt;query&gt;</b> elements.)
     * @param newnode The new node to add to the end of the packet.
     * @throws ProtocolException if this method is invalid for this packet type.
     * @see #addQueryElement(String)
     * @see #addQueryElement(String, String)
     * @see #getQueryElement
     * @see #getQueryElementCount
     * @see #getQueryElementValue
     * @see #getQueryElements
     * @see #insertQueryElement
     * @see #isQueryElement
     * @see #removeQueryElement(Node)
     * @see #removeQueryElement(String)
     */
    public final void addQueryElement(Node newnode) throws ProtocolException {
        if (passthrough == null) throw new ProtocolException("not valid except with <query> elements");
        passthrough.addQueryElement(newnode);
    }

    //-----------------------------------------------------------------------

    /**
     * Inserts the specified new query node before the specified location.
     *   If the reference node is null or not in the packet, the new node is appended
     *   in the last position.
     * (This method applies only
     * to non-error packet types which have <b>&lt;query&gt;</b> elements.)
     * @param refnode Reference node; new node will be inserted before this location.
     *   May be null; will cause the node to be appended.
     * @param newnode New node to be inserted.  Should not be null!
     * @throws ProtocolException if this method is invalid for this packet type.
     * @see #addQueryElement(String)
     * @see #addQueryElement(String, String)
     * @see #getQueryElement
     * @see #getQueryElementCount
     * @see #getQueryElementValue
     * @see #getQueryElements
     * @see #isQueryElement
     * @see #removeQueryElement(Node)
     * @see #removeQueryElement(String)
     */
    public final void insertQueryElement(Node refnode, Node newnode) throws ProtocolException {
        if (passthrough == null) throw new ProtocolException("not valid except with <query> elements");
        passthrough.insertQueryElement(newnode, refnode);
    }

    //-----------------------------------------------------------------------

    /**
     * Removes the first instance of the specified query node from the packet.
     *   Under most circumstances, this method will be slower than using 
     *   a String parameter.  (This method applies only
     * to non-error packet types which have <b>&lt;query&gt;</b> elements.)
     * @param node The node to remove.
     * @throws ProtocolException if this method is invalid for this packet type.
     * @see #addQueryElement(String)
     * @see #getQueryElement
     * @see #getQueryElementCount
     * @see #getQueryElementValue
     * @see #getQueryElements
     * @see #insertQueryElement
     * @see #isQueryElement
     * @see #removeQueryElement(String)
     */
    public final void removeQueryElement(Node node) throws ProtocolException {
        if (passthrough == null) throw new ProtocolException("not valid except with <query> elements");
        passthrough.removeQueryElement(node);
    }

    //-----------------------------------------------------------------------

    /**
     * This method means to locate and replace the corresponding node in the
     *   packet for the reference parameter.  The first occurrence of the reference
     *   node will the one substituted for the new node.  Everything will stay in the
     *   same logical spot in the packet.  Ordering of query nodes is unaffected.
     *   Under most circumstances, this method will be slower than using 
     *   a String parameter.  (This method applies only
     * to non-error packet types which have <b>&lt;query&gt;</b> elements.)
     * @param refnode The node to match in order to locate the appropriate substitution location.
     *   May be null.
     * @param newnode The new replacement node.  Should not be null.
     * @return True if the substitution succeeded.  False does not necessarily mean the packet 
     *   has not been changed!
     * @throws ProtocolException if this method is invalid for this packet type.
     * @see #addQueryElement(String)
     * @see #getQueryElement
     * @see #getQueryElementCount
     * @see #getQueryElementValue
     * @see #getQueryElements
     * @see #insertQueryElement
     * @see #isQueryElement
     * @see #removeQueryElement(String)
     */
    public final boolean replaceQueryElement(Node refnode, Node newnode) throws ProtocolException {
        if (passthrough == null) throw new ProtocolException("not valid except with <query> elements");
        return passthrough.replaceQueryElement(refnode, newnode);
    }

    //-----------------------------------------------------------------------

    /**
     * Returns the specified query element node from the packet.
     *   (This method applies only
     * to non-error packet types which have <b>&lt;query&gt;</b> elements.)
     * @param index Location of desired element. (Zero-based.)
     * @return Node at specified location; null if beyond range nodes.
     * @see #addQueryElement(String)
     * @see #addQueryElement(String, String)
     * @see #getQueryElement
     * @see #getQueryElementCount
     * @see #getQueryElementValue
     * @see #getQueryElements
     * @see #insertQueryElement
     * @see #isQueryElement
     * @see #removeQueryElement(Node)
     * @see #removeQueryElement(String)
     */
    public final Node getQueryElement(int index) {
        return (passthrough != null) ? passthrough.getQueryElement(index) : null;
    }
    
    //-----------------------------------------------------------------------
    // ERROR-INFO METHODS:

    /**
     * Gets the error type-tag for this packet.  (This method applies only
     * to error-type information/query request packets.)
     * @return The error type.  This is application specific.
     * @see #setErrorType
     * @see #setError
     */
    public final String getErrorType() {
        // A stored error type is hidden unless the packet type is exactly "error".
        if ("error".equals(this.type))
            return this.error_type;
        else
            return null;
    }
    /**
     * Sets the error type-tag for this packet.  (This method applies only
     * to error-type information/query request packets.)
     * @param errtype Specifies the error type.  This is application-specific.
     * @see #getErrorType
     */
    public final void setErrorType(String errtype) throws ProtocolException {
        // error_type can be changed here only after the type is already "error". setError sets
        // both together.
        if (!"error".equals(this.type))
            throw new ProtocolException("not an error packet type");
        this.error_type = errtype;
    }
    
    //-----------------------------------------------------------------------

    /**
     * Gets the error message for this packet.  (This method applies only
     * to error-type information/query request packets.)
     * @return The error message.  Null if the message is empty or the packet
     *   was not an error-type.
     * @see #getErrorType
     * @see #setErrorType
     * @see #setErrorMessage
     * @see #setError
     */
    public final String getErrorMessage() {
        if ("error".equals(this.type))
            return this.error_message;
        else
            return null;
    }
    /**
     * Sets the error message for this packet.  (This method applies only
     * to error-type information/query request packets.)
     * @param errmsg The new error message.
     * @throws ProtocolException if invalid to use this method in this context.
     * @see #getErrorMessage
     * @see #setError
     */
    public final void setErrorMessage(String errmsg) throws ProtocolException {
        // error_message likewise needs the type to be "error" first. Otherwise the call throws and
        // nothing is stored.
        if (!"error".equals(this.type))
            throw new ProtocolException("not an error packet type");
        this.error_message = errmsg;
    }

    //-----------------------------------------------------------------------

    /**
     * Sets the type to "error" and sets the error information for the query packet.
     * @param errtype The error type.  This is application-specific.
     * @param errmsg The new error message.
     * @see #getErrorMessage
     */
    public final void setError(String errtype, String errmsg) {
        // Setting the type first makes the error getters return these values and allows later
        // setErrorType and setErrorMessage calls.
        this.type = "error";
        this.error_type = errtype;
        this.error_message = errmsg;
    }
}
