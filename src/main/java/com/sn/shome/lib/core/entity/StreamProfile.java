/*
 * Immutable holders: the outer class keeps a stream URL and the nested SdpBody keeps an SDP text,
 * each fixed at construction.
 */
package com.sn.shome.lib.core.entity;

/**
 * The stream a live view asks a camera for: its URL, and for playback the SDP body of the
 * session.
 */
public class StreamProfile {

    private final String url;

    public StreamProfile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public static class SdpBody {

        private final String sdp;

        public SdpBody(String sdp) {
            this.sdp = sdp;
        }

        public String getSdp() {
            return sdp;
        }
    }
}
