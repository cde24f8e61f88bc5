package org.alrovex.webb.packet;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.packet.decoder.PacketDecoder;
import org.alrovex.webb.xmlstream.StreamIDHolder;

/**
 * The <i>AuthenticationPacket</i> class is a composite class that represents the
 * set of of XML objects that appear in an &quot;<i>jabber:iq:auth</i>&quot;
 * <i>i.q.</i> packet and provides a convenient API for manipulating the contents
 * of those objects.  The API presented by an <i>AuthenticationPacket</i> object
 * effectively allows the user to treat the packet as a unit, rather than having
 * to deal with all of the underlying composition classes that it uses to represent
 * itself.
 */
public class AuthenticationPacket extends CompositePacket
{
    /**
     * <i>AuthenticationPacketFilter</i> is an inner implementation of the <i>PacketFilter</i>
     * interface.
     */
    static class AuthenticationPacketFilter implements PacketFilter
    {
	/**
	 * Unlike the agent filter, this one matches on the query namespace string, not on the class of
	 * the query object.
	 */
	public Packet filterPacket(Packet packet)
	{
	    if (packet instanceof InfoQueryPacket) {
		InfoQueryPacket auth_check = (InfoQueryPacket)packet;
		// A packet with no namespace makes equals be called on null. The catch turns the resulting
		// NullPointerException into "not claimed".
		try {
		    if (auth_check.getQueryNamespace().equals("jabber:iq:auth")) {
			Debug.print("FILTER TRAP: AuthenticationPacket");
			return new AuthenticationPacket(auth_check);//zip through the filter
		    } else {
			return null;
		    }//end if
		} catch (NullPointerException ex) {
		    return null;
		}//end try{}catch{}
	    } else {
		return null;
	    }//end if
	}//end filterPacket()
    }//end class AuthenticationPacketFilter


    /**
     * When non-null, passwords are stored as a digest instead of clear text. The choice is made at
     * the moment a password is stored, not when the packet is formatted.
     */
    private String session_id = null;


    /**
     * Basic constructor that adopts the specified <i>Packet</i> object as the
     * inner packet of this <i>AuthenticationPacket</i> object.  The specific
     * packet is assumed to contain the various authentication query elements
     * relevant to the packet and is not verified for validity.
     *
     * @param packet The <i>Packet</i> to adopt
     */
    protected AuthenticationPacket(Packet packet)
    {
	super(packet);
	return;
    }//end AuthenticationPacket(Packet)


    /**
     * Constructor that allows for the entry of enough information to build a
     * basic authentication packet.  This is for non-digested login passwords.
     *
     * @param user_name The &quot;user name&quot; portion of the Jabber identifier
     *                  associated with the authentication request, or <i>null</i> for
     *                  a user name query
     * @param password The user's password
     * @param resource The resource that the &quot;user name&quot; is being
     *                 authenticated with
     */
    public AuthenticationPacket(String user_name, String password, String resource)
    {
	super();
	buildInnerPacket(user_name,password,resource);
	return;
    }//end AuthenticationPacket(String,String,String)


    /**
     * Constructor that allows for the entry of enough information to build a
     * basic authentication packet.  This is for digested login passwords.
     *
     * @param holder The holder of the session ID
     * @param user_name The &quot;user name&quot; portion of the Jabber identifier
     *                  associated with the authentication request, or <i>null</i> for
     *                  a user name query
     * @param password The user's password
     * @param resource The resource that the &quot;user name&quot; is being
     *                 authenticated with
     */
    public AuthenticationPacket(StreamIDHolder holder, String user_name, String password,
				String resource)
    {
	super();
	// The session ID has to be assigned before buildInnerPacket runs, because that call decides
	// between a digest and a clear password.
	session_id = holder.getID();
	buildInnerPacket(user_name,password,resource);
	return;
    }//end AuthenticationPacket(StreamIDHolder,String,String,String)


