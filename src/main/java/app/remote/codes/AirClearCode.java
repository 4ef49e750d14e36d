/*
 * Declares one method that returns the encoded air-clear key packet.
 */
package app.remote.codes;

public interface AirClearCode {
    byte[] encodeAirClear();
}
