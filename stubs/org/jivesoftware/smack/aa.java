// Stand-in for the Smack 3.x client library (modified fork, short names): XMPPConnection, a
// small working XMPP client over a plain TCP socket: stream, SASL PLAIN, resource bind and
// session, packets read with the platform's xmlpull parser, collectors, packet and connection
// listeners, and the fork's login calls (user/password or third-party token, with ConfigMap and
// LoginCallback).
package org.jivesoftware.smack;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sn.account.login.ConfigMap;
import com.sn.account.login.LoginCallback;
import com.sn.xmpp.packet.EnableResponse;

import org.jivesoftware.smack.c.f;
import org.jivesoftware.smack.c.h;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.g.k;
import org.jivesoftware.smack.g.o;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Unlike Smack 3.x's XMPPConnection, this client never negotiates TLS or stream compression. It
 * runs no keep-alive task, whatever interval SmackConfiguration holds. It loads no roster at
 * login.
 */
public class aa extends XMPPConnection {
    private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";

    /** Login mode: a user name and password, or a third party's token. */
    public enum a_2 {
        Common, ThirdPartyLogin
    }

    private final e_2 config;
    private final List<PacketCollector> collectors = new CopyOnWriteArrayList<PacketCollector>();
    private final Map<org.jivesoftware.smack.k, PacketFilter> listeners =
            new ConcurrentHashMap<org.jivesoftware.smack.k, PacketFilter>();
    private final List<g_2> connectionListeners = new CopyOnWriteArrayList<g_2>();
    private final Object streamLock = new Object();

    private a_2 loginMode = a_2.Common;
    private Socket socket;
    private Writer writer;
    private Thread readerThread;
    private ExecutorService listenerExecutor;
    private String host;
    private String serviceName;
    private String connectionID;
    private String user;
    private volatile boolean connected;
    private volatile boolean authenticated;
    private volatile boolean done;
    // the stream state the reader thread reports, guarded by streamLock
    private boolean featuresReceived;
    private boolean bindAvailable;
    private boolean sessionAvailable;
    private String saslResult;

    public aa(e_2 config) {
        this.config = config;
        this.serviceName = config.getServiceName();
    }

    public void a(a_2 mode) {
        loginMode = mode;
    }

    public a_2 getLoginMode() {
        return loginMode;
    }

