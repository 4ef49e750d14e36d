// Stand-in for the Smack 3.x extensions (smackx, modified fork, short names): packet.VCard, the
// vcard-temp request IQ.
package org.jivesoftware.a.a;

public class e extends org.jivesoftware.smack.c.d {
    /**
     * Always an empty vCard element, where Smack's VCard writes each field it holds.
     */
    public String a() {
        return "<vCard xmlns=\"vcard-temp\"/>";
    }
}
