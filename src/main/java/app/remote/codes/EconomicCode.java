/*
 * Declares one method that returns the encoded economic key packet.
 */
package app.remote.codes;

public interface EconomicCode {
    byte[] encodeEconomic();
}
