// Stand-in for Smack 3.x org.jivesoftware.smack.PacketCollector: queues the packets its filter
// accepts; a(long)/nextResult waits for one, a()/cancel unregisters. i is the short twin.
package org.jivesoftware.smack;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.c.f;
import org.jivesoftware.smack.filter.PacketFilter;

public class PacketCollector {
    private static final int MAX_SIZE = 5000;

    private final aa connection;
    private final PacketFilter filter;
    private final ArrayBlockingQueue<f> results = new ArrayBlockingQueue<f>(MAX_SIZE);
    private volatile boolean cancelled;

    protected PacketCollector(aa connection, PacketFilter filter) {
        this.connection = connection;
        this.filter = filter;
    }

    public PacketFilter getPacketFilter() { return filter; }

    /** The next packet, or null when none comes within timeout ms. */
    public f a(long timeout) {
        try {
            return results.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public f nextResult(long timeout) { return a(timeout); }

    public f pollResult() { return results.poll(); }

    public void a() {
        if (!cancelled) {
            cancelled = true;
            connection.removePacketCollector(this);
        }
    }

    public void cancel() { a(); }

    void processPacket(f packet) {
        if (packet != null && (filter == null || filter.accept(packet))) {
            while (!results.offer(packet)) {
                results.poll();
            }
        }
    }
}
