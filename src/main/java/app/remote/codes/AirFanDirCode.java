/*
 * Declares one method that returns the encoded auto fan-direction packet.
 */
package app.remote.codes;

public interface AirFanDirCode {
    byte[] encodeAirFanDir();
}
