package org.alrovex.webb.xmlstream;

import java.util.Enumeration;
import java.util.Hashtable;

import org.alrovex.webb.xml.AttributeList;

/**
 * An ElementDataEvent carries a start tag, with its name as written and its attributes,
 * or an end tag, with its name alone.
 */
public class ElementDataEvent extends XMLStreamEvent
{
  private String name;
  private Hashtable attributes = new Hashtable();

  /** a start tag; the attributes are copied */
  public ElementDataEvent(Object source, String name, AttributeList attlist)
  {
    super(source);
    this.name = name;
    for (int i = 0 ; i < attlist.getLength() ; ++i) attributes.put(attlist.getName(i), attlist.getValue(i));
  }

  /** an end tag */
  public ElementDataEvent(Object source, String name) { super(source); this.name = name; }

  public final String getElementName() { return name; }

  /** @return true if the element's name, as written, is the one given */
  public final boolean elementNameIs(String name) { return this.name.equals(name); }

  /** @return the named attribute's value, or null if absent */
  public final String getAttribute(String name) { return (String)attributes.get(name); }

  /** @return the attribute names, as Strings */
  public final Enumeration getAttributeNames() { return attributes.keys(); }

  public String toString()
  {
    StringBuffer buf = new StringBuffer("ElementDataEvent<").append(name);
    for (Enumeration e = attributes.keys() ; e.hasMoreElements() ; )
    {
      String n = (String)e.nextElement();
      buf.append(' ').append(n).append("='").append(attributes.get(n)).append('\'');
    }
    return buf.append('>').toString();
  }
}
