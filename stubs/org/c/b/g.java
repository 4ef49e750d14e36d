// Stand-in for dom4j under short names (org.c.*): io.SAXReader, a thin wrapper over
// org.dom4j.io.SAXReader.
package org.c.b;

import java.io.Reader;

import org.c.f;

public class g {
    private final org.dom4j.io.SAXReader reader = new org.dom4j.io.SAXReader();

    public f a(Reader in) throws org.c.g {
        try {
            return new f(reader.read(in));
        } catch (org.dom4j.DocumentException e) {
            throw new org.c.g(e);
        }
    }
}
