/*
 * Holds the four playback states in one nested enum.
 */
package com.sn.shome.lib.ui;

public class PlaybackConstants {
    public enum PlaybackState {
        none, playing, stopping, loading
    }
}
