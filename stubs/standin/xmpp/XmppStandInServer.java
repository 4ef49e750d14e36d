// Stand-in for the cloud XMPP service and the home gateways behind it (servers that are not
// rebuilt): a plain XMPP server on loopback that keeps its own state (accounts, the gateways of
// an account, each gateway's tables of devices, sensors, scenes, cameras) and answers what the
// app sends: stream, SASL PLAIN, bind, session, urn:nexuc:sm enable, ping, nq:profile, nq:inform,
// nq:roster, nq:pwd, private data and files, vCard, the sensor history (nq:sensor:data) from the
// values its gateways kept; a second login of an account is told to its
// other sessions (ne:conflict); and, playing a gateway's JID (<nid>@vhome.
// <domain>/GW), nq:m-p queries and nq:m-p / nq:m-op commands, which change that gateway's state
// (element commands, sensors' linkages kept whole, events and their switches, custom scenes); and,
// after a change, the changed objects (ne:m-rs) to the phones of the accounts holding the gateway;
// and, asked by a test, a gateway's alarm message (ne:m-s), a camera that joined a gateway (its
// presence) or a service notification (StarClouders:iq:notification, whose answers it keeps) to an
// account's phones.
package standin.xmpp;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmppStandInServer {
    private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
    /** The epid of the gateway's event switch element; events' epids follow it. */
    private static final int EVENT_SWITCHES = 36865;
    private static final String[] KEY_ATTRIBUTES = {"Did", "did", "PId", "epid", "niDid", "LId", "lid", "Lid", "nid", "id"};
    /** The values a sensor reports, as nq:sensor:data names them: object 1 is the first. */
    private static final String[] SENSOR_VALUES = {"temperature", "humidity", "light", "pm25", "co2", "formaldehyde"};

    /** One account of the service. */
    public static class Account {
        public final String user;
        public volatile String password;
        public volatile String name;
        public volatile String phone;
        public volatile String mail;
        /** The account's independent password (nq:pwd), apart from its login password. */
        public volatile String independentPassword;
        public final List<Gateway> gateways = new CopyOnWriteArrayList<Gateway>();
        public final Map<String, String> inform = new ConcurrentHashMap<String, String>();
        public final Map<String, String> login = new ConcurrentHashMap<String, String>();
        final Map<String, List<Node>> privateStore = new ConcurrentHashMap<String, List<Node>>();

        Account(String user, String password) {
            this.user = user;
            this.password = password;
            this.name = user;
        }
    }

    /** One home gateway: its tables of rows (devices, sensors, scenes, cameras) by element name. */
    public static class Gateway {
        public final String nid;
        public volatile String name;
        /** An offline gateway answers nothing: the service replies recipient-unavailable. */
        public volatile boolean online = true;
        public final Map<String, List<Map<String, String>>> tables =
                new ConcurrentHashMap<String, List<Map<String, String>>>();
        /**
         * Each sensor's linkages (epid to its reactor items, kept whole); table "linkage" lists them
         * (epid, lid, name and the trigger's oid and val).
         */
        final Map<String, List<Node>> linkages = new ConcurrentHashMap<String, List<Node>>();
        int lastLid;
        /** The gateway's configuration file (its floors, areas and elements) as the service keeps it. */
        public volatile String conf;

        Gateway(String nid, String name) {
            this.nid = nid;
            this.name = name;
        }

        /** The rows of a table, made on first use (once: a test reads them while the server writes). */
        public synchronized List<Map<String, String>> table(String element) {
            List<Map<String, String>> rows = tables.get(element);
            if (rows == null) {
                rows = new CopyOnWriteArrayList<Map<String, String>>();
                tables.put(element, rows);
            }
            return rows;
        }

        /** Adds a row given as name, value, name, value... */
        public Map<String, String> addRow(String element, String... attributes) {
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i + 1 < attributes.length; i += 2) {
                row.put(attributes[i], attributes[i + 1]);
            }
            table(element).add(row);
            return row;
        }
    }

    private final String domain;
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private ServerSocket serverSocket;
    private volatile boolean running;
    private int streamIds;

    public XmppStandInServer(String domain) {
        this.domain = domain;
    }

    public Account addAccount(String user, String password) {
        Account account = new Account(user, password);
        accounts.put(user, account);
        return account;
    }

    public Account getAccount(String user) {
        return accounts.get(user);
    }

    public Gateway addGateway(String user, String nid, String name) {
        Gateway gateway = new Gateway(nid, name);
        accounts.get(user).gateways.add(gateway);
        return gateway;
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        running = true;
        Thread acceptor = new Thread("xmpp stand-in server") {
            public void run() {
                while (running) {
                    try {
                        final Socket socket = serverSocket.accept();
                        clients.add(socket);
                        Thread t = new Thread("xmpp stand-in session") {
                            public void run() {
                                new Session(socket).run();
                            }
                        };
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        if (running) e.printStackTrace();
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : clients) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    private synchronized String nextStreamId() {
        return "s" + (++streamIds);
    }

    /** An element read from the client: name, namespace, attributes, children, text. */
    static class Node {
        String name;
        String ns;
        final Map<String, String> attrs = new LinkedHashMap<String, String>();
        final List<Node> children = new ArrayList<Node>();
        String text = "";

        static Node read(XmlPullParser parser) throws Exception {
            Node node = new Node();
            node.name = parser.getName();
            node.ns = parser.getNamespace();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                node.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            int depth = parser.getDepth();
            StringBuilder text = new StringBuilder();
            while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    node.children.add(read(parser));
                } else if (parser.getEventType() == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                }
            }
            node.text = text.toString();
            return node;
        }

        Node child(String name) {
            for (Node c : children) {
                if (c.name.equals(name)) return c;
            }
            return null;
        }

        String childText(String name) {
            Node c = child(name);
            return c == null ? null : c.text;
        }

        void write(StringBuilder out, String parentNs) {
            out.append('<').append(name);
            if (ns != null && ns.length() > 0 && !ns.equals(parentNs)) {
                out.append(" xmlns=\"").append(esc(ns)).append('"');
            }
            for (Map.Entry<String, String> a : attrs.entrySet()) {
                out.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
            }
            if (children.isEmpty() && text.length() == 0) {
                out.append("/>");
                return;
            }
            out.append('>').append(esc(text));
            for (Node c : children) {
                c.write(out, ns);
            }
            out.append("</").append(name).append('>');
        }
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The ids of the result IQs the phones sent back (the answers to the service's notifications). */
    public final List<String> results = new CopyOnWriteArrayList<String>();

    /** The bound sessions, told of a later login of their account (ne:conflict). */
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();

    private class Session {
        private final Socket socket;
        private Writer out;
        private Account account;
        private boolean authenticated;
        private String jid;
        private String ticket;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                int streamDepth = -1;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        if ("stream".equals(parser.getName())) {
                            streamDepth = parser.getDepth();
                            openStream();
                        } else if (parser.getDepth() == streamDepth + 1) {
                            handle(Node.read(parser));
                        }
                    } else if (event == XmlPullParser.END_TAG && "stream".equals(parser.getName())) {
                        send("</stream:stream>");
                        break;
                    }
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                sessions.remove(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                clients.remove(socket);
            }
        }

        private void send(String xml) throws IOException {
            synchronized (out) {
                out.write(xml);
                out.flush();
            }
        }

        private void openStream() throws IOException {
            StringBuilder s = new StringBuilder("<stream:stream xmlns=\"jabber:client\" "
                    + "xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\" from=\"")
                    .append(domain).append("\" id=\"").append(nextStreamId()).append("\"><stream:features>");
            if (authenticated) {
                s.append("<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/>")
                        .append("<session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>");
            } else {
                s.append("<mechanisms xmlns=\"").append(SASL_NS).append("\"><mechanism>PLAIN</mechanism></mechanisms>");
            }
            send(s.append("</stream:features>").toString());
        }

        private void handle(Node stanza) throws IOException {
            if ("auth".equals(stanza.name) && SASL_NS.equals(stanza.ns)) {
                authenticate(stanza);
            } else if ("enable".equals(stanza.name)) {
                if ("urn:nexuc:sm".equals(stanza.ns)) send("<enabled xmlns=\"urn:nexuc:sm\"/>");
            } else if ("iq".equals(stanza.name)) {
                iq(stanza);
            } else if ("presence".equals(stanza.name) && authenticated && stanza.attrs.get("to") == null
                    && stanza.attrs.get("type") == null) {
                // the first available presence is answered with the presence of the account's gateways,
                // from the bare address the roster names them by (the app keys presence by it)
                for (Gateway g : account.gateways) {
                    send("<presence from=\"" + esc(g.nid) + "@vhome." + domain + "\" to=\"" + esc(jid) + "\""
                            + (g.online ? "" : " type=\"unavailable\"") + "/>");
                }
                cameraPresence();
            }
            // messages and receipts need no answer
        }

        /** A login of this session's account from another phone: the account's other sessions hear of it. */
        private void notifyConflict(Node device) throws IOException {
            String model = device == null ? null : device.attrs.get("model");
            for (Session other : sessions) {
                if (other.account == account && other.jid != null) {
                    other.send("<message from=\"" + esc(domain) + "\" to=\"" + esc(other.jid) + "\">"
                            + "<e xmlns=\"ne:conflict\"><loader mo=\"" + esc(model) + "\" os=\""
                            + esc(device == null ? null : device.attrs.get("os")) + "\" sn=\""
                            + esc(device == null ? null : device.attrs.get("deviceid")) + "\" mac=\""
                            + esc(device == null ? null : device.attrs.get("mac")) + "\"/></e></message>");
                }
            }
            sessions.add(this);
        }

        /** The cameras of the gateways' camera tables (_niOdlT) are online, each under its Did. */
        private void cameraPresence() throws IOException {
            for (Gateway g : account.gateways) {
                for (Map<String, String> camera : g.table("_niOdlT")) {
                    send("<presence from=\"" + esc(camera.get("Did")) + "\" to=\"" + esc(jid) + "\"/>");
                }
            }
        }

        private void authenticate(Node auth) throws IOException {
            String[] parts = new String(Base64.getMimeDecoder().decode(auth.text.trim()), StandardCharsets.UTF_8)
                    .split("\0", -1);
            Account candidate = parts.length == 3 ? accounts.get(parts[1]) : null;
            if (candidate != null && candidate.password.equals(parts[2])) {
                account = candidate;
                authenticated = true;
                send("<success xmlns=\"" + SASL_NS + "\"/>");
            } else {
                send("<failure xmlns=\"" + SASL_NS + "\"><not-authorized/></failure>");
            }
        }

        private void iq(Node iq) throws IOException {
            String id = iq.attrs.get("id");
            String type = iq.attrs.get("type");
            String to = iq.attrs.get("to");
            Node query = iq.children.isEmpty() ? null : iq.children.get(0);
            if ("result".equals(type)) results.add(String.valueOf(id));
            if ("result".equals(type) || "error".equals(type)) return;
            if (query == null) {
                error(iq, "bad-request");
                return;
            }
            if ("bind".equals(query.name)) {
                if (!authenticated) {
                    error(iq, "not-authorized");
                    return;
                }
                String resource = query.childText("resource");
                jid = account.user + "@" + domain + "/" + (resource == null ? "Smart" : resource);
                Node device = query.child("device");
                if (device != null) account.login.putAll(device.attrs);
                result(iq, "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + esc(jid) + "</jid></bind>");
                notifyConflict(device);
                return;
            }
            if (!authenticated) {
                error(iq, "not-authorized");
                return;
            }
            if ("session".equals(query.name) || "urn:xmpp:ping".equals(query.ns)) {
                result(iq, null);
            } else if (to != null && to.endsWith("/GW")) {
                gateway(iq, to, query);
            } else if ("nq:roster".equals(query.ns)) {
                StringBuilder s = new StringBuilder("<q xmlns=\"nq:roster\">");
                for (Gateway g : account.gateways) {
                    s.append("<i nid=\"").append(esc(g.nid)).append("@vhome.").append(domain)
                            .append("\" na=\"").append(esc(g.name)).append("\" did=\"").append(esc(g.nid))
                            .append("\" sub=\"0\" dt=\"20\"/>");
                }
                result(iq, s.append("</q>").toString());
            } else if ("nq:ticket".equals(query.ns)) {
                // the ticket the gateway's LAN tables ask for, one per session
                if (ticket == null) ticket = java.util.UUID.randomUUID().toString();
                result(iq, "<q xmlns=\"nq:ticket\"><ticket>" + ticket + "</ticket></q>");
            } else if ("nq:profile".equals(query.ns)) {
                result(iq, "<q xmlns=\"nq:profile\"><profile nid=\"" + esc(account.user) + "\" na=\""
                        + esc(account.name) + "\" ph=\"" + esc(account.phone) + "\" mail=\""
                        + esc(account.mail) + "\"/></q>");
            } else if ("nq:inform".equals(query.ns)) {
                for (Node c : query.children) {
                    for (Map.Entry<String, String> a : c.attrs.entrySet()) {
                        account.inform.put(c.name + "." + a.getKey(), a.getValue());
                    }
                }
                result(iq, null);
            } else if ("nq:pwd".equals(query.ns)) {
                if ("set".equals(type)) {
                    String pwd = query.childText("pwd");
                    if (pwd == null) {
                        error(iq, "bad-request");
                        return;
                    }
                    account.independentPassword = pwd;
                    result(iq, null);
                } else if (account.independentPassword == null) {
                    result(iq, "<q xmlns=\"nq:pwd\"/>");
                } else {
                    result(iq, "<q xmlns=\"nq:pwd\"><pwd>" + esc(account.independentPassword) + "</pwd></q>");
                }
            } else if ("nq:privdata".equals(query.ns) || "nq:privfile".equals(query.ns)) {
                // kept by the asked element's owner and gateway (unid, dnid)
                Node asked = query.children.isEmpty() ? new Node() : query.children.get(0);
                String key = query.ns + " " + asked.attrs.get("unid") + " " + asked.attrs.get("dnid");
                List<Node> stored = account.privateStore.get(key);
                if ("set".equals(type)) {
                    account.privateStore.put(key, new ArrayList<Node>(query.children));
                    result(iq, null);
                } else {
                    Node reply = new Node();
                    reply.name = "q";
                    reply.ns = query.ns;
                    // the asked element (conf, file) is answered, holding what a set kept for it
                    reply.children.addAll(stored != null ? stored : query.children);
                    // a file answer names where the service keeps the files
                    if ("nq:privfile".equals(query.ns)) {
                        for (Node file : reply.children) file.attrs.put("url", domain + "/privfile");
                    }
                    StringBuilder s = new StringBuilder();
                    reply.write(s, "jabber:client");
                    result(iq, s.toString());
                }
            } else if ("vcard-temp".equals(query.ns)) {
                result(iq, "<vCard xmlns=\"vcard-temp\"/>");
            } else if ("nq:sensor:data".equals(query.ns)) {
                sensorHistory(iq, query);
            } else {
                error(iq, "feature-not-implemented");
            }
        }

        /**
         * Sensor history (nq:sensor:data): each asked value (an element per sensor type, named as
         * the app's types are: temperature is object 1 ... formaldehyde object 6) of sensor sn on
         * gateway dnid is answered with the values the gateway held for that object from start to
         * stop, each with its time.
         */
        private void sensorHistory(Node iq, Node query) throws IOException {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            StringBuilder reply = new StringBuilder("<q xmlns=\"nq:sensor:data\">");
            try {
                for (Node tag : query.children) {
                    String oid = String.valueOf(java.util.Arrays.asList(SENSOR_VALUES).indexOf(tag.name) + 1);
                    long start = tag.attrs.get("start") == null ? 0 : format.parse(tag.attrs.get("start")).getTime();
                    long stop = tag.attrs.get("stop") == null ? Long.MAX_VALUE : format.parse(tag.attrs.get("stop")).getTime();
                    reply.append('<').append(tag.name).append(" next=\"0\">");
                    for (Gateway g : account.gateways) {
                        if (!g.nid.equals(tag.attrs.get("dnid"))) continue;
                        for (Map<String, String> value : g.table("history")) {
                            long time = Long.parseLong(value.get("time"));
                            if (value.get("epid").equals(tag.attrs.get("sn")) && oid.equals(value.get("oid"))
                                    && time >= start && time <= stop) {
                                reply.append("<i value=\"").append(esc(value.get("val"))).append("\" time=\"")
                                        .append(esc(format.format(new java.util.Date(time)))).append("\"/>");
                            }
                        }
                    }
                    reply.append("</").append(tag.name).append('>');
                }
            } catch (java.text.ParseException e) {
                error(iq, "bad-request");
                return;
            }
            result(iq, reply.append("</q>").toString());
        }

        /** Plays the gateway: nq:m-p get reads tables, nq:m-p set and nq:m-op change them. */
        private void gateway(Node iq, String to, Node query) throws IOException {
            String nid = to.substring(0, to.indexOf('@') < 0 ? to.indexOf('/') : to.indexOf('@'));
            Gateway gateway = null;
            for (Gateway g : account.gateways) {
                if (g.nid.equals(nid)) gateway = g;
            }
            if (gateway == null || !gateway.online) {
                error(iq, "recipient-unavailable");
                return;
            }
            boolean get = "get".equals(iq.attrs.get("type"));
            boolean answered = get;
            List<Map<String, String>> changed = new ArrayList<Map<String, String>>();
            StringBuilder reply = new StringBuilder("<q xmlns=\"").append(esc(query.ns)).append("\">");
            for (Node element : query.children) {
                List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
                Map<String, String> head = new LinkedHashMap<String, String>(element.attrs);
                String op = head.remove("op");
                if (!head.isEmpty()) entries.add(head);
                for (Node i : element.children) {
                    entries.add(new LinkedHashMap<String, String>(i.attrs));
                }
                List<Map<String, String>> rows = gateway.table(element.name);
                if (get && element.attrs.containsKey("GwDevinf")) {
                    // GwDevinf lists the fields asked for ("Sver&Did&..."): each is answered from
                    // the gateway's own info (its Did and Name, then its _gwDevinf row)
                    Map<String, String> info = new LinkedHashMap<String, String>();
                    info.put("Did", gateway.nid);
                    info.put("Name", gateway.name);
                    for (Map<String, String> row : rows) info.putAll(row);
                    Map<String, String> asked = new LinkedHashMap<String, String>();
                    for (String field : element.attrs.get("GwDevinf").split("&")) {
                        if (info.containsKey(field)) asked.put(field, info.get(field));
                    }
                    appendAttributes(reply.append('<').append(element.name), asked);
                    reply.append("/>");
                    continue;
                }
                if ("linkage".equals(element.name)) {
                    linkage(gateway, element, get, op, reply);
                    continue;
                }
                if ("virtualunit".equals(element.name)) {
                    if (virtualUnits(gateway, element, get, op, reply)) answered = true;
                    continue;
                }
                if ("timer".equals(element.name) && timer(gateway, get, op, entries, reply)) {
                    answered = true;
                    continue;
                }
                if ("_shCLampPrjT".equals(element.name) && "add".equals(op)) schemeKeys(rows, entries);
                if (get) {
                    changed.addAll(setObjects(gateway, rows, entries));
                    List<Map<String, String>> found = new ArrayList<Map<String, String>>();
                    for (Map<String, String> row : rows) {
                        if (entries.isEmpty() || matchesAny(row, entries)) found.add(row);
                    }
                    if ("eps".equals(element.name)) found.addAll(eventSwitches(gateway, entries));
                    // as the app writes them: one entry on the element itself, more as i children
                    reply.append('<').append(element.name);
                    if (found.size() == 1) {
                        appendAttributes(reply, found.get(0));
                        reply.append("/>");
                    } else {
                        reply.append('>');
                        for (Map<String, String> row : found) {
                            appendAttributes(reply.append("<i"), row);
                            reply.append("/>");
                        }
                        reply.append("</").append(element.name).append('>');
                    }
                } else if ("eps".equals(element.name)) {
                    changed.addAll(setObjects(gateway, rows, entries));
                } else {
                    for (Map<String, String> entry : entries) {
                        Map<String, String> row = findByKey(rows, entry);
                        if ("del".equals(op)) {
                            if (row != null) rows.remove(row);
                        } else if (row != null && !"add".equals(op)) {
                            row.putAll(entry);
                        } else {
                            rows.add(new LinkedHashMap<String, String>(entry));
                        }
                    }
                }
            }
            result(iq, answered ? reply.append("</q>").toString() : null, to);
            if (!changed.isEmpty()) pushObjects(gateway, changed);
        }

        /**
         * As a gateway does after a change, it tells the phones of each account holding it the
         * changed objects (a message with its ne:m-rs eps items: epid, oid, val).
         */
        private void pushObjects(Gateway gateway, List<Map<String, String>> objects) throws IOException {
            StringBuilder message = new StringBuilder("<e xmlns=\"ne:m-rs\"><eps>");
            for (Map<String, String> object : objects) {
                appendAttributes(message.append("<i"), object);
                message.append("/>");
            }
            message.append("</eps></e>");
            for (Session session : sessions) {
                if (session.account != null && session.account.gateways.contains(gateway) && session.jid != null) {
                    session.send("<message from=\"" + esc(gateway.nid) + "@vhome." + domain + "/GW\" to=\""
                            + esc(session.jid) + "\">" + message + "</message>");
                }
            }
        }

        /**
         * Events (element timer): a get lists them all (the query's one blank item is a template),
         * an add gives each new event the epid after the highest one and answers them; set and del
         * go the common way (by epid). Returns whether it answered the element.
         */
        private boolean timer(Gateway gateway, boolean get, String op, List<Map<String, String>> entries,
                              StringBuilder reply) {
            if (!get && !"add".equals(op)) return false;
            List<Map<String, String>> rows = gateway.table("timer");
            if (!get) {
                int last = EVENT_SWITCHES;
                for (Map<String, String> row : rows) last = Math.max(last, Integer.parseInt(row.get("epid")));
                rows.add(entries.get(0));
                entries.get(0).put("epid", String.valueOf(last + 1));
            }
            reply.append("<timer>");
            for (Map<String, String> row : get ? rows : entries) {
                appendAttributes(reply.append("<i"), row);
                reply.append("/>");
            }
            reply.append("</timer>");
            return true;
        }

        /**
         * Custom scenes (element virtualunit): a unit is a row of table virtualunit, its buttons rows
         * of table virtualunit.cmd (unit: the unit's epid). A get answers them all; an add gives the
         * new unit the epid after the highest and answers it; a set replaces the unit with the epid,
         * buttons included; a del drops the unit named by the element's epid. Returns whether it
         * answered.
         */
        private boolean virtualUnits(Gateway gateway, Node element, boolean get, String op, StringBuilder reply) {
            List<Map<String, String>> units = gateway.table("virtualunit");
            List<Map<String, String>> buttons = gateway.table("virtualunit.cmd");
            if (get) {
                reply.append("<virtualunit>");
                for (Map<String, String> unit : units) {
                    appendAttributes(reply.append("<i"), unit);
                    reply.append("><cmd>");
                    for (Map<String, String> button : buttons) {
                        if (!unit.get("epid").equals(button.get("unit"))) continue;
                        Map<String, String> attributes = new LinkedHashMap<String, String>(button);
                        attributes.remove("unit");
                        appendAttributes(reply.append("<i"), attributes);
                        reply.append("/>");
                    }
                    reply.append("</cmd></i>");
                }
                reply.append("</virtualunit>");
                return true;
            }
            String epid = element.attrs.get("epid");
            for (Node item : element.children) {
                if (item.attrs.get("epid") != null) epid = item.attrs.get("epid");
            }
            for (Map<String, String> unit : units) {
                if (unit.get("epid").equals(epid) && !"add".equals(op)) units.remove(unit);
            }
            for (Map<String, String> button : buttons) {
                if (button.get("unit").equals(epid) && !"add".equals(op)) buttons.remove(button);
            }
            if ("del".equals(op)) return false;
            if ("add".equals(op)) {
                int last = 0;
                for (Map<String, String> unit : units) last = Math.max(last, Integer.parseInt(unit.get("epid")));
                epid = String.valueOf(last + 1);
            }
            for (Node item : element.children) {
                Map<String, String> unit = new LinkedHashMap<String, String>(item.attrs);
                unit.put("epid", epid);
                units.add(unit);
                Node cmd = item.child("cmd");
                for (Node button : cmd == null ? new ArrayList<Node>() : cmd.children) {
                    Map<String, String> row = new LinkedHashMap<String, String>(button.attrs);
                    row.put("unit", epid);
                    buttons.add(row);
                }
            }
            if (!"add".equals(op)) return false;
            reply.append("<virtualunit epid=\"").append(esc(epid)).append("\"/>");
            return true;
        }

        /** Lamp schemes (_shCLampPrjT): each added scheme gets the PId after the highest, its key. */
        private void schemeKeys(List<Map<String, String>> rows, List<Map<String, String>> entries) {
            int last = 0;
            for (Map<String, String> row : rows) last = Math.max(last, Integer.parseInt(row.get("PId")));
            for (Map<String, String> entry : entries) entry.put("PId", String.valueOf(++last));
        }

        /**
         * The gateway's event switch element (epid 36865) answers each event's object 4, its
         * enable, as the event holds it.
         */
        private List<Map<String, String>> eventSwitches(Gateway gateway, List<Map<String, String>> entries) {
            List<Map<String, String>> found = new ArrayList<Map<String, String>>();
            for (Map<String, String> entry : entries) {
                if (!String.valueOf(EVENT_SWITCHES).equals(entry.get("epid"))) continue;
                for (Map<String, String> event : gateway.table("timer")) {
                    Map<String, String> item = new LinkedHashMap<String, String>();
                    item.put("epid", event.get("epid"));
                    item.put("oid", "4");
                    item.put("val", event.get("enable"));
                    found.add(item);
                }
            }
            return found;
        }

        /**
         * Element commands (query or set items with a val): the object oid of element epid takes the
         * value and a query then answers the element's state (all its objects); object 7 of a sensor's
         * element is the sensor's defence, object 4 of an event its enable; each value is kept with
         * its time in table history (epid, oid, val, time in ms). Returns the changed objects (epid,
         * oid, val).
         */
        private List<Map<String, String>> setObjects(Gateway gateway, List<Map<String, String>> rows,
                                                     List<Map<String, String>> items) {
            List<Map<String, String>> changed = new ArrayList<Map<String, String>>();
            for (Map<String, String> item : items) {
                String epid = item.get("epid");
                String oid = item.get("oid");
                String val = item.remove("val");
                if (epid == null || oid == null || val == null) continue;
                Map<String, String> row = null;
                for (Map<String, String> r : rows) {
                    if (epid.equals(r.get("epid")) && oid.equals(r.get("oid"))) row = r;
                }
                if (row == null) rows.add(row = new LinkedHashMap<String, String>(item));
                row.put("val", val);
                gateway.addRow("history", "epid", epid, "oid", oid, "val", val, "time", String.valueOf(System.currentTimeMillis()));
                Map<String, String> object = new LinkedHashMap<String, String>();
                object.put("epid", epid);
                object.put("oid", oid);
                object.put("val", val);
                changed.add(object);
                item.remove("oid");
                if ("7".equals(oid)) {
                    for (Map<String, String> sensor : gateway.table("_shSensorT")) {
                        if (epid.equals(sensor.get("Did"))) sensor.put("Def", val);
                    }
                }
                // object 4 of an event is its enable
                if ("4".equals(oid)) {
                    for (Map<String, String> event : gateway.table("timer")) {
                        if (epid.equals(event.get("epid"))) event.put("enable", val);
                    }
                }
            }
            return changed;
        }

        /**
         * A sensor's linkages: add stores the reactor items (a new one gets the next lid), del
         * removes the one with the lid (all of the sensor's without one), a set replaces the one
         * with the same lid, and get answers them whole.
         */
        private void linkage(Gateway gateway, Node element, boolean get, String op, StringBuilder reply) {
            String epid = element.attrs.get("epid");
            synchronized (gateway.linkages) {
                if (get) {
                    for (Map.Entry<String, List<Node>> e : gateway.linkages.entrySet()) {
                        if (epid != null && !epid.equals(e.getKey())) continue;
                        reply.append("<linkage epid=\"").append(esc(e.getKey())).append("\"><reactor>");
                        for (Node item : e.getValue()) item.write(reply, item.ns);
                        reply.append("</reactor></linkage>");
                    }
                    return;
                }
                List<Node> items = gateway.linkages.get(epid);
                if (items == null) gateway.linkages.put(epid, items = new CopyOnWriteArrayList<Node>());
                List<Map<String, String>> rows = gateway.table("linkage");
                if ("del".equals(op)) {
                    String lid = element.attrs.get("lid");
                    for (Node item : items) {
                        if (lid == null || lid.equals(item.attrs.get("lid"))) items.remove(item);
                    }
                    for (Map<String, String> row : rows) {
                        if (epid.equals(row.get("epid")) && (lid == null || lid.equals(row.get("lid")))) rows.remove(row);
                    }
                    return;
                }
                Node reactor = element.child("reactor");
                if (reactor == null) return;
                for (Node item : reactor.children) {
                    String lid = item.attrs.get("lid");
                    if (lid == null) item.attrs.put("lid", lid = String.valueOf(++gateway.lastLid));
                    for (Node old : items) {
                        if (lid.equals(old.attrs.get("lid"))) items.remove(old);
                    }
                    for (Map<String, String> row : rows) {
                        if (epid.equals(row.get("epid")) && lid.equals(row.get("lid"))) rows.remove(row);
                    }
                    items.add(item);
                    Map<String, String> row = new LinkedHashMap<String, String>();
                    row.put("epid", epid);
                    row.put("lid", lid);
                    row.put("name", item.attrs.get("name"));
                    Node condition = item.child("if") == null ? null : item.child("if").child("ct");
                    if (condition != null) row.putAll(condition.attrs);
                    rows.add(row);
                }
            }
        }

        private void appendAttributes(StringBuilder out, Map<String, String> row) {
            for (Map.Entry<String, String> a : row.entrySet()) {
                out.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
            }
        }

        private boolean matchesAny(Map<String, String> row, List<Map<String, String>> filters) {
            for (Map<String, String> filter : filters) {
                boolean all = true;
                for (Map.Entry<String, String> f : filter.entrySet()) {
                    if (!f.getValue().equals(row.get(f.getKey()))) all = false;
                }
                if (all) return true;
            }
            return false;
        }

        private Map<String, String> findByKey(List<Map<String, String>> rows, Map<String, String> entry) {
            for (String key : KEY_ATTRIBUTES) {
                String value = entry.get(key);
                if (value == null) continue;
                for (Iterator<Map<String, String>> it = rows.iterator(); it.hasNext();) {
                    Map<String, String> row = it.next();
                    if (value.equals(row.get(key))) return row;
                }
                return null;
            }
            return null;
        }

        private void result(Node iq, String child) throws IOException {
            result(iq, child, null);
        }

        private void result(Node iq, String child, String from) throws IOException {
            StringBuilder s = new StringBuilder("<iq type=\"result\" id=\"").append(esc(iq.attrs.get("id"))).append('"');
            if (from != null) s.append(" from=\"").append(esc(from)).append('"');
            if (jid != null) s.append(" to=\"").append(esc(jid)).append('"');
            if (child == null) {
                send(s.append("/>").toString());
            } else {
                send(s.append('>').append(child).append("</iq>").toString());
            }
        }

        private void error(Node iq, String condition) throws IOException {
            StringBuilder s = new StringBuilder("<iq type=\"error\" id=\"").append(esc(iq.attrs.get("id"))).append('"');
            if (iq.attrs.get("to") != null) s.append(" from=\"").append(esc(iq.attrs.get("to"))).append('"');
            send(s.append("><error type=\"cancel\"><").append(condition)
                    .append(" xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>").toString());
        }
    }

    /**
     * The gateway nid reports an alarm of its element epid to the account's phones (a message with
     * its ne:m-s alarm: the text and, when given, the camera and the action the phone takes). A
     * stamp marks an alarm the service kept while the phones were away.
     */
    public void sendAlarm(String user, String nid, String epid, String msg, String camera, String action,
                          java.util.Date stamp) throws IOException {
        StringBuilder message = new StringBuilder("<e xmlns=\"ne:m-s\"><alarm epid=\"").append(esc(epid))
                .append("\" msg=\"").append(esc(msg)).append("\">");
        if (camera != null || action != null) {
            message.append("<ipc");
            if (camera != null) message.append(" sn=\"").append(esc(camera)).append("\" did=\"").append(esc(camera)).append('"');
            message.append(" action=\"").append(esc(action)).append("\"/>");
        }
        message.append("</alarm></e>");
        if (stamp != null) {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            message.append("<delay xmlns=\"urn:xmpp:delay\" stamp=\"").append(format.format(stamp)).append("\"/>");
        }
        for (Session session : sessions) {
            if (session.account == accounts.get(user) && session.jid != null) {
                session.send("<message from=\"" + esc(nid) + "@vhome." + domain + "/GW\" to=\"" + esc(session.jid)
                        + "\">" + message + "</message>");
            }
        }
    }

    /**
     * A camera joins the account's gateway nid (a row of its camera table _niOdlT, given as name,
     * value...): the account's phones get its presence, as they got its other cameras' at login.
     */
    public void joinCamera(String user, String nid, String... attributes) throws IOException {
        for (Gateway g : accounts.get(user).gateways) {
            if (!g.nid.equals(nid)) continue;
            String camera = g.addRow("_niOdlT", attributes).get("Did");
            for (Session session : sessions) {
                if (session.account == accounts.get(user) && session.jid != null) {
                    session.send("<presence from=\"" + esc(camera) + "\" to=\"" + esc(session.jid) + "\"/>");
                }
            }
        }
    }

    /**
     * The service notifies the account's phones (an iq set of StarClouders:iq:notification with
     * this id; title and message in Base64, as the service sends them).
     */
    public void sendNotification(String user, String id, String title, String message) throws IOException {
        for (Session session : sessions) {
            if (session.account == accounts.get(user) && session.jid != null) {
                session.send("<iq type=\"set\" id=\"" + esc(id) + "\" from=\"" + esc(domain) + "\" to=\""
                        + esc(session.jid) + "\"><notification xmlns=\"StarClouders:iq:notification\"><title>"
                        + Base64.getEncoder().encodeToString(title.getBytes(StandardCharsets.UTF_8))
                        + "</title><message>"
                        + Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8))
                        + "</message></notification></iq>");
            }
        }
    }

    /** The account whose session was given this ticket (nq:ticket), or null. */
    Account accountOfTicket(String ticket) {
        for (Session session : sessions) {
            if (ticket != null && ticket.equals(session.ticket)) return session.account;
        }
        return null;
    }
}
