package org.alrovex.webb.packet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.alrovex.webb.packet.som.ElementNode;
import org.alrovex.webb.packet.som.Node;
import org.alrovex.webb.packet.som.TextNode;
import org.alrovex.webb.packet.som.TreeCreator;
import org.alrovex.webb.xml.Utility;
import org.alrovex.webb.xmlstream.CharacterDataEvent;
import org.alrovex.webb.xmlstream.DataListener;
import org.alrovex.webb.xmlstream.DataListenerAdapter;
import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
 * Adapts a series of events from the Jabber XML stream into something
 * meaningful that external users can easily digest.
 */
public class StandardQueryData
	extends DirectPacket
{
	//
	// Members
	//

	/** The sub-element name for this query/xes/etc. element. */
	private String element_name = null;

	/** The XML namespace for the query/xes/etc. element. */
	private String query_namespace = null;

	/**
	 * Set of passed-in attributes for the element
	 * (maps string attribute name to string value).
	 */
	private Hashtable element_attrs = null;

	/** Set of text and element children of the packet. */
	private Vector query_data = new Vector();

	/** Input handler subclass. */
	class StandardQueryDataInput
		extends DataListenerAdapter
	{
		/** The current "level" into a child. */
		private int level = 0;

		/**
		 * Child listener. Used only when we're tracking sub-components
		 * of our node.
		 */
		private DataListener sublistener = null;

		//
		// Constructor
		//

		/** Construct. */
		public StandardQueryDataInput()
		{
		}

		//
		// Utility
		//

		protected void finalize()
			throws Throwable
		{
			sublistener = null;
		}

		//
		// DataListener
		//

		public void startElement(ElementDataEvent event)
			throws Exception
		{
			// level counts open elements below the query element. A start at level 0 is a direct
			// child.
			boolean path = true;

			// at child level 0, this is a new
			// direct child of us!
			if (level++ == 0) {
				// The TreeCreator takes the child's start event at construction, so that event is
				// not forwarded again (path = false).
				TreeCreator tc = new TreeCreator(event);

				// add it to our internal data
				query_data.addElement(tc.getRootNode());

				// listen until we're done at this level
				sublistener = tc;
				path = false;
			}

			// keep track of the recursion!
			if (path && (sublistener != null))
				sublistener.startElement(event);
		}

		public void endElement(ElementDataEvent event)
			throws Exception
		{
			// Decrement first: reaching 0 means the direct child itself just closed. Its end event
			// is therefore not forwarded, only the end events of nested elements.
			--level;

			// turn off the sublistener at the end of the child
			if (level == 0)
				sublistener = null;

			// keep track of the recursion!
			if (sublistener != null)
				sublistener.endElement(event);
		}

		/**
		 * Text directly inside the query element, between children, is dropped because no
		 * sublistener is active at level 0.
		 */
		public void characterData(CharacterDataEvent event)
			throws Exception
		{
			// down the path
			if (sublistener != null)
				sublistener.characterData(event);
		}
	}

	//
	// Constructor
	//

	/** Construct from the start event of the element. */
	public StandardQueryData(ElementDataEvent event)
	{
		Debug.print(
			"StandardQueryData - top-level element " +
			event.toString()
		);

		element_name = event.getElementName();

		Enumeration attrs = event.getAttributeNames();
		while (attrs.hasMoreElements()) {
			String attr = (String)(attrs.nextElement());
			String value = event.getAttribute(attr);

			// the namespace is handled here
			if (attr.equals("xmlns")) {
				Debug.print(
					"StandardQueryData - found namespace: " +
					value
				);

				query_namespace = value;
			}
			else {
				Debug.print(
					"StandardQueryData - found attribute: " +
					attr + "=\"" + value + "\""
				);

				// The map is created lazily and stays null when xmlns is the only attribute.
				if (element_attrs == null)
					element_attrs = new Hashtable();
	
				element_attrs.put(attr, value);
			}
		}
	}

	/** Construct empty query element. */
	public StandardQueryData(String elname, String ns)
	{
		Debug.print(
			"StandardQueryData - " +
			"created element <" + elname +
			" xmlns=\"" + ns +
			"\"/>"
		);

		element_name = elname;
		query_namespace = ns;
	}


	//
	// DirectPacket
	//

	protected void finalize()
		throws Throwable
	{
		element_name = null;
		query_namespace = null;

		if (element_attrs != null)
			element_attrs.clear();
		element_attrs = null;

		query_data.removeAllElements();
		query_data = null;

		// delegate!
		super.finalize();
	}


	//
	// Utility
	//

	/** Search for the child of the specified name. */
	private Node findNode(String name)
	{
		Enumeration nodes = query_data.elements();
		while (nodes.hasMoreElements()) {
			Node n = (Node)(nodes.nextElement());
			// Unnamed nodes such as text are skipped. The first child with a matching name wins.
			if (n.getName() == null)
				continue;

			if (name.equals(n.getName()))
				return n;
		}

		return null;
	}

	//
	// DirectPacket
	//

	public DataListener getInputHandler()
	{
		return new StandardQueryDataInput();
	}

	public String formatAsXML()
		throws Exception
	{
		// open the element tag
		// (the namespace is handled here)
		StringBuffer sb = new StringBuffer("<");
		sb.append(element_name).append(" xmlns='");
		Utility.escapeStringXML(sb, query_namespace);
		sb.append('\'');

		// add all the other attributes
		if (element_attrs != null) {
			// Attributes come out in Hashtable iteration order, not in the order they were added.
			Enumeration attrs = element_attrs.keys();
			while (attrs.hasMoreElements()) {
				String attr = (String)(attrs.nextElement());
				sb.append(' ').append(attr).append("='");
				Utility.escapeStringXML(
					sb,
					element_attrs.get(attr).toString()
				);
				sb.append('\'');
			}
		}

		// if there are children, write 'em out
		if (query_data.size() > 0) {
			sb.append('>');

			// write out all our children
			Enumeration children = query_data.elements();
			while (children.hasMoreElements()) {
				Node n = (Node)(children.nextElement());
				n.renderHere(sb);
			}

			// close the element
			sb.append("</").append(element_name).append('>');
		}
		else {
			// close the empty element
			sb.append("/>");
		}

		return sb.toString();
	}

	//
	// Accessors
	//

	/** Get the element name. */
	public final String getElementName()
	{
		return element_name;
	}

	/** Set the element name. */
	public final void setElementName(String name)
	{
		element_name = name;
	}

	/** Get the named attribute. */
	public final String getAttributeValue(String name)
	{
		if (name == null)
			throw new IllegalArgumentException("null attribute names not supported");

		if (element_attrs != null)
			return (String)(element_attrs.get(name));
		else
			return null;
	}

	/** Set the named attribute (a null value removes it). */
	public final void setAttributeValue(String name, String value)
	{
		if (name == null)
			throw new IllegalArgumentException("null attribute names not supported");

		// The map is allocated only when a value is stored. A null value means removal.
		if ((element_attrs == null) && (value != null))
			element_attrs = new Hashtable();

		if (value == null) {
			if (element_attrs != null)
				element_attrs.remove(name);
		}
		else
			element_attrs.put(name, value);
	}

	/** Remove the named attribute. */
	public final void removeAttributeValue(String name)
	{
		if (name == null)
			throw new IllegalArgumentException("null attribute names not supported");

		if (element_attrs != null)
			element_attrs.remove(name);
	}

	/** Get the enumeration of attribute names that are set. */
	public final Enumeration getAttributeNames()
	{
		if (element_attrs != null)
			return element_attrs.keys();
		else
			return new Vector().elements();
	}

	/** Get the namespace for the query/xes element itself. */
	public final String getQueryNamespace()
	{
		return query_namespace;
	}

	/** Change the namespace for the query element. */
	public final void setQueryNamespace(String ns)
	{
		query_namespace = ns;
	}

	/** Get the count of the number of query elements. */
	public final int getQueryElementCount()
	{
		return query_data.size();
	}

	/** Determine if the named element is present. */
	public final boolean isQueryElement(String name)
	{
		return (findNode(name) != null);
	}

	/**
	 * Get the character data for the named element. If the element
	 * exists, but doesn't have any character data, the empty string
	 * is returned. If the named element does not exist, null is
	 * returned.
	 */
	public final String getQueryElementValue(String name)
	{
		Node n = findNode(name);
		if (n == null)
			return null;

		String text = n.getText();
		// An absent element gives null and a present but textless one gives "", so callers can
		// tell the two apart.
		return (text == null) ? "" : text;
	}

	/** Add a detached element of the specified name (if not already present). */
	public final void addQueryElement(String name)
	{
		// If an element of this name already exists, nothing happens and no second copy is added.
		Node n = findNode(name);
		if (n == null) {
			n = new ElementNode(null, name);
			query_data.addElement(n);
		}
	}

	/**
	 * Add a detached element of the specified name and value (set value
	 * if element already present).
	 * <p>
	 * @param name The name of the new/existing element.
	 * @param value The value of the new/existing element.
	 */
	public final void addQueryElement(String name, String value)
	{
		// An existing element has its text replaced. A new element gets a single text child
		// holding the value.
		Node n = findNode(name);
		if (n == null) {
			ElementNode el = new ElementNode(null, name);
			el.appendChildNode(new TextNode(el, value));
			query_data.addElement(el);
		}
		else
			n.setText(value);
	}

	/** Remove the named element (if it exists). */
	public final void removeQueryElement(String name)
	{
		Node n = findNode(name);
		if (n != null)
			query_data.removeElement(n);
	}

	/** Get the enumeration of the query elements (children). */
	public final Enumeration getQueryElements()
	{
		return query_data.elements();
	}

	/** Add a detached element (at the end). */
	public final void addQueryElement(Node child)
	{
		// Unlike the name-based overloads, this never checks for an existing child of the same
		// name.
		query_data.addElement(child);
	}

	/** Insert before the specified sibling (if not found, appends). */
	public final void insertQueryElement(Node child, Node sibling)
	{
		// find the sibling and then insert before it
		if (sibling != null) {
			// indexOf uses equals and finds the first match, so the insert goes before that
			// occurrence.
			int index = query_data.indexOf(sibling);
			if (index >= 0) {
				query_data.insertElementAt(child, index);
				return;
			}
		}

		// here means it couldn't be found
		query_data.addElement(child);
	}

	/** Remove the specified element. */
	public final void removeQueryElement(Node child)
	{
		query_data.removeElement(child);
	}

	/**
	 * Replace the given element in place (appends if it is null).
	 * Returns false if the element to replace isn't present.
	 */
	public final boolean replaceQueryElement(Node search, Node replace)
	{
		// A null search appends. Otherwise the replacement takes the old element's position.
		if (search != null) {
			int index = query_data.indexOf(search);
			if (index < 0)
				return false;

			query_data.setElementAt(replace, index);
		}
		else
			query_data.addElement(replace);

		// ok!
		return true;
	}

	/**
	 * Get the value of the n'th element in the list.
	 * @return The element at the specified index or
	 * null if the index is invalid.
	 */
	public final Node getQueryElement(int index)
	{
		// An out-of-range index gives null instead of throwing ArrayIndexOutOfBoundsException.
		if ((index < 0) || (index >= query_data.size()))
			return null;

		return (Node)(query_data.elementAt(index));
	}
}
