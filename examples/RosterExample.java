import java.util.Enumeration;

import org.alrovex.webb.JabberConnection;
import org.alrovex.webb.JabberID;
import org.alrovex.webb.packet.AuthenticationPacket;
import org.alrovex.webb.packet.InfoQueryPacket;
import org.alrovex.webb.packet.Packet;
import org.alrovex.webb.packet.RegistrationPacket;
import org.alrovex.webb.packet.RosterItem;
import org.alrovex.webb.packet.RosterPacket;

/**
 * Connects to a Jabber server, registers an account, logs in with the digest, adds a roster
 * item, reads the roster back, and prints what came back.
 *
 *   java -cp 'target/classes:target/lib/*' examples/RosterExample.java HOST PORT DOMAIN
 */
public class RosterExample {
	static Packet reply;

	/** sends a packet and pumps the stream until the server's answer has come in */
	static Packet ask(JabberConnection connection, Packet packet) throws Exception {
		reply = null;
		connection.send(packet);
		while (reply == null)
			connection.readPump();
		return reply;
	}

	public static void main(String[] args) throws Exception {
		String domain = args[2];
		JabberConnection connection = new JabberConnection();
		connection.addJabberConnectionListener(evt -> reply = evt.getPacket());
		connection.connect(args[0], Integer.parseInt(args[1]), domain);
		System.out.println("connected to " + domain + ", stream id " + connection.getID());

		RegistrationPacket form = (RegistrationPacket)ask(connection, new RegistrationPacket(new JabberID(domain), false, "reg1"));
		System.out.println("registration instructions: " + form.getInstructions());
		RegistrationPacket registration = new RegistrationPacket(form, "reg2");
		registration.setFieldValue("username", "alice");
		registration.setFieldValue("password", "secret");
		// a plain result iq says done; an error comes back with the query, as a RegistrationPacket
		Packet registered = ask(connection, registration);
		if (registered instanceof RegistrationPacket)
			System.out.println("register alice: error " + ((RegistrationPacket)registered).getErrorType() + " " + ((RegistrationPacket)registered).getErrorMessage());
		else
			System.out.println("register alice: " + ((InfoQueryPacket)registered).getType());

		InfoQueryPacket login = (InfoQueryPacket)ask(connection, new AuthenticationPacket(connection, "alice", "secret", "example"));
		System.out.println("digest login: " + login.getType());

		RosterPacket add = new RosterPacket(null, null, "set", "roster1");
		RosterItem friend = new RosterItem(JabberID.parse("bob@" + domain), "Bob");
		friend.addGroup("Friends");
		add.putRosterItem(friend, true);
		System.out.println("add roster item: " + ((InfoQueryPacket)ask(connection, add)).getType());

		RosterPacket roster = (RosterPacket)ask(connection, new RosterPacket(null, null, "get", "roster2"));
		System.out.println("roster has " + roster.getNumRosterItems() + " item(s):");
		for (Enumeration e = roster.getRosterItems(); e.hasMoreElements(); )
			System.out.println("  " + e.nextElement());

		connection.close(false);
	}
}
