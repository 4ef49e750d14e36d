/*
 * Declares one method that returns the encoded temperature-up key packet.
 */
package app.remote.codes;

public interface TempUpCode {
    byte[] encodeTempUp();
}
