/*
 * STAND-IN: a small Jabber server for trying webb by hand, not a real server.  A Jabber
 * server can't be had here, so this one answers what the library sends: stream headers,
 * registration, login (plain and digest), roster, agents, a user directory with search, and
 * presence and message routing between connected users.  JDK classes only, with its own
 * small XML reader; one thread per client; all state in memory, gone when it stops.  It
 * listens on 127.0.0.1 only.
 *
 *   java stubs/StandInJabberServer.java PORT [DOMAIN]      (DOMAIN defaults to localhost)
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInJabberServer
{
  static final String STREAM_NS = "http://etherx.alrovex.org/streams";

  /** an XML element: name as written, attributes in order, children (Element or String) */
  static class Element
  {
    final String name;
    final Map<String, String> attrs = new LinkedHashMap<>();
    final List<Object> children = new ArrayList<>();

    Element(String name) { this.name = name; }

    Element attr(String n, String v) { if (v != null) attrs.put(n, v); return this; }
    Element add(Object child) { children.add(child); return this; }
    Element add(String child_name, String text) { return add(new Element(child_name).add(text)); }

    Element child(String n)
    {
      for (Object c : children) if (c instanceof Element && ((Element)c).name.equals(n)) return (Element)c;
      return null;
    }

    List<Element> elements()
    {
      List<Element> list = new ArrayList<>();
      for (Object c : children) if (c instanceof Element) list.add((Element)c);
      return list;
    }

    String text()
    {
      StringBuilder b = new StringBuilder();
      for (Object c : children) if (c instanceof String) b.append(c);
      return b.toString();
    }

    String childText(String n) { Element e = child(n); return (e == null) ? null : e.text(); }

    void write(StringBuilder out, boolean close)
    {
      out.append('<').append(name);
      attrs.forEach((n, v) -> out.append(' ').append(n).append("='").append(escape(v)).append('\''));
      if (close && children.isEmpty()) { out.append("/>"); return; }
      out.append('>');
      for (Object c : children)
        if (c instanceof Element) ((Element)c).write(out, true); else out.append(escape((String)c));
      if (close) out.append("</").append(name).append('>');
    }

    public String toString() { StringBuilder b = new StringBuilder(); write(b, true); return b.toString(); }
  }

  static String escape(String s)
  {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
  }

  /** the text with its entities decoded */
  static String decode(String raw) throws IOException
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0 ; i < raw.length() ; ++i)
    {
      if (raw.charAt(i) != '&') { b.append(raw.charAt(i)); continue; }
      int semi = raw.indexOf(';', i);
      if (semi < 0) throw new IOException("malformed XML: unfinished entity");
      String e = raw.substring(i + 1, semi);
      i = semi;
      switch (e)
      {
        case "amp": b.append('&'); break;
        case "lt": b.append('<'); break;
        case "gt": b.append('>'); break;
        case "quot": b.append('"'); break;
        case "apos": b.append('\''); break;
        default:
          try { b.appendCodePoint(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))); }
          catch (RuntimeException bad) { throw new IOException("malformed XML: unknown entity &" + e + ";"); }
      }
    }
    return b.toString();
  }

  /** reads XML from a character stream */
  static class XmlReader
  {
    private final BufferedReader in;
    private int peeked = -2;

    XmlReader(BufferedReader in) { this.in = in; }

    int peek() throws IOException { if (peeked == -2) peeked = in.read(); return peeked; }
    int next() throws IOException { int c = peek(); peeked = -2; if (c < 0) throw new IOException("end of stream"); return c; }

    void expect(char c) throws IOException { if (next() != c) throw new IOException("malformed XML: expected " + c); }
    void skipSpace() throws IOException { while (Character.isWhitespace(peek())) next(); }

    String readName() throws IOException
    {
      StringBuilder b = new StringBuilder();
      while (peek() > 0 && (Character.isLetterOrDigit(peek()) || ":_-.".indexOf(peek()) >= 0)) b.append((char)next());
      if (b.length() == 0) throw new IOException("malformed XML: name expected");
      return b.toString();
    }

    /** text up to the next '<', decoded */
    String readText() throws IOException
    {
      StringBuilder b = new StringBuilder();
      while (peek() != '<') b.append((char)next());
      return decode(b.toString());
    }

    /** after '<': a start tag, or an end tag as an Element named "/name"; empty[0] tells of "/>" */
    Element readTag(boolean[] empty) throws IOException
    {
      if (peek() == '/')
      {
        next();
        Element end = new Element("/" + readName());
        skipSpace(); expect('>');
        return end;
      }
      // A '<!' that starts a comment or CDATA section, or a '<?' inside a packet, fails in
      // readName with 'name expected', while a conforming XML parser accepts them.
      Element e = new Element(readName());
      while (true)
      {
        skipSpace();
        if (peek() == '/') { next(); expect('>'); empty[0] = true; return e; }
        if (peek() == '>') { next(); empty[0] = false; return e; }
        String n = readName();
        skipSpace(); expect('='); skipSpace();
        int quote = next();
        if (quote != '\'' && quote != '"') throw new IOException("malformed XML: quote expected");
        StringBuilder v = new StringBuilder();
        for (int c = next() ; c != quote ; c = next()) v.append((char)c);
        e.attrs.put(n, decode(v.toString()));
      }
    }

    /** after '<': the rest of an element with its children, or an end tag as in readTag */
    Element readBody() throws IOException
    {
      boolean[] empty = new boolean[1];
      Element e = readTag(empty);
      if (e.name.startsWith("/") || empty[0]) return e;
      while (true)
      {
        String t = readText();
        if (!t.isEmpty()) e.add(t);
        expect('<');
        Element child = readBody();
        if (child.name.equals("/" + e.name)) return e;
        if (child.name.startsWith("/")) throw new IOException("malformed XML: mismatched end tag");
        e.add(child);
      }
    }

    /** skips the XML declaration and reads the stream header's start tag */
    Element readHeader() throws IOException
    {
      skipSpace(); expect('<');
      if (peek() == '?')
      {
        while (next() != '>') { }
        skipSpace(); expect('<');
      }
      Element header = readTag(new boolean[1]);
      if (!header.name.equals("stream:stream")) throw new IOException("malformed XML: no stream header");
      return header;
    }

    /** the next whole child of the stream, or null at </stream:stream> */
    Element readElement() throws IOException
    {
      if (!readText().isBlank()) throw new IOException("malformed XML: text outside a packet");
      expect('<');
      Element e = readBody();
      if (e.name.equals("/stream:stream")) return null;
      if (e.name.startsWith("/")) throw new IOException("malformed XML: mismatched end tag");
      return e;
    }
  }

  /** a registered account */
  static class Account
  {
    final String password;
    final Map<String, String> fields;
    final Map<String, Element> roster = new LinkedHashMap<>();
    Account(String password, Map<String, String> fields) { this.password = password; this.fields = fields; }
  }

  static final SecureRandom random = new SecureRandom();
  static final Map<String, Account> accounts = new ConcurrentHashMap<>();
  static final Map<String, Session> sessions = new ConcurrentHashMap<>();
  static String domain;
  static String directory;

  /** one client's connection */
  static class Session implements Runnable
  {
    final Socket socket;
    final OutputStream out;
    String stream_id;
    String user = null;      // set once logged in
    String resource = null;

    Session(Socket socket) throws IOException { this.socket = socket; this.out = socket.getOutputStream(); }

    synchronized void send(String xml) throws IOException { out.write(xml.getBytes(StandardCharsets.UTF_8)); out.flush(); }

    String jid() { return user + "@" + domain + "/" + resource; }

    public void run()
    {
      try
      {
        XmlReader reader = new XmlReader(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
        reader.readHeader();
        byte[] id = new byte[8];
        random.nextBytes(id);
        stream_id = HexFormat.of().formatHex(id);
        StringBuilder header = new StringBuilder("<?xml version='1.0'?>");
        new Element("stream:stream").attr("xmlns:stream", STREAM_NS).attr("xmlns", "jabber:client")
          .attr("from", domain).attr("id", stream_id).write(header, false);
        send(header.toString());
        log("stream " + stream_id + " opened");
        for (Element packet ; (packet = reader.readElement()) != null ; ) handle(packet);
        send("</stream:stream>");
        log("stream " + stream_id + " closed");
      }
      catch (IOException e)
      {
        log("stream " + stream_id + " dropped: " + e.getMessage());
        if (e.getMessage() != null && e.getMessage().startsWith("malformed"))
          try { send("<stream:error>" + escape(e.getMessage()) + "</stream:error></stream:stream>"); } catch (IOException ignored) { }
      }
      finally
      {
        if (user != null) sessions.remove(user, this);
        try { socket.close(); } catch (IOException ignored) { }
      }
    }

    void handle(Element packet) throws IOException
    {
      if (packet.name.equals("iq")) { iq(packet); return; }
      if ((packet.name.equals("presence") || packet.name.equals("message")) && user != null)
      {
        // Routes only to a connected user named in "to", whatever the resource. Presence with no
        // "to" is not sent to roster contacts, and messages for users not connected are dropped,
        // where a Jabber server broadcasts such presence and stores such messages.
        String to = packet.attrs.getOrDefault("to", "").replaceAll("/.*", "");
        Session target = to.endsWith("@" + domain) ? sessions.get(to.substring(0, to.indexOf('@'))) : null;
        if (target != null)
        {
          packet.attrs.put("from", jid());
          target.send(packet.toString());
        }
      }
    }

    void iq(Element iq) throws IOException
    {
      String type = iq.attrs.getOrDefault("type", "get");
      if (!type.equals("get") && !type.equals("set")) return;   // results and errors need no answer
      Element query = iq.elements().isEmpty() ? null : iq.elements().get(0);
      String ns = (query == null) ? "" : query.attrs.getOrDefault("xmlns", "");
      // An iq addressed to another user is answered here, with that user as "from", instead of
      // being passed on to that user as a Jabber server does.
      String to = iq.attrs.getOrDefault("to", domain);
      Element answer;
      if (ns.equals("jabber:iq:register")) answer = register(type, query);
      else if (ns.equals("jabber:iq:auth")) answer = auth(type, query);
      else if (user == null) answer = error(query, "401", "Not logged in");
      else if (ns.equals("jabber:iq:roster")) answer = roster(type, query);
      else if (ns.equals("jabber:iq:agents") && type.equals("get"))
        answer = result(new Element("query").attr("xmlns", ns).add(directoryDefinition(new Element("agent").attr("jid", directory))));
      else if (ns.equals("jabber:iq:agent") && type.equals("get") && to.equals(directory))
        answer = result(directoryDefinition(new Element("query").attr("xmlns", ns)));
      else if (ns.equals("jabber:iq:search") && to.equals(directory)) answer = search(type, query);
      else answer = error(query, "501", "Not Implemented");
      answer.attr("id", iq.attrs.get("id")).attr("from", to);
      if (user != null) answer.attr("to", jid());
      send(answer.toString());
    }

    /** the user directory's agent definition, added to e */
    static Element directoryDefinition(Element e)
    {
      return e.add("name", "User Directory").add("description", "Search the users of " + domain)
        .add("service", "jud").add(new Element("search")).add(new Element("register"));
    }

    static Element result(Element query)
    {
      Element iq = new Element("iq").attr("type", "result");
      return (query == null) ? iq : iq.add(query);
    }

    static Element error(Element query, String code, String message)
    {
      Element iq = new Element("iq").attr("type", "error");
      if (query != null) iq.add(query);
      return iq.add(new Element("error").attr("type", code).add(message));
    }

    Element register(String type, Element query)
    {
      if (type.equals("get"))
        return result(new Element("query").attr("xmlns", "jabber:iq:register")
          .add("instructions", "Choose a username and password to register with " + domain + ".")
          .add(new Element("username")).add(new Element("password")).add("key", stream_id));
      if (query.child("remove") != null)
      {
        if (user == null) return error(query, "401", "Not logged in");
        accounts.remove(user);
        log("account " + user + " removed");
        return result(null);
      }
      String name = query.childText("username"), password = query.childText("password");
      if (name == null || name.isEmpty() || password == null || !name.matches("[^@/<>&'\" ]+"))
        return error(query, "406", "A username and a password are needed");
      Map<String, String> fields = new LinkedHashMap<>();
      for (Element field : query.elements())
        if (!field.name.equals("password") && !field.name.equals("key")) fields.put(field.name, field.text());
      if (accounts.putIfAbsent(name, new Account(password, fields)) != null)
        return error(query, "409", "Username Not Available");
      log("account " + name + " registered");
      return result(null);
    }

    Element auth(String type, Element query) throws IOException
    {
      if (type.equals("get"))
        return result(new Element("query").attr("xmlns", "jabber:iq:auth")
          .add(new Element("username").add(query.childText("username") == null ? "" : query.childText("username")))
          .add(new Element("password")).add(new Element("digest")).add(new Element("resource")));
      String name = query.childText("username"), resource = query.childText("resource");
      Account account = (name == null) ? null : accounts.get(name);
      boolean ok = account != null && resource != null && !resource.isEmpty();
      if (ok && query.child("digest") != null) ok = query.childText("digest").equalsIgnoreCase(sha1(stream_id + account.password));
      else if (ok) ok = account.password.equals(query.childText("password"));
      if (!ok) return error(query, "401", "Unauthorized");
      user = name;
      this.resource = resource;
      // One session per username: a second login replaces the first in routing, and the first
      // session's end then removes nothing, since remove(user, this) no longer matches. A Jabber
      // server keeps one session per resource.
      sessions.put(user, this);
      log(jid() + " logged in");
      return result(null);
    }

    Element roster(String type, Element query)
    {
      Map<String, Element> roster = accounts.containsKey(user) ? accounts.get(user).roster : new LinkedHashMap<>();
      synchronized (roster)
      {
        if (type.equals("get"))
        {
          Element items = new Element("query").attr("xmlns", "jabber:iq:roster");
          roster.values().forEach(items::add);
          return result(items);
        }
        // Subscription and ask are stored as the client sent them, and no roster push follows. A
        // Jabber server sets these states itself and pushes each change to the user's sessions.
        for (Element item : query.elements())
        {
          String jid = item.attrs.get("jid");
          if (!item.name.equals("item") || jid == null) continue;
          if ("remove".equals(item.attrs.get("subscription"))) { roster.remove(jid); continue; }
          Element stored = new Element("item").attr("jid", jid).attr("name", item.attrs.get("name"))
            .attr("subscription", item.attrs.getOrDefault("subscription", "none")).attr("ask", item.attrs.get("ask"));
          for (Element group : item.elements()) if (group.name.equals("group")) stored.add("group", group.text());
          roster.put(jid, stored);
        }
        return result(null);
      }
    }

    Element search(String type, Element query)
    {
      Element answer = new Element("query").attr("xmlns", "jabber:iq:search");
      if (type.equals("get"))
        return result(answer.add("instructions", "Fill in a field to search the users of " + domain + ".")
          .add(new Element("username")).add(new Element("name")).add(new Element("email")));
      accounts.forEach((name, account) -> {
        Map<String, String> fields = new LinkedHashMap<>(account.fields);
        fields.put("username", name);
        for (Element f : query.elements())
        {
          String want = f.text().toLowerCase();
          if (!want.isEmpty() && !fields.getOrDefault(f.name, "").toLowerCase().contains(want)) return;
        }
        Element item = new Element("item").attr("jid", name + "@" + domain);
        fields.forEach(item::add);
        answer.add(item);
      });
      return result(answer);
    }
  }

  static String sha1(String s)
  {
    try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))); }
    catch (Exception e) { throw new IllegalStateException(e); }
  }

  static void log(String s) { System.out.println("[stand-in] " + s); }

  public static void main(String[] args) throws IOException
  {
    if (args.length < 1) { System.err.println("usage: java stubs/StandInJabberServer.java PORT [DOMAIN]"); System.exit(2); }
    domain = (args.length > 1) ? args[1] : "localhost";
    directory = "users." + domain;
    try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1")))
    {
      log("listening on 127.0.0.1:" + server.getLocalPort() + " for " + domain);
      while (true)
      {
        Thread t = new Thread(new Session(server.accept()));
        t.start();
      }
    }
  }
}
