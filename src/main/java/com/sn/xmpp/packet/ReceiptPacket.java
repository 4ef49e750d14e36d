package com.sn.xmpp.packet;

import org.jivesoftware.smack.c.f;

/**
 * Acknowledges the messages received so far in the urn:nexuc:sm session, by their sequence.
 */
public class ReceiptPacket extends f {
    private String sequence;

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    @Override
    public String toXML() {
        return "<a xmlns=\"urn:nexuc:sm\" h=\"" + sequence + "\"/>";
    }
}
