package org.alrovex.webb.packet;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.MalformedJabberIDException;
import org.alrovex.webb.packet.decoder.StandardExtensionCreator;
import org.alrovex.webb.xml.Utility;
import org.alrovex.webb.xmlstream.CharacterDataEvent;
import org.alrovex.webb.xmlstream.DataListener;
import org.alrovex.webb.xmlstream.DataListenerAdapter;
import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
 * This packet extension provides an XML representation for the &quot;jabber:x:delay&quot;
 * extension scheme, which some server applications generate when historical
 * messages are replayed.  That replay may occur when a user first joins a
 * conference roomsession or an error occurs.
 */
public class DelayLoggerExtension extends DirectPacket
{
    /**
     * <i>DelayLoggerExtensionInput</i> is a nested input handling class that
     * is usually instantiated and used internally by the <i>DelayLoggerExtension</i>
     * object when it receives data for parsing.
     */
    class DelayLoggerExtensionInput extends DataListenerAdapter
    {
	/**
	 * Character data can arrive in several events, so each chunk is appended rather than replacing
	 * the message. For example, "Hel" followed by "lo" gives "Hello".
	 */
	public void characterData(CharacterDataEvent event) throws Exception
	{
	    StringBuffer temp_buffer;
	    // The event constructor leaves message null, so the first chunk starts from an empty
	    // buffer.
	    if (message != null) {
		temp_buffer = new StringBuffer(message);
	    } else {
		temp_buffer = new StringBuffer();
	    }//end if
	    event.appendToBuffer(temp_buffer);
	    message = temp_buffer.toString();
	    return;
	}//end characterData(CharacterDataEvent)


    }//end class DelayLoggerExtensionInput


    private JabberID from = null;
    private Date timestamp = null;
    private String message = null;


    /**
     * Constructor that attempts to create an object with data taken from
     * the provided event.  This constructor is essentially nothing more than
     * a wrapper for the passed event in an object that can add additional tags.
     * It performs some very rudimentary extraction of data from the event to
     * initialize its local fields.  However, these fields will be initialized
     * anyway as the outermost event object fires content to the input handler
     * obtained from the <i>getInputHandler()</i> method call.
     *
     * @param event The event containing the packet
     */
    public DelayLoggerExtension(ElementDataEvent event)
    {
	super(event);
	try {
	    // A "from" attribute that cannot be parsed leaves from null instead of failing
	    // construction.
	    from = JabberID.parse(event.getAttribute("from"));
	} catch (MalformedJabberIDException ex) {
	    from = null;
	}//end try{}catch{}
	try {
	    // A missing, short or non-numeric stamp yields a null timestamp.
	    timestamp = convertFromISO(event.getAttribute("stamp"));
	} catch (RuntimeException ex) {
	    timestamp = null;
	}//end try{}catch{}
	return;
    }//end DelayLoggerExtension(ElementDataEvent)


    /**
     * Preferred constructor, which populates all of the key fields of the
     * packet.  The date populated into the <i>timestamp</i> field is the
     * current time on the system that the object is running on.
     *
     * @param from The address that originated this message on the network
     * @param message The message itself
     */
    public DelayLoggerExtension(JabberID from, String message)
    {
	super();
	this.from = from;
	this.message = message;
	// The timestamp records when this object was constructed, not when it is sent.
	this.timestamp = new Date();
	return;
    }//end DelayLoggerExtension(JabberID,String)


    /**
     * Constructor that is for the special case of re-injecting a delayed
     * message back into a conference session.  That message should also have
     * the timestamp preserved from when it was originally received.
     *
     * @param from The address that originated this message on the network
     * @param message The message itself
     * @param stamp The <i>Date</i> when that message was originally received
     */
    public DelayLoggerExtension(JabberID from, String message, Date stamp)
    {
	super();
	this.from = from;
	this.message = message;
	this.timestamp = stamp;
	return;
    }//end DelayLoggerExtension(JabberID,String,Date)


