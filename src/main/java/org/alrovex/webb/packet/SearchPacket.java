package org.alrovex.webb.packet;

import java.util.Enumeration;
import java.util.Vector;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.MalformedJabberIDException;
import org.alrovex.webb.packet.decoder.PacketDecoder;
import org.alrovex.webb.packet.som.Node;

/**
 * Represents a Jabber search query packet.
 */
public class SearchPacket
	extends CompositePacket
{
	//
	// Static members
	//

	static class SearchPacketFilter
		implements PacketFilter
	{
		/**
		 * Promotes only IQ packets in the jabber:iq:search namespace. Every other packet gets
		 * null, which means not promoted.
		 */
		public Packet filterPacket(Packet p)
		{
			if (p instanceof InfoQueryPacket) {
				InfoQueryPacket iqp = (InfoQueryPacket)p;
				if ("jabber:iq:search".equals(iqp.getQueryNamespace()))
					return new SearchPacket(iqp);
			}

			return null;
		}
	}

	//
	// Constructor
	//

	/**
	 * Construct from incoming packet. Used only by
	 * packet filter, to indicate promotion.
	 */
	protected SearchPacket(Packet p)
	{
		super(p);
	}

	/** Construct a new packet. */
	public SearchPacket(JabberID from, JabberID to, String id)
	{
		// No type is passed here, so InfoQueryPacket reads the null type as "get".
		InfoQueryPacket iq = new InfoQueryPacket(to, from, null, "jabber:iq:search", id);
		setInnerPacket(iq);
	}

	/** Construct a new packet of the given type. */
	public SearchPacket(JabberID from, JabberID to, String id, String type)
	{
		InfoQueryPacket iq = new InfoQueryPacket(to, from, type, "jabber:iq:search", id);
		setInnerPacket(iq);
	}

	//
	// Static Utility
	//

	/** Register this packet type with input packet decoder. */
	public static void register(PacketDecoder pd)
	{
		pd.addFilter(new SearchPacketFilter());
	}

	//
	// Utility
	//

	/** Find the item element matching the specified JID. */
	private Node findSearchItemNode(JabberID id)
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		Enumeration elements = iqp.getQueryElements();
		while (elements.hasMoreElements()) {
			Node n = (Node)(elements.nextElement());
			String tag = n.getName();
			if ((tag == null) || (!tag.equals("item")))
				continue;

			// try to turn the item attr back into a JabberID for the match
			try {
				// Compares parsed JIDs rather than raw attribute strings. An item whose jid does
				// not parse is skipped and does not end the search.
				JabberID check = JabberID.parse(n.getAttribute("jid"));
				if (id.equals(check))
					return n;
			}
			catch (MalformedJabberIDException e) {
				continue;
			}
		}

		// if it fails, just return null
		return null;
	}

	/** Test for forbidden tags. */
	private static boolean isNameVerboten(String name)
	{
		// These are the meta and result elements, never treated as form fields. The name must be
		// non-null.
		return name.equals("instructions") ||
		       name.equals("timeout") ||
		       name.equals("item");
	}

	//
	// Accessors
	//

	/** Get the TO attribute. */
	public final JabberID getTo()
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		return iqp.getTo();
	}

	/** Set the TO attribute. */
	public final void setTo(JabberID id)
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		iqp.setTo(id);
	}

	/** Get the FROM attribute. */
	public final JabberID getFrom()
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		return iqp.getFrom();
	}

	/** Set the FROM attribute. */
	public final void setFrom(JabberID id)
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		iqp.setFrom(id);
	}

	/** Get the ID attribute. */
	public final String getID()
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		return iqp.getID();
	}

	/** Set the ID attribute. */
	public final void setID(String id)
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		iqp.setID(id);
	}

	/** Get the TYPE attribute. */
	public final String getType()
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		return iqp.getType();
	}

	/** Set the TYPE attribute. */
	public final void setType(String type)
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		iqp.setType(type);
	}

	/** Determine if there are item(s) in the query. */
	public final boolean containsItems()
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		return iqp.isQueryElement("item");
	}

	/** Get the instructions for the search request dialog. */
	public final String getInstructions()
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		return iqp.getQueryElementValue("instructions");
	}

	/** Get the timeout as an integer (0 indicates it's not set). */
	public final int getTimeout()
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		String value = iqp.getQueryElementValue("timeout");
		// An absent, empty or non-numeric timeout reads as 0, the same as an explicit "0".
		if ((value == null) || (value.length() == 0))
			return 0;

		try {
			return Integer.parseInt(value);
		}
		catch (NumberFormatException nfe) {
			// invalid string representation of the number, ignore
			return 0;
		}
	}

	/** Get the number of fields required to submit a search. */
	public final int getFieldCount()
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		// Once any item is present, the packet counts as a result set and reports no fields.
		if (iqp.isQueryElement("item"))
			return 0;

		// ok, return total elements less "meta" elements
		int count = iqp.getQueryElementCount();
		if (iqp.isQueryElement("instructions"))
			--count;
		if (iqp.isQueryElement("timeout"))
			--count;
		return count;
	}

	/** Get the enumeration of needed field names. */
	public final Enumeration getFieldNames()
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		// The capacity is only an upper bound; meta and unnamed children are filtered out below.
		Vector v = new Vector(iqp.getQueryElementCount());
		if (!iqp.isQueryElement("item")) {
			Enumeration elements = iqp.getQueryElements();
			while (elements.hasMoreElements()) {
				Node n = (Node)(elements.nextElement());
				String name = n.getName();
				if ((name != null) && (! isNameVerboten(name)))
					v.addElement(name);
			}
		}

		return v.elements();
	}

	/** Determine if the sub-element is one of the field names. */
	public final boolean isField(String name)
	{
		if (containsItems())
			return false;

		if (isNameVerboten(name))
			return false;

		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		return iqp.isQueryElement(name);
	}

	/** Set the named field to the specified value. */
	public final void setFieldValue(String name, String value)
		throws ProtocolException
	{
		if (isNameVerboten(name))
			throw new ProtocolException("illegal use of \"reserved\" name");

		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		String type = iqp.getType();
		// The reserved-name check above runs first, so a reserved name fails whatever the type is.
		if ((type == null) || (!type.equals("set")))
			throw new ProtocolException("cannot set field values on non-set packet");

		// If an element of this name already exists, its text is replaced and no duplicate is
		// added.
		iqp.addQueryElement(name, value);
	}

	/** Get the number of search results. */
	public final int getNumSearchItems()
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		// Once an item is present, this counts every query child, including non-item ones mixed
		// in.
		if (iqp.isQueryElement("item"))
			return iqp.getQueryElementCount();
		else
			return 0;
	}

	/** Get the specific search result item (via index). */
	public final SearchItem getSearchItem(int index)
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		if (! iqp.isQueryElement("item"))
			return null;

		// The index covers all query children, so a non-item at this position yields null, not the
		// next item.
		Node n = iqp.getQueryElement(index);
		if (n == null)
			return null;

		String name = n.getName();
		if ((name == null) || (!name.equals("item")))
			return null;

		// ok, try to construct the item object
		try  {
			return new SearchItem(n);
		}
		catch (MalformedJabberIDException e) {
			// A malformed item JID looks the same to the caller as a bad index.
			return null;
		}
	}

	/** Get the set of search result items. */
	public final Enumeration getSearchItems()
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		Vector v = new Vector(iqp.getQueryElementCount());
		if (iqp.isQueryElement("item")) {
			Enumeration elements = iqp.getQueryElements();
			while (elements.hasMoreElements()) {
				Node n = (Node)(elements.nextElement());
				String name = n.getName();
				if ((name == null) || (!name.equals("item")))
					continue;

				// if one exception is thrown, just skip it!
				try  {
					// Malformed items are dropped, so this enumeration can be shorter than
					// getNumSearchItems().
					v.addElement(new SearchItem(n));
				}
				catch (MalformedJabberIDException e) {}
			}
		}

		return v.elements();
	}

	/** Get the TYPE attribute if this packet is an error. */
	public final String getErrorType()
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		return iqp.getErrorType();
	}

	/** Set the TYPE attribute if this packet is an error. */
	public final void setErrorType(String error_type)
		throws ProtocolException
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		iqp.setErrorType(error_type);
	}

	/** Get the character data string for the error, if present. */
	public final String getErrorMessage()
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		return iqp.getErrorMessage();
	}

	/** Set the character data body for the error. */
	public final void setErrorMessage(String error_message)
		throws ProtocolException
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		iqp.setErrorMessage(error_message);
	}

	/** Set the combination error-code/text message. */
	public final void setError(String error_code, String desc)
	{
		InfoQueryPacket iqp = (InfoQueryPacket)getInnerPacket();
		iqp.setError(error_code, desc);
	}
}
