/*
 * Converts bytes to uppercase hex with each byte XORed by a mask, and back again. toHex uses mask
 * 0xAA and fromHex undoes the same 0xAA, so fromHex(toHex(b)) gives b back; byte 0x00 becomes "AA"
 * and "AA" becomes 0x00.
 */
package com.sn.shome.lib.utils;

public class HexUtils {

    /**
     * Gives 0 to 15 for an uppercase hex digit and -1 for any other character.
     */
    private static byte hexDigitValue(char c) {
        String digits = "0123456789ABCDEF";
        return (byte) digits.indexOf(c);
    }

    public static String toHex(byte[] b) {
        return toMaskedHex(b, (byte) 0xAA);
    }

    /**
     * 将byte[]每个元素与mask异或后转换成两位十六进制数字，拼接成一个字符串，供输出。本方法声明为public，
     * 可以被外界使用，若设置mask的值为0，可以获得原数组的实际值.
     * 
     * @param target
     *            要转化的内容
     * @param mask
     *            掩码
     * @return 转化后的String内容，target为空时返回null
     */
    public static String toMaskedHex(byte[] target, byte mask) {
        StringBuilder buf = new StringBuilder("");
        if (target != null && target.length > 0) {
            for (int i = 0; i < target.length; i++) {
                byte temp = (byte) (target[i] ^ mask);
                buf.append(String.format("%02X", temp));
            }
            return buf.toString();
        } else {
            return null;
        }
    }

    public static byte[] fromHex(String s) {
        if (s == null || s.equals("")) {
            return null;
        }
        s = s.toUpperCase();
        // An odd-length input drops its last character.
        int len = s.length() / 2;
        char[] target = s.toCharArray();
        byte[] buf = new byte[len];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) (((hexDigitValue(target[2 * i]) << 4)
                    | hexDigitValue(target[2 * i + 1])) ^ 0xAA);
        }
        return buf;
    }
}