    protected void finalize() throws Throwable
    {
	from = null;
	timestamp = null;
	message = null;
	super.finalize();
	return;
    }//end finalize()


    /**
     * Converts an ISO-format timestamp into a <i>Date</i> object.
     *
     * @param stamp The formatted text string in <i>CCYYMMDDTHHMMSS</i>
     *              format, where:
     *              <ul>
     *              <i>CC</i> is century
     *              <i>YY</i> is year
     *              <i>MM</i> is month
     *              <i>DD</i> is day
     *              <i>T</i> is a separator
     *              <i>HH</i> is hour (24-hour format)
     *              <i>MM</i> is minutes
     *              <i>SS</i> is seconds
     *              </ul>
     * @return The date corresponding to the timestamp
     * @throws java.lang.NumberFormatException if a problem occurrs parsing the
     *         timestamp
     */
    private static Date convertFromISO(String stamp) throws NumberFormatException
    {
	// Worked example: "20020315T140509" gives 2002-03-15 14:05:09. Character 8, the 'T', is
	// skipped without being checked. The fields are read in UTC, as the protocol writes them, with
	// no milliseconds.
	Calendar temp_calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	temp_calendar.clear();
	int year = Integer.parseInt(stamp.substring(0,4));
	int month = Integer.parseInt(stamp.substring(4,6));
	int day = Integer.parseInt(stamp.substring(6,8));
	int hour = Integer.parseInt(stamp.substring(9,11));
	int minutes = Integer.parseInt(stamp.substring(11,13));
	int seconds = Integer.parseInt(stamp.substring(13,15));
	// Calendar months are zero-based, so "03" becomes 2, which is March.
	temp_calendar.set(year,(month - 1),day,hour,minutes,seconds);
	return temp_calendar.getTime();
    }//end convertFromISO(String)


    /**
     * Converts a <i>Date</i> object into ISO-format timestamp text.
     *
     * @param stamp The date object
     * @return The formatted text string in <i>CCYYMMDDTHHMMSS</i>
     *         format, where:
     *         <ul>
     *         <i>CC</i> is century
     *         <i>YY</i> is year
     *         <i>MM</i> is month
     *         <i>DD</i> is day
     *         <i>T</i> is a separator
     *         <i>HH</i> is hour (24-hour format)
     *         <i>MM</i> is minutes
     *         <i>SS</i> is seconds
     *         </ul>
     */
    private static String convertToISO(Date stamp)
    {
	Calendar temp_calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	String temp_string;
	temp_calendar.setTime(stamp);
	// Prefixing "000" and keeping the last four characters pads the year to four digits. For
	// example, 987 gives "000987" and then "0987", and 2002 gives "0002002" and then "2002".
	StringBuffer temp_buffer = new StringBuffer("000");
	temp_buffer.append(Integer.toString(temp_calendar.get(Calendar.YEAR)));
	temp_string = temp_buffer.toString();
	StringBuffer return_string = new StringBuffer(temp_string.substring(temp_string.length() - 4));
	temp_buffer.setLength(0);
	// +1 undoes the zero-based month. "0"+"3" gives "03", and "0"+"12" gives "012", which is cut
	// to "12".
	temp_buffer.append("0").append(Integer.toString(temp_calendar.get(Calendar.MONTH) + 1));
	temp_string = temp_buffer.toString();
	return_string.append(temp_string.substring(temp_string.length() - 2));//only 2 digits, wrap last ones
	temp_buffer.setLength(0);
	temp_buffer.append("0").append(Integer.toString(temp_calendar.get(Calendar.DATE)));
	temp_string = temp_buffer.toString();
	return_string.append(temp_string.substring(temp_string.length() - 2)).append('T');
	temp_buffer.setLength(0);
	// HOUR_OF_DAY gives 0 to 23, which matches the 24-hour HH field that convertFromISO reads
	// back.
	temp_buffer.append("0").append(Integer.toString(temp_calendar.get(Calendar.HOUR_OF_DAY)));
	temp_string = temp_buffer.toString();
	return_string.append(temp_string.substring(temp_string.length() - 2));
	temp_buffer.setLength(0);
	temp_buffer.append("0").append(Integer.toString(temp_calendar.get(Calendar.MINUTE)));
	temp_string = temp_buffer.toString();
	return_string.append(temp_string.substring(temp_string.length() - 2));
	temp_buffer.setLength(0);
	temp_buffer.append("0").append(Integer.toString(temp_calendar.get(Calendar.SECOND)));
	temp_string = temp_buffer.toString();
	return_string.append(temp_string.substring(temp_string.length() - 2));
	return return_string.toString();
    }//end convertToISO(Date)


