/*
 * Picks the packet object for a query element from its name and its xmlns attribute. It uses the
 * Creator registered for that pair, or builds a StandardQueryData when none matches. Registration
 * and lookup both go through makeKey, so both sides must spell the name and namespace identically.
 */
package org.alrovex.webb.packet.decoder;

import java.util.Hashtable;

import org.alrovex.webb.packet.Creator;
import org.alrovex.webb.packet.DirectPacket;
import org.alrovex.webb.packet.QueryDataCreator;
import org.alrovex.webb.packet.StandardQueryData;
import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
 *  default query packet creator
 *
 *  implemented as a Hashtable, indexed by element name & namespace
 */
public class StandardQueryCreator implements QueryDataCreator
{
	//------------------------------------------------------------------
	// private vars

	private Hashtable	hash;

	//------------------------------------------------------------------
	// finalize

	protected void finalize() throws Throwable
	{
		hash.clear();
		hash = null;
	}

	//------------------------------------------------------------------
	// helper methods

	private static String makeKey( String queryname, String qns )
	{
		StringBuffer	buf;

		// The name is used exactly as given, with no prefix added, so "query" with namespace "a:b"
		// keys as "query$a:b". A null part is appended by StringBuffer as "null", so a missing
		// namespace yields "query$null".
		buf = new StringBuffer();
		buf.append(queryname).append("$").append(qns);

		return buf.toString();
	}

	//------------------------------------------------------------------
	// constructor

	public StandardQueryCreator()
	{ hash = new Hashtable(); }

	//------------------------------------------------------------------
	// standard creator interface

	public DirectPacket createQueryData( ElementDataEvent ev )
	{
		Creator		c;
		// The key comes from the incoming element itself, so its own xmlns attribute decides which
		// registered Creator is chosen.
		String		key = makeKey( ev.getElementName(),
					ev.getAttribute("xmlns"));

		c = (Creator) hash.get( key );
		// With no match, a StandardQueryData wraps the event, so callers always get a packet back.
		if (c != null)
			return c.createPacket( ev );
		else	return new StandardQueryData( ev );
	}

	//------------------------------------------------------------------
	// registration methods

	public Creator registerQueryPacket( String qname, String qns, Creator c )
	{ return (Creator) hash.put( makeKey(qname, qns), c ); }

	public Creator unregisterQueryPacket( String qname, String qns )
	{ return (Creator) hash.remove( makeKey(qname, qns) ); }
}
