// Stand-in for dom4j under short names (org.c.*): io.XMLWriter, a thin wrapper over
// org.dom4j.io.XMLWriter; a() writes a document, c() closes.
package org.c.b;

import java.io.IOException;
import java.io.Writer;

import org.c.f;

public class h {
    private final org.dom4j.io.XMLWriter writer;

    public h(Writer out) {
        writer = new org.dom4j.io.XMLWriter(out);
    }

    public void a(f document) throws IOException {
        writer.write(document.document);
    }

    public void c() throws IOException {
        writer.close();
    }
}
