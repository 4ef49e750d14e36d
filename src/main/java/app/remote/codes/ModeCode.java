/*
 * Declares one method that returns the encoded mode key packet.
 */
package app.remote.codes;

public interface ModeCode {
    byte[] encodeMode();
}
