// Stand-in for dom4j under short names (org.c.*): DocumentException, a thin wrapper over
// org.dom4j.DocumentException.
package org.c;

public class g extends Exception {
    public g(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
