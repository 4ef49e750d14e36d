// Stand-in for the Smack 3.x extensions (smackx, modified fork, short names):
// provider.DataFormProvider (jabber:x:data); the form's fields are kept as var -> first value.
package org.jivesoftware.a.c;

import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.g.k;
import org.xmlpull.v1.XmlPullParser;

public class a_2 implements org.jivesoftware.smack.d.b_2 {
    public g a(XmlPullParser parser) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException {
        // Keeps only each field's first value, where Smack's provider builds a DataForm with all
        // values, types and labels.
        k.DefaultExtension form = new k.DefaultExtension(parser.getName(), parser.getNamespace());
        int depth = parser.getDepth();
        String var = null;
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            if ("field".equals(parser.getName())) {
                var = parser.getAttributeValue("", "var");
            } else if ("value".equals(parser.getName()) && var != null) {
                form.setValue(var, parser.nextText());
                var = null;
            }
        }
        return form;
    }
}
