/*
 * Models the jabber:iq:agents query payload as two index-aligned vectors, one of agent JIDs and
 * one of AgentDefinition objects. register tells a StandardQueryCreator to build an instance for a
 * query element in that namespace. The listener from getInputHandler then appends one entry per
 * agent element and passes that agent's inner events on to the agent's own listener. formatAsXML
 * writes the vectors back out, and the getters read them by index or by JID.
 */
package org.alrovex.webb.packet;

import java.util.Enumeration;
import java.util.Vector;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.packet.decoder.StandardQueryCreator;
import org.alrovex.webb.xml.Utility;
import org.alrovex.webb.xmlstream.CharacterDataEvent;
import org.alrovex.webb.xmlstream.DataListener;
import org.alrovex.webb.xmlstream.DataListenerAdapter;
import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
* Concrete <code>Packet</code> implementation used to represent the &lt;query&gt; element
* of an Jabber &lt;iq&gt; packet for top-level agent list information.
*/
public class AgentListQueryData extends DirectPacket {

	/**
	 * Depth 0 holds the agent elements; deeper events belong to the current agent and are
	 * forwarded to sublistener.
	 */
	class AgentListQueryDataInputHandler extends DataListenerAdapter {
		private int level = 0;
		private DataListener sublistener = null;
		public AgentListQueryDataInputHandler() { }
		public void startElement(ElementDataEvent event) throws Exception {
			boolean trap = true;
			// Only top-level starts create an entry; trap is set to false so the agent tag itself
			// is not forwarded, because the agent's listener would treat it as a child.
			if (level++ == 0) {
				if (!(event.elementNameIs("agent")))
					throw (new ProtocolException("non-<agent> tag spotted in input"));
				// create agent def and store against JID
				JabberID jid = JabberID.parse(event.getAttribute("jid"));
				AgentDefinition agent = new AgentDefinition();
				// Both vectors grow together, so index n refers to the same agent in each; parse
				// returns null for a null or empty string, and that null is stored as it is.
				AgentListQueryData.this.agent_jids.addElement(jid);
				AgentListQueryData.this.agent_attrs.addElement(agent);
				this.sublistener = agent.getInputHandler();
				trap = false;
			}
			if ((trap) && (this.sublistener != null))
				this.sublistener.startElement(event);
		}
		public void endElement(ElementDataEvent event) throws Exception {
			// Closing the agent tag brings level back to 0 and detaches the listener first, so
			// that end tag is not forwarded to it.
			if (--level == 0)
				this.sublistener = null;
			if (this.sublistener != null)
				this.sublistener.endElement(event);
		}
		public void characterData(CharacterDataEvent event) throws Exception {
			if (this.sublistener != null)
				this.sublistener.characterData(event);
		}
	};

	private Vector agent_jids = null;
	private Vector agent_attrs = null;

/**
* Creates a AgentListQueryData instance with the specified values.
* @param	event		XML event spotted during parse
*/
	/* package */ AgentListQueryData(ElementDataEvent event) {
		// Only this parse-time constructor allocates the vectors; with the public one they stay
		// null, which the getters treat as no agents and formatAsXML as an empty query.
		this.agent_jids = new Vector();
		this.agent_attrs = new Vector();
	}
/**
* Creates a AgentListQueryData instance with the specified values.
*/
	public AgentListQueryData() { }

/**
* AgentListQueryData instance finalizer. Frees all internal instance variables and structures.
*/
	protected void finalize() throws Throwable {
		if (this.agent_jids != null)
			this.agent_jids.removeAllElements();
		this.agent_jids = null;
		if (this.agent_attrs != null)
			this.agent_attrs.removeAllElements();
		this.agent_attrs = null;
	}

/**
* XML event handler registration function.
*/
	public static void register(StandardQueryCreator creator) {
		creator.registerQueryPacket("query", "jabber:iq:agents", new Creator() {
			public DirectPacket createPacket(ElementDataEvent event) {
				return (new AgentListQueryData(event));
			}
		});
	}

	public DataListener getInputHandler() {
		// Allocating the vectors here lets an instance made by the public constructor still be
		// filled by parsing.
		if (this.agent_jids == null)
			this.agent_jids = new Vector();
		if (this.agent_attrs == null)
			this.agent_attrs = new Vector();
		return (new AgentListQueryDataInputHandler());
	}

	public String formatAsXML() throws Exception {
		StringBuffer temp = new StringBuffer("<query xmlns=\"jabber:iq:agents\"");
		if ((this.agent_jids != null) && (this.agent_attrs != null)) {
			temp.append('>');
			Enumeration jids = this.agent_jids.elements();
			Enumeration attrs = this.agent_attrs.elements();
			while (jids.hasMoreElements()) {
				JabberID jid = (JabberID)jids.nextElement();
				AgentDefinition attr = (AgentDefinition)attrs.nextElement();
				// An agent read without a jid attribute is written without one.
				temp.append("<agent");
				if (jid != null) {
					temp.append(" jid=\"");
					Utility.escapeStringXML(temp, jid.toString());
					temp.append('"');
				}
				temp.append('>');
				attr.appendAsXML(temp);
				temp.append("</agent>");
			}
			temp.append("</query>");
		} else
			temp.append("/>");
		return temp.toString();
	}

	public final int getNumAgents() {
		if ((this.agent_jids == null) || (this.agent_attrs == null))
			return 0;
		return this.agent_jids.size();
	}
	public final Enumeration getAgentJIDs() {
		if ((this.agent_jids == null) || (this.agent_attrs == null))
			return (new Vector()).elements();
		return this.agent_jids.elements();
	}
	public final JabberID getAgentJID(int ndx) {
		if ((agent_jids == null) || (agent_attrs == null) || (ndx < 0) || (ndx >= agent_jids.size()))
			return null;
		return (JabberID)this.agent_jids.elementAt(ndx);
	}
	public final AgentDefinition getAgentAttrs(int ndx) {
		if ((agent_jids == null) || (agent_attrs == null) || (ndx < 0) || (ndx >= agent_attrs.size()))
			return null;
		return (AgentDefinition)this.agent_attrs.elementAt(ndx);
	}
	public final AgentDefinition getAgentAttrs(JabberID jid) {
		if ((this.agent_jids == null) || (this.agent_attrs == null))
			return null;
		// indexOf uses JabberID.equals, so the resource and parameters must match too; when a JID
		// occurs twice, the first agent wins.
		int ndx = this.agent_jids.indexOf(jid);
		if (ndx < 0)
			return null;
		return (AgentDefinition)this.agent_attrs.elementAt(ndx);
	}

}
