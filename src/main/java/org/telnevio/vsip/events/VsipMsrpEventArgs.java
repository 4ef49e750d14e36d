package org.telnevio.vsip.events;

/**
 * An MSRP (file transfer / chat session) event.
 */
public class VsipMsrpEventArgs {
}
