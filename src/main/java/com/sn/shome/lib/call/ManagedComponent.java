package com.sn.shome.lib.call;

/**
 * Marks the managers that ConnectionListenerHub keeps.
 */
public interface ManagedComponent {
}
