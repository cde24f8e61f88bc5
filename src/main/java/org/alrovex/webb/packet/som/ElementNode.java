/*
 * Represents one XML element in the tree: a name, a table of attributes and an ordered list of
 * child nodes. It overrides the Node defaults that reject attributes and children, so code can
 * walk any node through one interface while only elements accept these edits. Text content lives
 * in TextNode children; getText joins the direct ones, and setText works only when the element has
 * no children or a single text child. renderHere writes the element and its whole subtree back as
 * markup.
 */
package org.alrovex.webb.packet.som;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.alrovex.webb.xml.Utility;
import org.alrovex.webb.xmlstream.ElementDataEvent;

public class ElementNode extends Node
{
	private String			name;
	private Hashtable		attributes;
	private Vector			children;

	//------------------------------------------------------------------
	// constructor

	public ElementNode( Node p, ElementDataEvent ev )
	{
		super( p );

		attributes = new Hashtable();
		children = new Vector();

		name = ev.getElementName();
		// Every attribute the event reports is copied into this table once; later putAttribute or
		// removeAttribute calls change only the node. Hashtable rejects null values, so a listed
		// name whose value comes back null would throw NullPointerException here.
		Enumeration	e = ev.getAttributeNames();
		while (e.hasMoreElements()) {
			String	n = (String) e.nextElement();
			String	v = ev.getAttribute( n );
			attributes.put(n, v);
		}
	}

	public ElementNode( Node p, String name )
	{
		super(p);

		attributes = new Hashtable();
		children = new Vector();

		this.name = name;
	}

	//------------------------------------------------------------------
	// finalizer

	protected void finalize() throws Throwable
	{
		name = null;
		attributes.clear();
		attributes = null;
		children.removeAllElements();
		children = null;
	}

	//==================================================================
	// our own stuff

	public void renderHere( StringBuffer buf )
	{
		// start tag

		buf.append('<').append(name);

		// render all the attributes

		Enumeration	e = attributes.keys();
		// Hashtable gives no key order, so attributes may render in a different order than they
		// arrived. Values are escaped; names are written as stored.
		while (e.hasMoreElements()) {
			String	n = (String) e.nextElement();
			String	v = (String) attributes.get(n);

			buf.append(' ').append(n).append("=\"");
			Utility.escapeStringXML( buf, v );
			buf.append('"');
		}

		// With no children the tag self-closes, e.g. "<presence/>"; a single empty text child
		// still produces a separate end tag, "<a></a>".
		if (children.size() > 0) {
			// close start tag

			buf.append('>');

			// render all the children

			e = children.elements();
			while (e.hasMoreElements()) {
				Node	c = (Node) e.nextElement();

				c.renderHere( buf );
			}

			// end tag

			buf.append("</").append(name).append('>');
		}
		else buf.append("/>");
	}

	//------------------------------------------------------------------
	// accessors

	public String getName()
	{ return name; }

	public void setName( String name )
	{ this.name = name; }

	public int getAttributeCount()
	{ return attributes.size(); }

	public String getAttribute( String name )
	{ return (String) attributes.get(name); }

	public boolean isAttribute( String name )
	{ return attributes.containsKey(name); }

	public void putAttribute( String name, String value )
	{ attributes.put(name, value); }

	public void removeAttribute( String name )
	{ attributes.remove(name); }

	public Enumeration getAttributeNames()
	{ return attributes.keys(); }

	public int getChildNodeCount()
	{ return children.size(); }

	public Node getChildNode( int index )
	{
		// An index outside 0 to size minus 1 returns null instead of throwing.
		if ((index >= 0) && (index < children.size()))
			return (Node) children.elementAt(index);
		else	return null;
	}

	public void appendChildNode( Node c )
	{ children.addElement(c); }

	public void insertChildNode( Node c, Node sib )
	{
		if (sib != null) {
			// The new node goes before the first child equal to sib; a null or absent sib falls
			// through to appending at the end.
			int	idx = children.indexOf(sib);
			if (idx >= 0) {
				children.insertElementAt( c, idx );
				return;
			}
		}

		// default is to append:

		children.addElement(c);
	}

	public void removeChildNode( Node c )
	{ children.removeElement( c ); }

	public Enumeration getChildNodes()
	{ return children.elements(); }

	public String getText()
	{
		StringBuffer	buf = new StringBuffer();
		Enumeration	e = children.elements();
		while (e.hasMoreElements()) {
			Object	o;
			o = e.nextElement();
			// Only direct text children count, so "<a>x<b>y</b>z</a>" yields "xz".
			if (o instanceof TextNode)
				buf.append(((TextNode) o).getText());
		}
		return buf.toString();
	}

	public void setText( String t )
	{
		// With no children a new TextNode with this element as parent is added; a lone text child
		// is overwritten in place; any other shape throws InternalError.
		switch (children.size()) {
		case 0:
			{
				TextNode	tn;
				tn = new TextNode(this, t);
				children.addElement(tn);
				break;
			}
		case 1:
			{
				if (children.elementAt(0) instanceof TextNode)
					((TextNode) children.elementAt(0)).setText(t);
				else throw new InternalError("picture too complex");
				break;
			}
		default:
			throw new InternalError("picture too complex");
		}
	}

	//------------------------------------------------------------------
	// children

	public Node getChildByName( String name )
	{
		Enumeration	e = children.elements();
		while (e.hasMoreElements()) {
			Node	n = (Node) e.nextElement();
			String	on = n.getName();
			// The search covers only direct children, in order, and returns the first match. Text
			// nodes report a null name and are skipped.
			if ((on != null) && on.equals(name))
				return n;
		}
		return null;
	}

}
