/*
 * Declares only the play modes that a player request can name.
 */
package com.sn.shome.lib.core.bean;

/**
 * A media item the gateway's player is asked to play.
 */
public class PlayItem {

    public enum Mode {
        sequence, single, shuffle
    }
}
