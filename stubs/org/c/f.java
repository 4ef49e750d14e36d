// Stand-in for dom4j under short names (org.c.*): Document, a thin wrapper over
// org.dom4j.Document; c() is the root element.
package org.c;

public class f {
    public final org.dom4j.Document document;

    public f(org.dom4j.Document document) {
        this.document = document;
    }

    public j c() {
        return j.wrap(document.getRootElement());
    }
}
