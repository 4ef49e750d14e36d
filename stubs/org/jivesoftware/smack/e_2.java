// Stand-in for the Smack 3.x client library (modified fork, short names):
// ConnectionConfiguration: the service name and the "host:port" addresses to try in order.
package org.jivesoftware.smack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class e_2 {
    private final String serviceName;
    private final List<String> hosts;
    private b_2 securityMode = b_2.enabled;
    private boolean compressionEnabled;
    private boolean reconnectionAllowed = true;
    private boolean sendPresence = true;
    private boolean rosterLoadedAtLogin = true;
    private boolean debuggerEnabled;

    public e_2(String serviceName, String... hosts) {
        this.serviceName = serviceName;
        // Addresses are kept as given; Smack's ConnectionConfiguration(serviceName) looks the host
        // up by DNS SRV instead.
        this.hosts = new ArrayList<String>(Arrays.asList(hosts));
    }

    public String getServiceName() { return serviceName; }

    public List<String> getHosts() { return hosts; }

    public void a(b_2 mode) { securityMode = mode; }

    public b_2 getSecurityMode() { return securityMode; }

    public void b(boolean enabled) { compressionEnabled = enabled; }

    public void c(boolean allowed) { reconnectionAllowed = allowed; }

    public boolean isReconnectionAllowed() { return reconnectionAllowed; }

    public void d(boolean send) { sendPresence = send; }

    public boolean isSendPresence() { return sendPresence; }

    public void e(boolean load) { rosterLoadedAtLogin = load; }

    public void f(boolean enabled) { debuggerEnabled = enabled; }

    /** Connect attempts per address (at least one) and whether to go on to the next address. */
    private int attempts = 1;
    private boolean tryAll = true;

    public void a(int attempts, boolean tryAll) {
        this.attempts = Math.max(1, attempts);
        this.tryAll = tryAll;
    }

    public int getAttempts() { return attempts; }

    public boolean isTryAll() { return tryAll; }

    /** SecurityMode. TLS is not offered by the loopback stand-in server, so none is negotiated. */
    public enum b_2 {
        required, enabled, disabled
    }
}
