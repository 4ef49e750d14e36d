// Stand-in for the Smack 3.x extensions (smackx, modified fork, short names):
// ping.PingFailedListener; the app's listener leaves its one callback empty, so it has none here.
package org.jivesoftware.a.b;

public interface a_2 {
}
