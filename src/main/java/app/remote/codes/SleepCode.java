/*
 * Declares one method that returns the encoded sleep key packet.
 */
package app.remote.codes;

public interface SleepCode {
    byte[] encodeSleep();
}
