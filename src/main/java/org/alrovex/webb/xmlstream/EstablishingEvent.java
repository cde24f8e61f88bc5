package org.alrovex.webb.xmlstream;

import java.util.Hashtable;

import org.alrovex.webb.xml.AttributeList;

/**
 * An EstablishingEvent tells that the remote stream header has come in, and carries
 * its attributes (its id, from, namespaces...).
 */
public class EstablishingEvent extends XMLStreamEvent
{
  private Hashtable attributes = new Hashtable();

  /** the attributes are copied */
  public EstablishingEvent(Object source, AttributeList attlist)
  {
    super(source);
    for (int i = 0 ; i < attlist.getLength() ; ++i) attributes.put(attlist.getName(i), attlist.getValue(i));
  }

  /** @return the value of the header's named attribute, or null if absent */
  public final String getAttribute(String name) { return (String)attributes.get(name); }
}
