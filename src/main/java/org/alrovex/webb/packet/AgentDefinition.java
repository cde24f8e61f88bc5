/*
 * Holds the attributes of one agent: five text fields and three flags. An owning parser asks
 * getInputHandler for a listener and forwards the child events of one agent element to it, and
 * that listener writes this instance's fields directly; appendAsXML writes them back out as child
 * elements. The fields have no setters, so the input handler is their only writer, and the
 * constructor is package-private.
 */
package org.alrovex.webb.packet;

import org.alrovex.webb.xml.Utility;
import org.alrovex.webb.xmlstream.CharacterDataEvent;
import org.alrovex.webb.xmlstream.DataListener;
import org.alrovex.webb.xmlstream.DataListenerAdapter;
import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
* Utility class for defining the attributes of an agent
*/

public class AgentDefinition {

	/**
	 * level counts open elements so that anything nested inside a child is refused; buf collects
	 * text only while a text-valued child is open.
	 */
	class AgentDefinitionInputHandler extends DataListenerAdapter {
		private int level = 0;
		private StringBuffer buf = null;
		public AgentDefinitionInputHandler() { }
		protected void finalize() throws Throwable { this.buf = null; }
		public void startElement(ElementDataEvent event) throws Exception {
			String mustNull = null;
			boolean trap = false;
			// The test reads level before the increment: a direct child sees 0 and passes, while
			// an element inside it sees 1 and throws.
			if (this.level++ > 0)
				throw (new ProtocolException("nested tags not permitted in agent definition"));
			// For text children, mustNull takes the field's current value, so a repeated tag
			// (field already set) is refused; trap asks for a text buffer.
			if (event.elementNameIs("name")) {
				mustNull = AgentDefinition.this.name;
				trap = true;
			} else if (event.elementNameIs("url")) {
				mustNull = AgentDefinition.this.url;
				trap = true;
			} else if (event.elementNameIs("description")) {
				mustNull = AgentDefinition.this.description;
				trap = true;
			} else if (event.elementNameIs("transport")) {
				mustNull = AgentDefinition.this.transport;
				trap = true;
			} else if (event.elementNameIs("service")) {
				mustNull = AgentDefinition.this.service;
				trap = true;
			} else if (event.elementNameIs("register")) {
				// Flag children carry no text, so a placeholder in mustNull marks a repeat,
				// because the earlier tag already set the flag.
				if (AgentDefinition.this.register)
					mustNull = "X";
				AgentDefinition.this.register = true;
			} else if (event.elementNameIs("agents")) {
				if (AgentDefinition.this.agents)
					mustNull = "X";
				AgentDefinition.this.agents = true;
			} else if (event.elementNameIs("search")) {
				if (AgentDefinition.this.search)
					mustNull = "X";
				AgentDefinition.this.search = true;
			} else
				throw (new ProtocolException("unknown element name <"+event.getElementName()+">"));
			if (mustNull != null)
				throw (new ProtocolException("cannot specify multiple <"+event.getElementName()+"> tags"));
			if (trap)
				this.buf = new StringBuffer();
		}
		public void endElement(ElementDataEvent event) throws Exception {
			// When a direct child closes, level drops back to 0; anything above 0 means an end tag
			// arrived for a nested element.
			if (--this.level > 0)
				throw (new ProtocolException("nested tags not permitted in agent definition"));
			// Flag elements match none of these branches, so closing one only clears buf.
			if (event.elementNameIs("name"))
				AgentDefinition.this.name = this.buf.toString();
			else if (event.elementNameIs("url"))
				AgentDefinition.this.url = this.buf.toString();
			else if (event.elementNameIs("description"))
				AgentDefinition.this.description = this.buf.toString();
			else if (event.elementNameIs("transport"))
				AgentDefinition.this.transport = this.buf.toString();
			else if (event.elementNameIs("service"))
				AgentDefinition.this.service = this.buf.toString();
			this.buf = null;
		}
		public void characterData(CharacterDataEvent event) throws Exception {
			// Text outside a text-valued child, such as whitespace between children, is dropped
			// because buf is null then.
			if (this.buf != null)
				event.appendToBuffer(this.buf);
		}
	};

	private String name = null;
	private String url = null;
	private String description = null;
	private String transport = null;
	private String service = null;
	private boolean register = false;
	private boolean agents = false;
	private boolean search = false;

	AgentDefinition() { }
	protected void finalize() throws Throwable {
		this.name = null;
		this.description = null;
		this.url = null;
		this.transport = null;
		this.service = null;
	}

	/**
	 * Each call gives a fresh listener, but all of them write into this same instance, so feeding
	 * it a second agent's children would trip the duplicate checks.
	 */
	DataListener getInputHandler() { return (new AgentDefinitionInputHandler()); }

	/**
	 * Writes only the text fields that are set and the flags that are true, with text escaped, in
	 * a fixed order that need not match the order they were read in.
	 */
	void appendAsXML(StringBuffer buf) {
		if( this.name != null )   { buf.append("<name>"); 
			Utility.escapeStringXML(buf, this.name);
			buf.append("</name>"); }
		if( this.description != null ) { buf.append("<description>"); 
			Utility.escapeStringXML(buf, this.description);
			buf.append("</description>"); }
		if( this.url != null )    { buf.append("<url>"); 
			Utility.escapeStringXML(buf, this.url);
			buf.append("</url>"); }
		if( this.transport != null ) { buf.append("<transport>"); 
			Utility.escapeStringXML(buf, this.transport);
			buf.append("</transport>"); }
		if( this.service != null ) { buf.append("<service>"); 
			Utility.escapeStringXML(buf, this.service);
			buf.append("</service>"); }
		if( this.register ) 	  { buf.append("<register/>");  }
		if( this.agents ) 		  { buf.append("<agents/>");    }
		if( this.search ) 		  { buf.append("<search/>");    }
	}

	public final String getName() { return this.name; }
	public final String getDescription() { return this.description; }
	public final String getURL() { return this.url; }
	public final String getTransport() { return this.transport; }
	public final String getService() { return this.service; }
	public final boolean getRegister() { return this.register; }
	public final boolean getAgents() { return this.agents; }
	public final boolean getSearch() { return this.search; }

}
