/*
 * Builds the child XML of a ticket query from one optional field: a() always writes the wrapper
 * and adds ticket only when it is non-null, passing it through o.escapeForXML first.
 */
package com.sn.shome.lib.iq;

import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.g.o;

/**
 * <q xmlns="nq:ticket"><ticket>...</ticket></q>; a get leaves out ticket.
 */
public class TicketPacket extends d {
    private String ticket;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    @Override
    public String a() {
        StringBuilder buf = new StringBuilder("<q xmlns=\"nq:ticket\">");
        if (ticket != null) {
            buf.append("<ticket>").append(o.escapeForXML(ticket)).append("</ticket>");
        }
        return buf.append("</q>").toString();
    }
}
