/*
 * Declares one method that returns the encoded strong key packet.
 */
package app.remote.codes;

public interface StrongCode {
    byte[] encodeStrong();
}