    /**
     * Constructor that allows for the entry of enough information to build a
     * basic authentication packet.  This is for non-digested login passwords.
     *
     * @param jid A JID entity object that represents a &quot;<i>user@host/resource</i>&quot;
     *            Jabber ID
     * @param password The user's password
     */
    public AuthenticationPacket(JabberID jid, String password)
    {
	super();
	// The node becomes the user name and the resource becomes the "resource" element. The host
	// part of the JID is not used.
	buildInnerPacket(jid.getNode(),password,jid.getResource());
	return;
    }//end AuthenticationPacket(JabberID,String)


    /**
     * Constructor that allows for the entry of enough information to build a
     * basic authentication packet.  This is for digested login passwords.
     *
     * @param holder The holder of the session ID
     * @param jid A JID entity object that represents a &quot;<i>user@host/resource</i>&quot;
     *            Jabber ID
     * @param password The user's password
     */
    public AuthenticationPacket(StreamIDHolder holder, JabberID jid, String password)
    {
	super();
	session_id = holder.getID();
	buildInnerPacket(jid.getNode(),password,jid.getResource());
	return;
    }//end AuthenticationPacket(StreamIDHolder,JabberID,String)

    
    protected void finalize() throws Throwable
    {
	session_id = null;
	super.finalize();
	return;
    }//end finalize()


    /**
     * Generates a digested authentication string from a given session ID and
     * password.
     *
     * @param id The session ID
     * @param password The password to digest
     * @return The digest string
     */
    public static String digestify(String id, String password)
    {
	// The result is the SHA digest of the UTF-8 bytes of the ID followed by the password, written
	// as lowercase hex. It returns null only when the algorithm is unavailable, and callers then
	// fall back to a clear password. A null ID or password throws.
	MessageDigest digester;
	try {
	    digester = MessageDigest.getInstance("SHA");
	} catch (NoSuchAlgorithmException ex) {
	    return null;
	}//end try{}catch{}
	try {
	    digester.update(id.getBytes("UTF8"));
	    digester.update(password.getBytes("UTF8"));
	} catch (UnsupportedEncodingException ex) {
	    throw new InternalError("UTF8 better be supported, or we're in a LOT of trouble");
	}//end try{}catch{}
	byte[] hashed_ids = digester.digest();
	//Convert from raw bytes to a hexified string
	StringBuffer hexify_buffer = new StringBuffer(hashed_ids.length * 2);
	StringBuffer pad_buffer = new StringBuffer();
	for (int i = 0; i < hashed_ids.length; i++) {
	    pad_buffer.setLength(0);
	    // Worked example: byte -1 gives "ffffffff", padded to "00ffffffff", and the last two
	    // characters give "ff". Byte 10 gives "a", then "00a", then "0a". Every byte therefore
	    // yields exactly two hex digits.
	    pad_buffer.append("00").append(Integer.toHexString((int)hashed_ids[i]).trim());
	    String pad_string = pad_buffer.toString();
	    hexify_buffer.append(pad_string.substring(pad_string.length() - 2));//necessary to pad out all numbers to 2 digits
	}//end for
	// The result is 20 bytes times 2 = 40 hex digits for SHA, in lower case, for example "0a"
	// rather than "0A", as servers compute it.
	return hexify_buffer.toString();
    }//end digestify()


    /**
     * <b>Semi-private.  Not for public use.</b>
     * <p>
     * Registers an <i>AuthenticationPacketFilter</i> instance with the identified
     * <i>PacketDecoder</i> object.
     *
     * @param decoder The decoder
     */
    public static void register(PacketDecoder decoder)
    {
	decoder.addFilter(new AuthenticationPacketFilter());
	return;
    }//end register(PacketDecoder)


