/*
 * Declares one method that returns the encoded temperature-down key packet.
 */
package app.remote.codes;

public interface TempDownCode {
    byte[] encodeTempDown();
}
