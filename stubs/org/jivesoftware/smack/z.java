// Stand-in for the Smack 3.x client library (modified fork, short names): SmackConfiguration.
package org.jivesoftware.smack;

public class z extends SmackConfiguration {
    private z() {
    }
}
