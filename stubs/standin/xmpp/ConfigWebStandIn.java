// Stand-in for the cloud service's web side (a server that is not rebuilt), where the app fetches
// a gateway's configuration file: on loopback, GET /fpath?file=shconf answers {"status":"0","url":...}
// with the file's address on this server, and GET /shconf?nid=<gateway>&ticket=<ticket> answers the
// file the XMPP stand-in keeps for that gateway (Gateway.conf), to a ticket the XMPP stand-in gave
// an account that has the gateway (403 otherwise, 404 for no file). The app reaches it through its
// settings: prefs XMPP_HOST and CONF_PORT.
package standin.xmpp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ConfigWebStandIn {
    private final XmppStandInServer service;
    private final HttpServer http;

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public ConfigWebStandIn(XmppStandInServer service, int port) throws IOException {
        this.service = service;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        if ("/fpath".equals(path)) {
            boolean known = "shconf".equals(query.get("file"));
            reply(exchange, 200, "application/json", known
                    ? "{\"status\":\"0\",\"url\":\"http://127.0.0.1:" + getPort() + "/shconf\"}"
                    : "{\"status\":\"1\"}");
        } else if ("/shconf".equals(path)) {
            XmppStandInServer.Account account = service.accountOfTicket(query.get("ticket"));
            XmppStandInServer.Gateway gateway = null;
            if (account != null) {
                for (XmppStandInServer.Gateway g : account.gateways) {
                    if (g.nid.equals(query.get("nid"))) gateway = g;
                }
            }
            if (gateway == null) {
                reply(exchange, 403, "text/plain", "");
            } else if (gateway.conf == null) {
                reply(exchange, 404, "text/plain", "");
            } else {
                reply(exchange, 200, "text/xml", gateway.conf);
            }
        } else {
            reply(exchange, 404, "text/plain", "");
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
