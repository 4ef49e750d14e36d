/*
 * Declares one method that returns the encoded fan-level key packet.
 */
package app.remote.codes;

public interface FanLevelCode {
    byte[] encodeFanLevel();
}
