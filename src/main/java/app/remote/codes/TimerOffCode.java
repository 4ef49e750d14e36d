/*
 * Declares one method that returns the encoded timer-off key packet.
 */
package app.remote.codes;

public interface TimerOffCode {
    byte[] encodeTimerOff();
}
