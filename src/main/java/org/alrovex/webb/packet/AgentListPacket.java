package org.alrovex.webb.packet;

import java.util.Enumeration;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.packet.decoder.PacketDecoder;

/**
* Concrete <code>Packet</code> implementation used to represent all information required
* to send and receive an Jabber &lt;iq&gt; packet containing agent list information.
*/
public class AgentListPacket extends CompositePacket {

	/**
	 * Wraps any IQ whose query is an AgentListQueryData in an AgentListPacket and returns null for
	 * every other packet.
	 */
	static class AgentListPacketFilter implements PacketFilter {
		public Packet filterPacket(Packet packet) {
			// The test is on the type of the query object, not on its namespace string.
			if (packet instanceof InfoQueryPacket) {
				InfoQueryPacket iq = (InfoQueryPacket)packet;
				if (iq.getQuery() instanceof AgentListQueryData)
					return new AgentListPacket(iq);
			}
			return null;
		}
	};

	/**
	 * innerPacket must be an InfoQueryPacket, since every accessor casts to it. The agent
	 * accessors also need its query to be an AgentListQueryData.
	 */
	protected AgentListPacket(Packet innerPacket) { super(innerPacket); }
/**
* Creates a AgentListPacket instance with the specified values.
* @param	to
* @param	id
* @param	type
*/
	public AgentListPacket(JabberID to, String id, String type) {
		// super() leaves no inner packet, so setInnerPacket must follow before any accessor is
		// used.
		super();
		// The query comes from the no-argument AgentListQueryData, which holds no list. A fresh
		// packet therefore reports 0 agents and writes its query as an empty element. "from" is
		// left null.
		this.setInnerPacket(new InfoQueryPacket(to, null, type, "jabber:iq:agents", id, new AgentListQueryData()));
	}
/**
* Convenience function for registered a packet filter with a PacketDecoder instance.
* @param	decoder		instance of PacketDecoder to receive registered filter
*/
	public static void register(PacketDecoder decoder) { decoder.addFilter(new AgentListPacketFilter()); }

/**
* Gets the value of the 'to' attribute for this &lt;IQ&gt; packet.
* @return		value of 'to' attribute
*/
	public final JabberID getTo() { return ((InfoQueryPacket)this.getInnerPacket()).getTo(); }
/**
* Sets the value of the 'to' attribute on this &lt;IQ&gt; packet.
* @param	to		value of 'to' attribute
*/
	public final void setTo(JabberID to) { ((InfoQueryPacket)this.getInnerPacket()).setTo(to); }
/**
* Gets the value of the 'from' attribute from this &lt;IQ&gt; packet.
* @return		value of 'from' attribute
*/
	public final JabberID getFrom() { return ((InfoQueryPacket)this.getInnerPacket()).getFrom(); }
/**
* Sets the value of the 'from' attribute of this &lt;IQ&gt; packet.
* @param	from		the new 'from' attribute value
*/
	public final void setFrom(JabberID from) { ((InfoQueryPacket)this.getInnerPacket()).setFrom(from); }
/**
* Gets the value of the 'id' attribute of this &lt;IQ&gt; packet.
* @return		the 'id' attribute value
*/
	public final String getID() { return ((InfoQueryPacket)this.getInnerPacket()).getID(); }
/**
* Sets the value of the 'id' attribute of this &lt;IQ&gt; packet.
* @param	id		the new 'id' attribute value
*/
	public final void setID(String id) { ((InfoQueryPacket)this.getInnerPacket()).setID(id); }
/**
* Gets the type of this &lt;IQ&gt; packet.
* @return		type of this &lt;IQ&gt; packet
*/
	public final String getType() { return ((InfoQueryPacket)this.getInnerPacket()).getType(); }
/**
* Sets the type of this &lt;IQ&gt; packet.
* @param	type		the type of this &lt;IQ&gt; packet
*/
	public final void setType(String type) { ((InfoQueryPacket)this.getInnerPacket()).setType(type); }
/**
* Gets the number of agents listed in this &lt;IQ&gt; packet.
* @return		count of agents in query
*/
	public final int getNumAgents() { return ((AgentListQueryData)((InfoQueryPacket)this.getInnerPacket()).getQuery()).getNumAgents(); }
/**
* Gets and enumeration of all agent JIDs listed in this packet.
* @return		enumeration of agent JID keys
*/
	public final Enumeration getAgentJIDs() { return ((AgentListQueryData)((InfoQueryPacket)this.getInnerPacket()).getQuery()).getAgentJIDs(); }
/**
* Gets the agent JID for the specified index.
* @param	ndx			index of agent definition to return
* @return				JID of requested agent
*/
	public final JabberID getAgentJID(int ndx) { return ((AgentListQueryData)((InfoQueryPacket)this.getInnerPacket()).getQuery()).getAgentJID(ndx); }
/**
* Gets the attributes for the specified agent.
* @param	ndx			index of agent definition to return
* @return				AgentDefinition for specified agent
*/
	public final AgentDefinition getAgentAttrs(int ndx) { return ((AgentListQueryData)((InfoQueryPacket)this.getInnerPacket()).getQuery()).getAgentAttrs(ndx); }
/**
* Gets the attributes for the specified agent.
* @param	jid			JID of agent definition to return
* @return				AgentDefinition for specified agent
*/
	public final AgentDefinition getAgentAttrs(JabberID jid) { return ((AgentListQueryData)((InfoQueryPacket)this.getInnerPacket()).getQuery()).getAgentAttrs(jid); }
/**
* Gets the error type for this &lt;IQ&gt; packet.
* @return		type of error
*/
	public final String getErrorType() { return ((InfoQueryPacket)this.getInnerPacket()).getErrorType(); }
/**
* Sets the error information in this &lt;IQ&gt; packet.
* @param	errorType		value of error attribute
*/
	public final void setErrorType(String errorType) throws ProtocolException { ((InfoQueryPacket)this.getInnerPacket()).setErrorType(errorType); }
/**
* Gets the error value for this &lt;IQ&gt; packet.
* @return		text value of error (null if no error)
*/
	public final String getErrorMessage() { return ((InfoQueryPacket)this.getInnerPacket()).getErrorMessage(); }
/**
* Sets the error message value for this &lt;IQ&gt; packet.
* @param	errorMsg		error message
*/
	public final void setErrorMessage(String errorMsg) throws ProtocolException { ((InfoQueryPacket)this.getInnerPacket()).setErrorMessage(errorMsg); }
/**
* Sets the error information in this &lt;IQ&gt; packet.
* @param	errorType		value of error attribute
* @param	errorText		value for error text
*/
	public final void setError(String errorType, String errorText) { ((InfoQueryPacket)this.getInnerPacket()).setError(errorType, errorText); }

}
