package org.alrovex.webb.packet;

import java.util.Enumeration;
import java.util.Hashtable;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.MalformedJabberIDException;
import org.alrovex.webb.packet.som.Node;

/**
 * A single item returned in a search query.
 */
public class SearchItem
{
	//
	// Members
	//

	/** The item's JID. */
	private JabberID id = null;

	/**
	 * The child elements of this item.
	 * Has mapping of name-string to text-string.
	 */
	private Hashtable fields = new Hashtable();


	//
	// Constructor
	//

	/**
	 * Construct from passed-in element.
	 */
	SearchItem(Node element)
		throws MalformedJabberIDException
	{
		// Callers check the tag name before constructing, so reaching this throw means a caller
		// broke that rule. A null name is rejected the same way.
		String name = element.getName();
		if ((name == null) || (!name.equals("item")))
			throw new InternalError("should be an <item> tag here");

		// get the JID of this item
		id = JabberID.parse(element.getAttribute("jid"));

		// scan for all children and store their values
		Enumeration children = element.getChildNodes();
		while (children.hasMoreElements()) {
			Node n = (Node)(children.nextElement());
			name = n.getName();
			if (name == null)
				continue;

			// A later child with the same name overwrites an earlier one. Hashtable rejects null
			// values, so a child whose getText() returns null makes put throw
			// NullPointerException.
			fields.put(name, n.getText());
		}
	}

	//
	// Utility
	//

	protected void finalize()
		throws Throwable
	{
		id = null;

		fields.clear();
		fields = null;
	}

	//
	// java.lang.Object
	//

	public String toString()
	{
		StringBuffer buf = new StringBuffer("{SrchIt:id='");
		buf.append(id.toString()).append("',fs=[");

		boolean did_one = false;
		Enumeration keys = fields.keys();
		while (keys.hasMoreElements()) {
			String n = (String)(keys.nextElement());
			if (did_one)
				buf.append(',');
			else
				did_one = true;

			buf.append(n).append("='").append(fields.get(n)).append('\'');
		}

		buf.append("]}");
		return buf.toString();
	}

	public boolean equals(Object o)
	{
		if (o == null)
			return false;

		if (o instanceof SearchItem) {
			SearchItem item = (SearchItem)o;
			// Equality uses the JID alone, so two items with the same jid but different fields are
			// equal.
			return id.equals(item.id);
		}
		else
			return false;
	}

	public int hashCode()
	{
		// Kept consistent with equals: the hash comes from the JID only.
		return id.hashCode();
	}


	//
	// Accessors
	//

	/** Get the JID for the item. */
	public final JabberID getID()
	{
		return id;
	}

	/** Get the enumeration of valid field keys. */
	public final Enumeration getFieldNames()
	{
		return fields.keys();
	}

	/** Get the field for the specified name. */
	public final String getField(String name)
	{
		return (String)(fields.get(name));
	}

	/** Determine if the named field is present in the item. */
	public final boolean isField(String name)
	{
		// Hashtable never stores null values, so this matches containsKey.
		return (fields.get(name) != null);
	}

}
