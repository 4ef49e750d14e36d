package org.telnevio.vsip.model;

/**
 * A group of buddies.
 */
public class SipBuddyGrp {
}
