/*
 * Plain mutable record with public fields and no behaviour.
 */
package org.telnevio.vsip.model;

/**
 * A buddy (presence contact): name@reg_server, with the engine's buddy id.
 */
public class SipBuddy {
	public long id;
	public String name;
	public String reg_server;
}
