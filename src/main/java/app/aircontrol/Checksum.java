package app.aircontrol;

/**
 * Checksum of a command frame: the low byte of the sum of bytes 0-18, stored in byte 19.
 */
public class Checksum {
    public static byte calculate(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        return (byte) sum;
    }
}
