/*
 * Pairs two encoding modes with the string codes "0" and "1" that getValue returns.
 */
package com.sn.shome.lib.http;

public class EncodeTypes {

    public enum EncodeType {
        uncode("0"),
        encode("1");

        private final String value;

        private EncodeType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
