/*
 * Parses a media file list into a GroupConfig. Root attributes fill its name, alias, owner,
 * timestamps and optional title. Each nested i element contributes its Mid attribute as one
 * member. The pull loop consumes events until the closing _niMedFileT tag and leaves the parser
 * positioned on it.
 */
package com.sn.shome.lib.xmpp.provider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.sn.shome.lib.connect.extension.device.GroupConfig;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 查询文件列表包
 */
public class MediaFileListProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {

		GroupConfig groupConfig = new GroupConfig();
		String name = parser.getAttributeValue("", "a");
		String alias = parser.getAttributeValue("", "Did");
		String updateAt = parser.getAttributeValue("", "Name");
		String owner = parser.getAttributeValue("", "op");
		String createdAt = parser.getAttributeValue("", "MType");
		String title = parser.getAttributeValue("", "Days");

		List<String> members = new ArrayList<String>();
		int eventType;
		boolean done = false;
		String text = null;

		// Text is set at each i start tag and read at the matching end tag; an i element without
		// Mid sets text to null and so adds nothing.
		while (!done) {
			eventType = parser.next();
			String elementName = parser.getName();

			if (eventType == XmlPullParser.START_TAG) {

				if ("i".equals(elementName)) {
					text = parser.getAttributeValue("", "Mid");
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if ("i".equals(elementName)) {
					// Blank values and the literal "null" are skipped, so members can be fewer
					// than the i elements; duplicates are kept.
					if (text != null && !text.equals("null") && text.trim().length() > 0) {
						members.add(text);
					}
				} else if ("_niMedFileT".equals(elementName)) {
					done = true;
				}
			}
		}
		groupConfig.setName(name);
		groupConfig.setAlias(alias);
		groupConfig.setOwner(owner);
		groupConfig.setCreatedAt(createdAt);
		groupConfig.setUpdatedAt(updateAt);
		groupConfig.setMembers(members);
		// The title is left unset when Days is absent or blank.
		if (title != null && title.trim().length() > 0) {
			groupConfig.setTitle(title);
		}

		return groupConfig;
	}

}
