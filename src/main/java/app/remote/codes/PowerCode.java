/*
 * Declares one method that returns the encoded power key packet.
 */
package app.remote.codes;

public interface PowerCode {
    byte[] encodePower();
}
