/*
 * Declares only the two directions for skipping between tracks.
 */
package com.sn.shome.lib.core.bean;

/**
 * The gateway player's list.
 */
public class Playlist {

    public enum Track {
        previous, next
    }
}
