package org.alrovex.webb;

import java.io.Serializable;
import java.text.StringCharacterIterator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
* Utility class for handling the parsing and manipulation of Jabber ID
* addresses of the form 'node@domain/resource'.
*/

public class JabberID implements Cloneable, Serializable {
	/**
	 * Any of these fields may be null when the object comes from a constructor. Only parse
	 * guarantees a non-empty domain.
	 */
	private String domain;
	private String node;
	private String resource;
	/**
	 * This is the table passed in, held by reference and never copied. parse leaves it null rather
	 * than empty when there are no parameters.
	 */
	private Hashtable parameters;
	/**
	 * An empty enumeration, so getParameterNames never returns null when there are no parameters.
	 */
	class DummyEnum implements Enumeration {
	  public DummyEnum() { }
	  public boolean hasMoreElements() { return false; }
	  public Object nextElement() throws NoSuchElementException { throw (new NoSuchElementException()); }
	};

/**
* Creates a JabberID instance with the specified values.
* @param	domain		server name for this JID
* @param	node		[optional] node name
* @param	resource	[optional] resource name
* @param	parameters	[optional] resource parameters
*/
	public JabberID(String domain, String node, String resource, Hashtable parameters) { this.domain = domain; this.node = node; this.resource = resource; this.parameters = parameters; }
/**
* Creates a JabberID instance with the specified values.
* @param	domain		server name for this JID
* @param	node		[optional] node name
* @param	resource	[optional] resource name
*/
	public JabberID(String domain, String node, String resource) { this.domain = domain; this.node = node; this.resource = resource; this.parameters = null; }
/**
* Creates a JabberID instance with the specified values.
* @param	domain		server name for this JID
* @param	node		[optional] node name
*/
	public JabberID(String domain, String node) { this.domain = domain; this.node = node; this.resource = null; this.parameters = null; }
/**
* Creates a JabberID instance with the specified values.
* @param	domain		server name for this JID
*/
	public JabberID(String domain) { this.domain = domain; this.node = null; this.resource = null; this.parameters = null; }
/**
* Creates a JabberID instance with the specified values.
* @param	id			JabberID instance to copy
* @param	resource	[optional] resource name
* @param	parameters	[optional] resource parameters
*/
	public JabberID(JabberID id, String resource, Hashtable parameters) {
		// id must not be null. Its parameters are not carried over; only the ones given here are
		// kept.
		this.domain = id.domain;
		this.node = id.node;
		this.resource = resource;
		this.parameters = parameters;
	}
/**
* Creates a JabberID instance with the specified values.
* @param	id			JabberID instance to copy
* @param	resource	[optional] resource name
*/
	public JabberID(JabberID id, String resource) {
		this.domain = id.domain;
		this.node = id.node;
		this.resource = resource;
		this.parameters = null;
	}
/**
* JabberID instance finalizer. Frees all internal instance variables.
*/
	protected void finalize() throws Throwable {
		this.domain = null;
		this.node = null;
		this.resource = null;
		// This is the table handed to a constructor, not a copy, so it is only dropped: clearing it
		// would also empty it for anyone else holding it.
		this.parameters = null;
	}

/**
* Helper method to decode a URI-encoded string
*
* @param	str		string to decode
* @return			decoded string
* @exception		MalformedJabberIDException		URI encoding is invalid
*/
	private static final String decodeURI(String str) throws MalformedJabberIDException {
		if (str == null)
			return null;
		StringBuffer buf = new StringBuffer(str.length());
		StringCharacterIterator iter = new StringCharacterIterator(str);
		// Each "%" must be followed by exactly two hex digits, in either case, which become one
		// char from 0 to 255. "a%20b" decodes to "a b"; a trailing "%" or "%4" throws.
		for (char c = iter.first(); c != StringCharacterIterator.DONE; c = iter.next()) {
			if (c == '%') {
				char hi = iter.next();
				if (hi == StringCharacterIterator.DONE)
					throw new MalformedJabberIDException("invalid URI encoding");
				int decHi = Character.digit(hi, 16);
				if (decHi == -1)
					throw new MalformedJabberIDException("invalid URI encoding");
				char lo = iter.next();
				if (lo == StringCharacterIterator.DONE)
					throw new MalformedJabberIDException("invalid URI encoding");
				int decLo = Character.digit(lo, 16);
				if (decLo == -1)
					throw new MalformedJabberIDException("invalid URI encoding");
				char repl = (char)((decHi*16) + decLo);
				buf.append(repl);
			}
			else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

/**
* Helper method to encode a string using URI encoding
*
* @param	str		string to encode
* @return			encoded string
*/
	private static final String bogus_chars = " <>#%\"{}|\\^[]`@/&=?";
	/**
	 * Only characters listed in bogus_chars are escaped. All are below 128, so each becomes "%"
	 * and exactly two lowercase hex digits: "{" (123) gives 7 and 11, so "%7b". Because "%" is
	 * escaped too, decodeURI gives back the original string, and "&", "=" and "?" in a name or
	 * value are escaped so parse does not split on them.
	 */
	private static final String encodeURI(String str) {
		StringBuffer buf = new StringBuffer(str.length());
		StringCharacterIterator iter = new StringCharacterIterator(str);
		for (char c = iter.first(); c != StringCharacterIterator.DONE; c = iter.next()) {
			if ((bogus_chars.indexOf(c)) >= 0) {
				buf.append('%');
				buf.append(Character.forDigit(c / 16, 16));
				buf.append(Character.forDigit(c % 16, 16));
			}
			else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

/**
* Factory method to parse a String-format JabberID into a JabberID object.
* The technique used to encode parameters follows that used in web URIs:
* <code>[jabber:]domain[/resource[?URIencodedname=URIencodedvalue&name=value&...]]</code>
*
* @param	jabberId	string in JID format
* @return			JabberID instance representing identity
* @exception		MalformedJabberIDException		JID is not valid
*/
	public static final JabberID parse(String jabberId) throws MalformedJabberIDException {
		// Null or empty input yields null, not an exception.
		if ((jabberId == null) || (jabberId.length() == 0))
			return null;
		int idx;
		String node = null;
		String resource = null;
		Hashtable parameters = null;
		String _jid = jabberId;
		// The "jabber:" prefix is optional and matched case-insensitively.
		if (_jid.regionMatches(true, 0, "jabber:", 0, 7))
			_jid = _jid.substring(7);
		// The node is everything before the first "@". An empty node, as in "@host", is rejected.
		if ((idx = _jid.indexOf('@')) >= 0) {
			node = _jid.substring(0, idx);
			if (node.length() == 0)
				throw new MalformedJabberIDException("invalid node name");
			_jid = _jid.substring(idx+1);
		}
		// The resource starts after the first "/" of what remains and may itself contain "/".
		// "host/" is rejected.
		if ((idx = _jid.indexOf('/')) >= 0) {
			resource = _jid.substring(idx+1);
			if (resource.length() == 0)
				throw new MalformedJabberIDException("invalid resource name");
			_jid = _jid.substring(0, idx);
		}
		// Only the query part is URI-decoded; node, domain and resource are kept as written.
		// "jabber:user@host/home?x=1&y" gives node "user", domain "host", resource "home" and
		// parameters x="1", y="".
		if (resource != null) {
			parameters = new Hashtable();
			if ((idx = resource.indexOf('?')) >= 0) {
				String params = resource.substring(idx+1);
				resource = resource.substring(0, idx);
				while ((params != null) && (params.length() > 0)) {
					String item;
					if ((idx = params.indexOf('&')) >= 0) {
						item = params.substring(0, idx);
						params = params.substring(idx+1);
					}
					else {
						item = params;
						params = null;
					}
					// An item without "=" is stored with an empty value. A repeated name keeps its
					// last value, since put replaces the earlier one.
					if ((idx = item.indexOf('=')) >= 0) {
						String name = item.substring(0, idx);
						String value = item.substring(idx+1);
						name = decodeURI(name);
						value = decodeURI(value);
						parameters.put(name, value);
					}
					else {
						String name = decodeURI(item);
						String value = "";
						parameters.put(name, value);
					}
				}
			}
		}
		// This check runs last, after node and resource are removed, so "user@/r" fails here.
		if (_jid.length() == 0)
			throw new MalformedJabberIDException("invalid domain name");
		JabberID rc = new JabberID(_jid, node, resource);
		// An empty table is not stored, so equals treats the result like a JID built without
		// parameters.
		if ((parameters != null) && (parameters.size() > 0))
			rc.parameters = parameters;
		return rc;
	}

/**
* Gets the domain portion of this JabberID
*
* @return		String		this JabberID's domain portion
*/
	public final String getDomain() { return this.domain; }
/**
* Gets the node portion of this JabberID
*
* @return		String		this JabberID's node portion (null if absent)
*/
	public final String getNode() { return this.node; }
/**
* Gets the resource portion of this JabberID
*
* @return		String		this JabberID's resource portion (null if absent)
*/
	public final String getResource() { return this.resource; }
/**
* Gets the number of parameters for this resource
*
* @return		int		number of resource parameters
*/
	public final int getParameterCount() {
		if (this.parameters == null)
			return 0;
		return this.parameters.size();
	}
/**
* Gets the value of a single resource parameter
*
* @param		name	parameter name
* @return		String	parameter value (null if no such parameter)
*/
	public final String getParameter(String name) {
		if (this.parameters == null)
			return null;
		return (String)this.parameters.get(name);
	}
/**
* Gets a list of all parameter names for this resource
*
* @return		Enumeration	enumeration of String keys
*/
	public final Enumeration getParameterNames() {
		if (this.parameters == null)
			return new JabberID.DummyEnum();
		return this.parameters.keys();
	}
/**
* Determines whether a single resource parameter is defined
*
* @param		name	parameter name
* @return		boolean	true if parameter is defined
*/
	public final boolean isParameter(String name) {
		if (this.parameters == null)
			return false;
		// A Hashtable holds no null values, so a non-null result means the name is present. A null
		// name throws NullPointerException when a table exists.
		return (this.parameters.get(name) != null);
	}
/**
* Gets the value of the current JabberID as a String, with or without
* its resource and parameters.
*
* @param		include_resource	false to leave out the resource and its parameters
* @return		String				representation of this JabberID
*/
	public final String getStringValue(boolean include_resource) {
		return include_resource ? this.toString() : this.stripResource().toString();
	}
/**
* Gets the value of the current JabberID as a String.
*
* @return		String				string representation of this JabberID
*/
	public String toString() {
		// Without a domain there is no string form at all, even if node or resource are set.
		if (this.domain == null)
			return null;
		StringBuffer buf = new StringBuffer();
		if (this.node != null)
			buf.append(this.node).append('@');
		buf.append(this.domain);
		if (this.resource != null)
			buf.append('/').append(this.resource);
		// Parameters come out in Hashtable order, which may differ from the parsed input. Names
		// and values are re-encoded so parse can read them back.
		if ((this.parameters != null) && (this.parameters.size() > 0)) {
			Enumeration keys = this.parameters.keys();
			char sep = '?';
			while (keys.hasMoreElements()) {
				Object k = keys.nextElement();
				buf.append(sep).append(encodeURI(k.toString()));
				buf.append('=').append(encodeURI(this.parameters.get(k).toString()));
				sep = '&';
			}
		}
		return buf.toString();
	}

	/**
	 * Both tables must be non-null. Equal sizes, plus every key of t1 mapping to an equal value in
	 * t2, means equal contents.
	 */
	private static boolean equalHashTables(Hashtable t1, Hashtable t2) {
		if (t1.size() != t2.size())
			return false;
		for (Enumeration keys = t1.keys(); keys.hasMoreElements(); ) {
			Object k = keys.nextElement();
			Object v1 = t1.get(k);
			Object v2 = t2.get(k);
			if ((v2 == null) || (!(v1.equals(v2))))
				return false;
		}
		return true;
	}

/**
* Compares two JabberID instances, returning the result.
*
* @param		obj					second JabberID object to compare with
* @return							boolean indicating whether the JabberID instances are identical
*/
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		boolean match;
		if (obj instanceof JabberID) {
			JabberID _jid = (JabberID)obj;
			match = (domain == null) ? (_jid.domain == null) : (_jid.domain != null && domain.equals(_jid.domain));
			if (!match)
				return false;
			match = (node == null) ? (_jid.node == null) : (_jid.node != null && node.equals(_jid.node));
			if (!match)
				return false;
			match = (resource == null) ? (_jid.resource == null) : (_jid.resource != null && resource.equals(_jid.resource));
			if (!match)
				return false;
			// A null table and an empty one count as different here.
			match = (parameters == null) ? (_jid.parameters == null) : (_jid.parameters != null && equalHashTables(parameters, _jid.parameters));
			if (!match)
				return false;
		}
		else {
			return false;
		}
		// should always leave with 'match' indicated as true as we'd have
		// exited out earlier from insufficient matches anyway
		return true;
	}	

/**
* Gets a hash code for this JabberID
*
* @return		int		integer hash code
*/
	public int hashCode() {
		// XOR makes the result independent of the order in which the Hashtable returns its
		// entries, so equal JIDs get equal codes.
		int hc = (domain == null ? 0 : domain.hashCode()) ^
				 (node == null ? 0 : node.hashCode()) ^
				 (resource == null ? 0 : resource.hashCode());
		if ((this.parameters != null) && (this.parameters.size() > 0)) {
			Enumeration keys = this.parameters.keys();
			while (keys.hasMoreElements()) {
				Object k = keys.nextElement();
				Object v = parameters.get(k);
				hc = (hc ^ k.hashCode()) ^ v.hashCode();
			}
		}
		return hc;
	}

/**
* Returns a variant of the current JabberID after stripping of resource information.
*
* @return		JabberID		resource-stripped JabberID (may return same instance if no resource defined)
*/
	public final JabberID stripResource() {
		// A new instance is returned whenever a resource or any parameter is present, and the new
		// one has neither.
		if ((resource == null) && ((parameters == null) || (parameters.size() == 0)))
			return this;
		else
			return new JabberID(domain, node);
	}

/**
* Compares this JabberID with another and determines if all node information matches (not resource).
*
* @param		obj					JabberID to compare with
* @return							boolean indicating whether the JabberID nodes are identical
*/
	public boolean matchNodes(JabberID obj) {
		boolean match;
		// Resource and parameters are ignored. obj must not be null.
		match = (domain == null) ? (obj.domain == null) : (obj.domain != null && domain.equals(obj.domain));
		if (!match)
			return false;
		match = (node == null) ? (obj.node == null) : (obj.node != null && node.equals(obj.node));
		return match;
	}

}
