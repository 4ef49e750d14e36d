/*
 * Parses a file element and its i children into one PrivateFileIq, ending at the closing q. The
 * file start tag creates the result, and each i adds a FileEntry built from its obj and hash
 * attributes. The file end tag hands the collected entry list to the result. If no file element
 * appears, null is returned.
 */
package com.sn.shome.lib.providers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.sn.shome.lib.iq.PrivateFileIq;
import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileProvider implements org.jivesoftware.smack.d.a_2 {
	@Override
	public d a(XmlPullParser parser)	throws IOException, XmlPullParserException {
		PrivateFileIq privateFile = null;
		List<PrivateFileIq.FileEntry> entries = new ArrayList<PrivateFileIq.FileEntry>();
		boolean done = false;

		while(!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("file")) {
					String uniqueId = parser.getAttributeValue("", "unid");
					String destinyId = parser.getAttributeValue("", "dnid");
					String objectId = parser.getAttributeValue("", "obj");
					String sessionId = parser.getAttributeValue("", "sid");
					String url = parser.getAttributeValue("", "url");

					privateFile = new PrivateFileIq(uniqueId, destinyId, objectId);
					// The url attribute is stored as the path and the sid attribute as the name.
					privateFile.setPath(url);
					privateFile.setName(sessionId);

				} else if (parser.getName().equals("i")) {
					String title  = parser.getAttributeValue("", "obj");
					String data = parser.getAttributeValue("", "hash");
					// privateFile must already exist here, so i elements are expected only after a
					// file start tag.
					entries.add(privateFile.new FileEntry(title,data));
				}
			}  else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("file")) {
					privateFile.setEntries(entries);
				} else if (parser.getName().equals("q")) {
					done = true;
				}
			}	
		}

		return privateFile;
	}

}
