/*
 * Declares an empty package-private class with no members.
 */
package com.sn.shome.app.activity.ipc;

class PlayStateSwitchMap {}
