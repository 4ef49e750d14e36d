/*
 * Declares one method that returns the encoded timer-on key packet.
 */
package app.remote.codes;

public interface TimerOnCode {
    byte[] encodeTimerOn();
}
