/*
 * Declares one method that returns the encoded heat key packet.
 */
package app.remote.codes;

public interface HeatCode {
    byte[] encodeHeat();
}
