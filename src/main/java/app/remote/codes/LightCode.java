/*
 * Declares one method that returns the encoded light key packet.
 */
package app.remote.codes;

public interface LightCode {
    byte[] encodeLight();
}