    /** Connects: tries each configured address, opens the stream and waits for its features. */
    public void y() throws ab {
        IOException failure = null;
        for (String address : config.getHosts()) {
            int colon = address.lastIndexOf(':');
            String h = colon < 0 ? address : address.substring(0, colon);
            int port = colon < 0 ? 5222 : Integer.parseInt(address.substring(colon + 1).trim());
            for (int n = 0; n < config.getAttempts() && socket == null; n++) {
                try {
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(h, port), SmackConfiguration.b());
                    socket = s;
                    host = h;
                } catch (IOException e) {
                    failure = e;
                }
            }
            if (socket != null || !config.isTryAll()) break;
        }
        if (socket == null) {
            throw new ab("Could not connect to " + config.getHosts(), failure);
        }
        try {
            done = false;
            writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            final Reader reader = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            listenerExecutor = Executors.newSingleThreadExecutor();
            readerThread = new Thread("Smack Packet Reader") {
                public void run() {
                    readPackets(reader);
                }
            };
            readerThread.setDaemon(true);
            readerThread.start();
            connected = true;
            openStream();
            if (!waitForFeatures()) {
                shutdown(null);
                throw new ab("No response from the server.");
            }
        } catch (IOException e) {
            shutdown(null);
            throw new ab("XMPPError connecting to " + host, e);
        }
    }

    /** Logs in with a user name and password (the Common mode). */
    public void a(String username, String password, String resource, ConfigMap options,
            LoginCallback callback) throws ab {
        login(null, username, password, resource, options, callback);
    }

    /** Logs in with a third party's access token; type names the third party. */
    public void a(String username, String token, int type, String resource, ConfigMap options,
            LoginCallback callback) throws ab {
        login(String.valueOf(type), username, token, resource, options, callback);
    }

    private void login(String authzid, String username, String password, String resource,
            ConfigMap options, LoginCallback callback) throws ab {
        if (!f()) throw new IllegalStateException("Not connected to server.");
        if (g()) throw new IllegalStateException("Already logged in to server.");
        // Only SASL PLAIN is tried here, whatever the server offers, while Smack 3.x picks among
        // the mechanisms the server's features list.
        String auth = (authzid == null ? "" : authzid) + '\0' + username + '\0' + password;
        synchronized (streamLock) {
            saslResult = null;
            featuresReceived = false;
        }
        write("<auth xmlns=\"" + SASL_NS + "\" mechanism=\"PLAIN\">"
                + org.jivesoftware.smack.g.a_2.a(auth.getBytes(StandardCharsets.UTF_8)) + "</auth>");
        String result;
        synchronized (streamLock) {
            long end = System.currentTimeMillis() + SmackConfiguration.b();
            while (saslResult == null && connected && System.currentTimeMillis() < end) {
                waitStream(end);
            }
            result = saslResult;
        }
        if (result == null) throw new ab("No response from the server.");
        if (!"success".equals(result)) throw new ab(new XMPPError(result, "auth", 0, null));

        openStream();
        if (!waitForFeatures()) throw new ab("No response from the server.");
        if (!bindAvailable) throw new ab("Resource binding not offered by server");

        StringBuilder bind = new StringBuilder("<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\">");
        bind.append("<resource>").append(o.escapeForXML(resource)).append("</resource>");
        if (options != null || callback != null) {
            bind.append("<device xmlns=\"nq:login\"");
            if (callback != null) bind.append(" mode=\"").append(callback).append("\"");
            if (options != null) {
                for (Map.Entry<String, String> entry : options.entrySet()) {
                    if (entry.getValue() == null) continue;
                    bind.append(' ').append(entry.getKey()).append("=\"")
                            .append(o.escapeForXML(entry.getValue())).append("\"");
                }
            }
            bind.append("/>");
        }
        f reply = query(bind.append("</bind>").toString());
        user = reply instanceof k.Bind ? ((k.Bind) reply).getJid() : username + "@" + serviceName + "/" + resource;
        if (sessionAvailable) {
            query("<session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>");
        }
        authenticated = true;
        if (config.isSendPresence()) {
            a(new h(h.b_2.available));
        }
    }

    /** Sends an IQ set with this child and waits for its result; an error reply or none throws. */
    private f query(final String child) throws ab {
        IQ iq = new org.jivesoftware.smack.c.d() {
            public String a() {
                return child;
            }
        };
        iq.setType(IQ.Type.SET);
        PacketCollector collector = a(new PacketIDFilter(iq.getPacketID()));
        a(iq);
        f reply = collector.a(SmackConfiguration.b());
        collector.a();
        if (reply == null) throw new ab("No response from the server.");
        if (reply instanceof IQ && ((IQ) reply).getType() == IQ.Type.ERROR) throw new ab(reply.v());
        return reply;
    }

    private void openStream() {
        write("<stream:stream to=\"" + serviceName
                + "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">");
    }

    private boolean waitForFeatures() {
        synchronized (streamLock) {
            long end = System.currentTimeMillis() + SmackConfiguration.b();
            while (!featuresReceived && connected && System.currentTimeMillis() < end) {
                waitStream(end);
            }
            return featuresReceived;
        }
    }

    private void waitStream(long end) {
        try {
            streamLock.wait(Math.max(1, end - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * This writes on the caller's thread, so an I/O error shuts the connection down inside that
     * call. Smack 3.x instead queues stanzas for a separate writer thread.
     */
    private void write(String text) {
        Writer w = writer;
        if (w == null) throw new IllegalStateException("Not connected to server.");
        try {
            synchronized (w) {
                w.write(text);
                w.flush();
            }
        } catch (IOException e) {
            shutdown(e);
        }
    }

    private void readPackets(Reader reader) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(reader);
            int streamDepth = -1;
            int event = parser.getEventType();
            while (!done && event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("stream".equals(name)) {
                        // a restarted stream (after SASL) nests inside the first one
                        streamDepth = parser.getDepth();
                        connectionID = parser.getAttributeValue(null, "id");
                        String from = parser.getAttributeValue(null, "from");
                        if (from != null) serviceName = from;
                    } else if (parser.getDepth() == streamDepth + 1) {
                        readTopLevel(parser, name);
                    }
                } else if (event == XmlPullParser.END_TAG && "stream".equals(parser.getName())
                        && parser.getDepth() <= 1) {
                    break;
                }
                event = parser.next();
            }
            shutdown(null);
        } catch (Exception e) {
            shutdown(done ? null : e);
        }
    }

    private void readTopLevel(XmlPullParser parser, String name) throws Exception {
        String ns = parser.getNamespace();
        if ("message".equals(name)) {
            processPacket(k.a(parser));
        } else if ("iq".equals(name)) {
            processPacket(k.parseIQ(parser));
        } else if ("presence".equals(name)) {
            processPacket(k.parsePresence(parser));
        } else if ("features".equals(name)) {
            readFeatures(parser);
        } else if (SASL_NS.equals(ns) && ("success".equals(name) || "failure".equals(name))) {
            String result = name;
            if ("failure".equals(name)) {
                result = "not-authorized";
                while (!(parser.next() == XmlPullParser.END_TAG && "failure".equals(parser.getName()))) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) result = parser.getName();
                }
            } else {
                k.skip(parser);
            }
            synchronized (streamLock) {
                saslResult = result;
                streamLock.notifyAll();
            }
        } else if ("enabled".equals(name) && ns != null && ns.startsWith("urn:nexuc:")) {
            EnableResponse response = new EnableResponse();
            response.setNamespace(ns);
            k.skip(parser);
            processPacket(response);
        } else if ("error".equals(name)) {
            StreamError error = k.parseStreamError(parser);
            shutdown(new ab(error));
        } else {
            k.skip(parser);
        }
    }

    private void readFeatures(XmlPullParser parser) throws Exception {
        boolean bind = false;
        boolean session = false;
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("bind".equals(parser.getName())) bind = true;
                if ("session".equals(parser.getName())) session = true;
            }
        }
        synchronized (streamLock) {
            bindAvailable = bind;
            sessionAvailable = session;
            featuresReceived = true;
            streamLock.notifyAll();
        }
    }

    private void processPacket(final f packet) {
        if (packet == null) return;
        for (PacketCollector collector : collectors) {
            collector.processPacket(packet);
        }
        ExecutorService executor = listenerExecutor;
        for (final Map.Entry<org.jivesoftware.smack.k, PacketFilter> entry : listeners.entrySet()) {
            if (entry.getValue() == null || entry.getValue().accept(packet)) {
                executor.execute(new Runnable() {
                    public void run() {
                        try {
                            entry.getKey().processPacket(packet);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void shutdown(Exception error) {
        synchronized (this) {
            if (socket == null) return;
            done = true;
            boolean wasConnected = connected;
            connected = false;
            authenticated = false;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            writer = null;
            if (listenerExecutor != null) listenerExecutor.shutdown();
            synchronized (streamLock) {
                streamLock.notifyAll();
            }
            if (!wasConnected) return;
        }
        for (g_2 listener : connectionListeners) {
            if (error == null) {
                listener.connectionClosed();
            } else {
                listener.connectionClosedOnError(error);
            }
        }
    }

    /** Disconnects: closes the stream and the socket. */
    public void k() {
        // Only the closing stream tag is sent here. Smack 3.x's disconnect() first sends
        // unavailable presence, which in this client only A() does.
        if (writer != null) {
            done = true;
            try {
                write("</stream:stream>");
            } catch (IllegalStateException ignored) {
            }
        }
        shutdown(null);
    }

    /** Logs out: announces unavailable presence, then disconnects. */
    public void A() {
        if (authenticated) {
            a(new h(h.b_2.unavailable));
        }
        k();
    }

    public boolean f() { return connected; }

    public boolean g() { return authenticated; }

    /** The service (domain) name the server announced. */
    public String b() { return serviceName; }

    public String getServiceName() { return b(); }

    /** The stream id. */
    public String e() { return connectionID; }

    public String getConnectionID() { return e(); }

    public String p() { return user; }

    /** The host this connection reached. */
    public String C() { return host; }

    public String getHost() { return C(); }

    /** The configured server addresses, as records typed domain (0) or ip (1). */
    public List<org.jivesoftware.smack.g.b.b_2> B() {
        List<org.jivesoftware.smack.g.b.b_2> list = new ArrayList<org.jivesoftware.smack.g.b.b_2>();
        for (String address : config.getHosts()) {
            int colon = address.lastIndexOf(':');
            String h = colon < 0 ? address : address.substring(0, colon);
            int port = colon < 0 ? 5222 : Integer.parseInt(address.substring(colon + 1).trim());
            int type = h.matches("[0-9.]+|.*:.*") ? 1 : 0;
            list.add(new org.jivesoftware.smack.g.b.c(h, port, type, 1));
        }
        return list;
    }

    public void a(f packet) {
        if (!connected) throw new IllegalStateException("Not connected to server.");
        if (packet == null) throw new NullPointerException("Packet is null.");
        write(packet.toXML());
    }

    public i a(PacketFilter filter) {
        i collector = new i(this, filter);
        collectors.add(collector);
        return collector;
    }

    void removePacketCollector(PacketCollector collector) {
        collectors.remove(collector);
    }

    public void a(org.jivesoftware.smack.k listener, PacketFilter filter) {
        if (listener == null) throw new NullPointerException("Packet listener is null.");
        listeners.put(listener, filter);
    }

    public void addPacketListener(org.jivesoftware.smack.k listener, PacketFilter filter) {
        a(listener, filter);
    }

    public void removePacketListener(org.jivesoftware.smack.k listener) {
        listeners.remove(listener);
    }

    public void a(g_2 listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void addConnectionListener(g_2 listener) { a(listener); }
}
