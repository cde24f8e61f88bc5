/*
 * Pairs a JabberID with an optional name string and gives the pair value semantics: two pairs are
 * equal when each part is equal or both are null, and hashCode follows the same rule. toString
 * renders the pair for debugging.
 */
package org.alrovex.webb;

/**
* Utility class for holding name/JabberID pairs as a single object.
*/

public class NameIDPair {
	private JabberID jid;
	private String name;

	// Constructor
	public NameIDPair(JabberID jid, String name) { this.jid = jid; this.name = name; }
	public NameIDPair(JabberID jid) { this.jid = jid; this.name = null; }

	// Finalizer
	protected void finalize() throws Throwable {
		this.jid = null;
		this.name = null;
	}

	// Properties
	public final JabberID getID() { return this.jid; }
	public final String getName() { return this.name; }

	// Comparison
	public boolean equals(Object other) {
		if ((other == null) || (!(other instanceof NameIDPair)))
			return false;
		NameIDPair o = (NameIDPair)other;
		// A null jid matches only another null jid; otherwise JabberID.equals decides, and it
		// compares resource and parameters too.
		if ((jid == null) && (o.jid != null))
			return false;
		if ((jid != null) && ((o.jid == null) || (!(jid.equals(o.jid)))))
			return false;
		if (name == null)
			return (o.name == null);
		else
			return ((o.name != null) && (name.equals(o.name)));
	}
	public int hashCode() {
		return ((jid == null) ? 0 : jid.hashCode()) ^
			   ((name == null) ? 0 : name.hashCode());
	}

	// Debugging
	public String toString() {
		// Null parts print as (null) without quotes: a JID for domain a.org with name x gives
		// {"a.org","x"}.
		StringBuffer buf = new StringBuffer();
		buf.append('{');
		if (this.jid == null)
			buf.append("(null)");
		else {
			buf.append('"');
			buf.append(this.jid.toString());
			buf.append('"');
		}
		buf.append(',');
		if (this.name == null)
			buf.append("(null)");
		else {
			buf.append('"');
			buf.append(this.name);
			buf.append('"');
		}
		buf.append('}');
		return buf.toString();
	}
}
