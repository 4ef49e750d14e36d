package com.sn.xmpp.packet;

import org.jivesoftware.smack.c.f;

/**
 * Asks the server to enable a stream feature: urn:nexuc:sm (the session) or urn:nexuc:message
 * (message delivery).
 */
public class EnableRequest extends f {
    private String namespace = "urn:nexuc:sm";

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    @Override
    public String toXML() {
        return "<enable xmlns=\"" + namespace + "\"/>";
    }
}
