/*
 * Declares one method that returns the encoded fan-swing key packet.
 */
package app.remote.codes;

public interface FanSwingCode {
    byte[] encodeFanSwing();
}
