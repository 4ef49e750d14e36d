// Stand-in for the home gateway on the LAN (a device that is not rebuilt): on loopback it answers
// the NSDP search (UDP, "Man: nsdp:discover") with its USN, LOCATION and MODEL, sends NOTIFY events
// (device:online / device:offline of a sub-device, sensor:study when an added sensor pairs) to the
// phone that searched, and serves its HTTP tables at LOCATION from its own state: "eps" (element
// values: type=set takes an eps JSON array, type=get with epid, oid and val sets one value, and both
// reply with the element's values; object 7 is a sensor's defence), and
// any other table (sensors, linkage, camera tables, timers, schedules, scenes, lamp projects) as
// rows: add appends the request's fields, set updates the row with the same key field (epid, did...)
// or appends, del removes the rows matching the given fields, get replies {"<table>": [rows]}, or for
// the one-row tables (camera defence, NMA and status, gateway info and WAN settings) the row the
// request's fields match. The app reaches it only through settings: prefs NSDP_HOST / NSDP_PORT for
// the search, the reply's LOCATION for HTTP. The last search it answered is kept as sent.
package standin.lan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanGatewayStandIn {
    public final String did;
    public final String name;
    public final int type;
    /** A silent gateway answers neither the search nor HTTP (HTTP requests hang until closed). */
    public volatile boolean answering = true;
    /** The last NSDP search the gateway answered, as sent. */
    public volatile String lastSearch;
    /** Rows of each table by table name; "eps" rows hold epid, oid and val. */
    public final Map<String, List<Map<String, String>>> tables = new ConcurrentHashMap<String, List<Map<String, String>>>();

    /** Fields that name a row, in the order a set looks for them. */
    private static final String[] KEYS = {"epid", "Did", "did", "niDid", "tid", "PId", "LId", "Lid", "id"};
    /** Tables read one row at a time (the camera's state and the gateway's own settings). */
    private static final java.util.Set<String> ROW_TABLES = new java.util.HashSet<String>(
            java.util.Arrays.asList("_niDefT", "_niNma", "_niIPCStT", "_gwDevinf", "_gwWanConf"));

    private final DatagramSocket udp;
    private final HttpServer http;
    private final Thread udpThread;
    private volatile java.net.SocketAddress searcher;
    private int notifySerial;

    public LanGatewayStandIn(String did, String name, int type) throws IOException {
        this.did = did;
        this.name = name;
        this.type = type;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(new InetSocketAddress(loopback, 0));
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "LAN gateway stand-in HTTP");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        udpThread = new Thread(this::answerSearches, "LAN gateway stand-in NSDP");
        udpThread.setDaemon(true);
        udpThread.start();
    }

    public int discoveryPort() {
        return udp.getLocalPort();
    }

    public String location() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/local.conf";
    }

    /** The value the gateway holds for element epid, object oid, or null. */
    public String value(String epid, String oid) {
        for (Map<String, String> row : table("eps"))
            if (epid.equals(row.get("epid")) && oid.equals(row.get("oid")))
                return row.get("val");
        return null;
    }

    /** Sends a NOTIFY (for example device:online for sub-device subDid) to the last searcher. */
    public void announce(String nts, String subDid) throws IOException {
        sendNotify(nts, "did=" + subDid);
    }

    private synchronized void sendNotify(String nts, String model) throws IOException {
        String message = "NOTIFY * HTTP/1.1\r\n"
                + "HOST: 127.0.0.1:" + udp.getLocalPort() + "\r\n"
                + "NTS: " + nts + "\r\n"
                + "USN: " + did + "\r\n"
                + "MODEL: " + model + "\r\n"
                + "SN: " + (++notifySerial) + "\r\n\r\n";
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        udp.send(new DatagramPacket(data, data.length, searcher));
    }

    public void close() {
        udp.close();
        http.stop(0);
    }

    private List<Map<String, String>> table(String name) {
        List<Map<String, String>> rows = tables.get(name);
        if (rows == null) {
            tables.putIfAbsent(name, new CopyOnWriteArrayList<Map<String, String>>());
            rows = tables.get(name);
        }
        return rows;
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!answering || !request.startsWith("M-SEARCH") || !request.toLowerCase().contains("man: nsdp:discover"))
                    continue;
                searcher = packet.getSocketAddress();
                lastSearch = request;
                String sn = "0";
                for (String line : request.split("\r\n"))
                    if (line.toUpperCase().startsWith("SN:"))
                        sn = line.substring(3).trim();
                String reply = "HTTP/1.1 200 OK\r\n"
                        + "HOST: 127.0.0.1:" + udp.getLocalPort() + "\r\n"
                        + "USN: " + did + "\r\n"
                        + "LOCATION: " + location() + "\r\n"
                        + "MODEL: dn=" + java.net.URLEncoder.encode(name, "utf-8") + "&dt=" + type + "\r\n"
                        + "SN: " + sn + "\r\n\r\n";
                byte[] data = reply.getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            if (!answering) {
                // hold the request open until the client gives up
                Thread.sleep(60000);
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String tableName = query.remove("table");
            String op = query.remove("type");
            query.remove("nid");
            query.remove("ticket");
            query.remove("Encode");
            if (tableName == null || op == null) {
                reply(exchange, 400, new JSONObject());
                return;
            }
            JSONObject body = "eps".equals(tableName) ? eps(op, query) : rows(tableName, op, query);
            reply(exchange, 200, body);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (JSONException e) {
            reply(exchange, 400, new JSONObject());
        } finally {
            exchange.close();
        }
    }

    private JSONObject eps(String op, Map<String, String> query) throws JSONException {
        if ("set".equals(op) && query.containsKey("eps")) {
            JSONArray items = new JSONArray(query.get("eps"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                setValue(item.optString("epid"), item.optString("oid"), item.optString("val"));
            }
        } else if (query.containsKey("epid") && query.containsKey("oid") && query.containsKey("val")) {
            setValue(query.get("epid"), query.get("oid"), query.get("val"));
        }
        JSONArray values = new JSONArray();
        String epid = query.get("epid");
        for (Map<String, String> row : table("eps"))
            if (epid == null || epid.equals(row.get("epid")))
                values.put(new JSONObject(row));
        return new JSONObject().put("eps", values);
    }

    /** Object 7 of a sensor's element is the sensor's defence (Def of its _shSensorT row). */
    private void setValue(String epid, String oid, String val) {
        if ("7".equals(oid))
            for (Map<String, String> sensor : table("_shSensorT"))
                if (epid.equals(sensor.get("Did")))
                    sensor.put("Def", val);
        for (Map<String, String> row : table("eps"))
            if (epid.equals(row.get("epid")) && oid.equals(row.get("oid"))) {
                row.put("val", val);
                return;
            }
        Map<String, String> row = new ConcurrentHashMap<String, String>();
        row.put("epid", epid);
        row.put("oid", oid);
        row.put("val", val);
        table("eps").add(row);
    }

    private JSONObject rows(String tableName, String op, Map<String, String> fields) throws JSONException {
        List<Map<String, String>> rows = table(tableName);
        if ("add".equals(op)) {
            rows.add(new LinkedHashMap<String, String>(fields));
            if ("_shSensorT".equals(tableName))
                pair(rows.get(rows.size() - 1));
        } else if ("set".equals(op)) {
            Map<String, String> found = null;
            for (String key : KEYS)
                if (fields.containsKey(key)) {
                    for (Map<String, String> row : rows)
                        if (fields.get(key).equals(row.get(key)))
                            found = row;
                    break;
                }
            if (found != null)
                found.putAll(fields);
            else
                rows.add(new LinkedHashMap<String, String>(fields));
        } else if ("del".equals(op)) {
            rows.removeIf(row -> row.entrySet().containsAll(fields.entrySet()));
        }
        if (ROW_TABLES.contains(tableName) && "get".equals(op)) {
            // one row, the one the request's fields name (a camera's, by its did)
            JSONObject reply = new JSONObject().put(tableName, new JSONObject(match(rows, fields)));
            if ("_niIPCStT".equals(tableName))
                reply.put("_niOdlT", new JSONObject(match(table("_niOdlT"), fields)));
            return reply;
        }
        JSONArray list = new JSONArray();
        for (Map<String, String> row : rows)
            list.put(new JSONObject(row));
        return new JSONObject().put(tableName, list);
    }

    /**
     * A sensor added to _shSensorT pairs a moment later, as the real one does once it is woken: it
     * gets the Did after the highest, defence off (Def 0), Value and ActiveTime 0 as the gateway's
     * other sensor rows, and the phone that searched hears the gateway's sensor:study
     * event, whose model names the gateway and the sensor's type and wire.
     */
    private void pair(Map<String, String> sensor) {
        int last = 0;
        for (Map<String, String> row : table("_shSensorT"))
            if (row.get("Did") != null)
                last = Math.max(last, Integer.parseInt(row.get("Did")));
        sensor.put("Did", String.valueOf(last + 1));
        sensor.put("Def", "0");
        sensor.put("Value", "0");
        sensor.put("ActiveTime", "0");
        Thread pairing = new Thread(() -> {
            try {
                Thread.sleep(2000);
                sendNotify("sensor:study", "dn=" + did + "&dt=" + sensor.get("DType") + "&wire=" + sensor.get("Wire"));
            } catch (InterruptedException | IOException e) {
                // closed
            }
        }, "LAN gateway stand-in pairing");
        pairing.setDaemon(true);
        pairing.start();
    }

    private static Map<String, String> match(List<Map<String, String>> rows, Map<String, String> fields) {
        for (Map<String, String> row : rows)
            if (row.entrySet().containsAll(fields.entrySet()))
                return row;
        return new LinkedHashMap<String, String>();
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (raw == null)
            return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
