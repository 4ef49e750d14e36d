/*
 * Holds the namespace of the server's answer and writes it back as an empty enabled element.
 */
package com.sn.xmpp.packet;

import org.jivesoftware.smack.c.f;

/**
 * The server's answer to an EnableRequest.
 */
public class EnableResponse extends f {
    private String namespace;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    @Override
    public String toXML() {
        // The namespace is inserted without escaping; if it was never set the attribute reads
        // xmlns="null".
        return "<enabled xmlns=\"" + namespace + "\"/>";
    }
}