    /**
     * Private helper method used by all of the building constructors to build the
     * inner info query packet based on the given input data.
     *
     * @param user_name The &quot;user name&quot; portion of the Jabber identifier
     *                  associated with the authentication request, or <i>null</i> for
     *                  a user name query
     * @param password The user's password
     * @param resource The resource that the &quot;user name&quot; is being
     *                 authenticated with
     */
    private void buildInnerPacket(String user_name, String password, String resource)
    {
	// The packet is installed as the inner packet first and then filled in place. A null argument
	// simply leaves its element out, so a null user name gives a packet without "username".
	InfoQueryPacket inner_packet = new InfoQueryPacket(null,null,"set","jabber:iq:auth");
	setInnerPacket(inner_packet);
	try {
	    if (user_name != null) {
		inner_packet.addQueryElement("username",user_name);
	    }//end if
	    if (password != null) {
		String digested_pass = null;
		// A digest is used only when a session ID is known. If digestify returns null, the clear
		// password is sent instead.
		if (session_id != null) {
		    digested_pass = digestify(session_id,password);
		}//end if
		if (digested_pass == null) {
		    inner_packet.addQueryElement("password",password);
		} else {
		    inner_packet.addQueryElement("digest",digested_pass);
		}//end if
	    }//end if
	    if (resource != null) {
		inner_packet.addQueryElement("resource",resource);
	    }//end if
	} catch (ProtocolException ex) {
	    // ProtocolException is turned into an unchecked InternalError, so the public constructors
	    // need not declare it.
	    throw new InternalError("buildInnerPacket error shouldn't happen");
	}//end try{}catch{}
	return;
    }//end buildInnerPacket(String,String,String)


    /**
     * Indicates if this authentication packet is set up to perform a query of
     * available authentication services.
     *
     * @return <i>true</i> if this object is set up to perform a query, <i>false</i>
     *         otherwise.
     */
    public final boolean isQuery()
    {
	// Only a packet typed "get" is a query; a "set" carries credentials. A packet with no type
	// reads as "get".
	return ((InfoQueryPacket)getInnerPacket()).getType().equals("get");
    }//end isQuery()


    /**
     * Indicates if this authentication packet represents a successful authentication.
     *
     * @return <i>true</i> if this object represents a successful authentication, <i>false</i>
     *         otherwise.
     */
    public final boolean isSuccess()
    {
	return ((InfoQueryPacket)getInnerPacket()).getType().equals("result");
    }//end isSuccess()
    

    /**
     * Indicates if this authentication packet represents an authentication failure.
     *
     * @return <i>true</i> if this object represents an authentication failure, <i>false</i>
     *         otherwise.
     */
    public final boolean isFailure()
    {
	return ((InfoQueryPacket)getInnerPacket()).getType().equals("error");
    }//end isFailure()


    /**
     * Determines if this authentication packet is using SHA plus digest session IDs
     * for the password.
     *
     * @return <i>true</i> if this object represents a digested authentication, <i>false</i>
     *         otherwise.
     */
    public final boolean usesDigestAuthentication()
    {
	// Based only on the presence of a "digest" element, whatever its value.
	return ((InfoQueryPacket)getInnerPacket()).isQueryElement("digest");
    }//end usesDigestAuthentication()


    /**
     * Retrieves the user name from an authentication packet.
     *
     * @return The user name
     */
    public final String getUserName()
    {
	return ((InfoQueryPacket)getInnerPacket()).getQueryElementValue("username");
    }//end getUserName()


    /**
     * Assigns a user name to an authentication packet.  This is generally used to
     * toggle a packet from being a query to being an authentication attempt.
     *
     * @param user_name The new value.  <i>null</i> removes the element.
     */
    public final void setUserName(String user_name)
    {
	InfoQueryPacket inner_packet = (InfoQueryPacket)getInnerPacket();
	try {
	    if (user_name == null) {
		// A null user name removes the element rather than storing an empty one.
		inner_packet.removeQueryElement("username");
	    } else {
		inner_packet.addQueryElement("username",user_name);
	    }//end if
	} catch (ProtocolException ex) {
	    throw new InternalError("setUserName error shouldn't happen");
	}//end try{}catch{}
	return;
    }//end setUserName(String)


