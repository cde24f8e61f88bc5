package org.alrovex.webb.xml;

/**
 * The attributes of one start tag, in the order the parser gives them.
 */
public class AttributeList
{
  private final String [] names;
  private final String [] values;

  /** the two arrays are held, not copied, and must be of one length */
  public AttributeList(String [] names, String [] values)
  {
    this.names = names;
    this.values = values;
  }

  /** number of attributes */
  public int getLength() { return names.length; }

  /** name of the i'th attribute, as written */
  public String getName(int i) { return names[i]; }

  /** value of the i'th attribute */
  public String getValue(int i) { return values[i]; }

  /** value of the named attribute, or null when the tag has none of that name */
  public String getValue(String name)
  {
    for (int i = 0 ; i < names.length ; ++i)
    {
      if (names[i].equals(name)) return values[i];
    }
    return null;
  }
}