    /**
     * <b>Semi-private.  Not for public use.</b>
     * <p>
     * Registers a creator that can generate instances of this class with an
     * <i>StandardExtensionCreator</i> object.
     *
     * @param creator The request creator
     */
    public static void register(StandardExtensionCreator creator)
    {
	// Registered under "message" together with the "jabber:x:delay" namespace. Every match is
	// built through the event constructor.
	creator.registerExtension("message","jabber:x:delay",new Creator() {
		public DirectPacket createPacket(ElementDataEvent event)
		{
		    return new DelayLoggerExtension(event);
		}//end createPacket(ElementDataEvent)
	    });
	return;
    }//end register(StandardExtensionCreator)


    /**
     * Returns a new listener that appends incoming character data to the
     * message carried by this extension.
     *
     * @return The listener instance reference
     */
    public DataListener getInputHandler()
    {
	// Each call returns a new handler, but all of them append to this object's single message
	// field.
	return new DelayLoggerExtensionInput();
    }//end getInputHandler()


    /**
     * Returns the content of this packet extension object in properly encoded
     * XML syntax.
     *
     * @return The XML text
     */
    public String formatAsXML() throws Exception
    {
	// "from" and the message text are escaped. "stamp" is not escaped because convertToISO emits
	// only digits and 'T'. A null message gives the self-closing form.
	StringBuffer return_string = new StringBuffer("<x xmlns=\"jabber:x:delay\"");
	if (from != null) {
	    return_string.append(" from=\"");
	    Utility.escapeStringXML(return_string,from.getStringValue(true));
	    return_string.append('"');
	}//end if
	if (timestamp != null) {
	    return_string.append(" stamp=\"").append(convertToISO(timestamp)).append('"');
	}//end if
	if (message != null) {
	    return_string.append('>');
	    Utility.escapeStringXML(return_string,message);
	    return_string.append("</x>");
	} else {
	    return_string.append("/>");
	}//end if
	return return_string.toString();
    }//end formatAsXML()


    /**
     * Retrieves from the logger extension the address that originated this
     * message on the network.
     */
    public final JabberID getFrom()
    {
	return from;
    }//end getFrom()


    /**
     * Assigns to the logger extension the address that originated this
     * message on the network.
     *
     * @param new_from The new originating address
     */
    public final void setFrom(JabberID new_from)
    {
	from = new_from;
	return;
    }//end setFrom(JabberID)


    /**
     * Retrieves from the logger extension the timestamp at which this message
     * was processed or generated by the server.
     */
    public final Date getTimestamp()
    {
	return timestamp;
    }//end getTimestamp()


    /**
     * Assigns to the logger extension the timestamp at which this message
     * was processed or generated by the server.
     *
     * @param new_timestamp The new timestamp
     */
    public final void setTimestamp(Date new_timestamp)
    {
	timestamp = new_timestamp;
	return;
    }//end setTimestamp(Date)


    /**
     * Retrieves from the logger extension the formatted message to be logged.
     */
    public final String getMessage()
    {
	return message;
    }//end getMessage()


    /**
     * Assigns to the logger extension the formatted message to be logged.
     *
     * @param new_message The new message
     */
    public final void setMessage(String new_message)
    {
	message = new_message;
	return;
    }//end setMessage(String)


}//end class DelayLoggerExtension