    /**
     * Retrieves the password from an authentication packet.  This call will return
     * <i>null</i> if a packet encoded using SHA plus session tokens was decoded.
     *
     * @return The password for unecnoded or clear passwords, or a <i>null</i> for
     *         digested passwords.
     */
    public final String getPassword()
    {
	InfoQueryPacket inner_packet = (InfoQueryPacket)getInnerPacket();
	// When a digest element is present this returns null, even if a "password" element is also
	// there.
	if (inner_packet.isQueryElement("digest")) {
	    return null;
	} else {
	    return inner_packet.getQueryElementValue("password");
	}//end if
    }//end getPassword()


    /**
     * Assigns a password to an authentication packet.  This is generally used to
     * toggle a packet from being a query to being an authentication attempt.
     *
     * @param password The new value.  <i>null</i> removes both possible elements.
     */
    public final void setPassword(String password)
    {
	InfoQueryPacket inner_packet = (InfoQueryPacket)getInnerPacket();
	try {
	    // Both forms are removed, so null clears whichever one the packet holds.
	    if (password == null) {
		inner_packet.removeQueryElement("password");
		inner_packet.removeQueryElement("digest");
	    } else {
		String digested_pass = null;
		if (session_id != null) {
		    digested_pass = digestify(session_id,password);
		}//end if
		// Each branch adds one form and removes the other, so after this call the packet carries
		// exactly one of "password" or "digest".
		if (digested_pass == null) {
		    inner_packet.addQueryElement("password",password);
		    inner_packet.removeQueryElement("digest");
		} else {
		    inner_packet.addQueryElement("digest",digested_pass);
		    inner_packet.removeQueryElement("password");
		}//end if
	    }//end if
	} catch (ProtocolException ex) {
	    throw new InternalError("setPassword error shouldn't happen");
	}//end try{}catch{}
	return;
    }//end setPassword(String)


    /**
     * Retrieves the resource from an authentication packet.
     *
     * @return The resource
     */
    public final String getResource()
    {
	return ((InfoQueryPacket)getInnerPacket()).getQueryElementValue("resource");
    }//end getResource()


    /**
     * Assigns a resource to an authentication packet.
     * This is generally used to toggle a packet from being a query to being an
     * authentication attempt.
     *
     * @param resource The new value.  <i>null</i> will mess things up.
     */
    public final void setResource(String resource)
    {
	InfoQueryPacket inner_packet = (InfoQueryPacket)getInnerPacket();
	try {
	    // Unlike setUserName, there is no null branch; the value goes straight to addQueryElement.
	    inner_packet.addQueryElement("resource",resource);
	} catch (ProtocolException ex) {
	    throw new InternalError("setResource error shouldn't happen");
	}//end try{}catch{}
	return;
    }//end setResource(String)


    /**
     * Retrieves the error type from an authentication packet.  Any value returned
     * for this element indicates a failed authentication packet, with the returned
     * value being the &quot;type&quot; of the error.
     *
     * @return The error type as a string or <i>null</i> if the packet is not a
     *         failed authentication packet
     */
    public final String getErrorType()
    {
	return ((InfoQueryPacket)getInnerPacket()).getErrorType();
    }//end getErrorType()


    /**
     * Retrieves the error message string from an authentication packet.
     * Any value returned for this element indicates a failed authentication
     * packet, with the returned value being the verbose message returned by
     * the server describing the nature of the failure.
     *
     * @return The error message as a string or <i>null</i> if the packet is
     *         not a failed authentication packet
     */
    public final String getErrorMessage()
    {
	return ((InfoQueryPacket)getInnerPacket()).getErrorMessage();
    }//end getErrorMessage()


    /**
     * Changes the incoming authentication session to be associated with a new
     * one.  This is helpful when a session has to be re-established with a server
     * and the authentication packet has already been created.
     *
     * @param holder The holder of the new session ID
     */
    public final void setSession(StreamIDHolder holder)
    {
	// Only passwords set after this call use the new ID. A password or digest already stored is
	// not recomputed, so call setPassword again to re-digest it.
	session_id = holder.getID();
	return;
    }//end setSession(StreamIDHolder)


}//end class AuthenticationPacket
