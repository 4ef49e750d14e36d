package com.sn.shome.lib.comment.parser;

import com.sn.shome.lib.device.info.DeviceProperties;
import com.sn.shome.lib.device.info.FeedItem;
import com.sn.shome.lib.msg.nas.NetIpcQuery;

import java.io.IOException;
import java.text.ParseException;

import org.jivesoftware.smack.g.a_2;
import org.jivesoftware.smack.g.o;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Provider that parses the query packet with its list, search, refresh,
 * vcover, comment, favorite and my elements.
 */
public class CommentListParser implements org.jivesoftware.smack.d.a_2 {

    /**
     * get the attribute value.
     * @param parser the content parser
     * @param key the key name
     * @return the value, or null if it is missing, blank or "null"
     */
    private String getAttribute(XmlPullParser parser, final String key) {
        // An attribute that is absent, only whitespace, or the literal text "null" all come back
        // as null, so each caller needs just one null check per field.
        return parser.getAttributeValue("", key) == null
                || parser.getAttributeValue("", key).trim().length() == 0
                || parser.getAttributeValue("", key).equals("null") ? null : parser
                .getAttributeValue("", key);
    }

    /**
     * Parses a query response packet.
     * @param parser the XML parser, positioned at the starting item.
     * @return the parsed query packet.
     * @throws IOException
     *             if an error occurs while parsing the packet.
     * @throws XmlPullParserException
     *             if an error occurs while parsing by the XML parser.
     */
    private NetIpcQuery parseResponse(final XmlPullParser parser)
            throws IOException,
            XmlPullParserException {
        boolean done = false;
        NetIpcQuery commentList = null;
        FeedItem commentItem = null;
        DeviceProperties coverItem = null;
        // isCmtEntry decides whether each i element is read as a comment entry (DeviceProperties)
        // or as a feed item (FeedItem).
        String cmt = "0";
        boolean isCmtEntry = false;

        // Reading stops only at the closing q element, so the parser must be positioned inside
        // one.
        while (!done) {
            final int eventType = parser.next();
            final String elementName = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {
                // Attributes are read at the i start tag, but the object is added only at the
                // matching end tag, so children of an i element do not add it twice.
                if ("i".equals(elementName)) {
                    // read the cmt item info
                    if (isCmtEntry) {
                        coverItem = parseComment(parser);
                    } else if (!isCmtEntry) {
                        // i elements are read as feed items unless a comment element opened
                        // earlier; favorite clears the flag again.
                        commentItem = parseDeviceInfo(parser);
                    }
                } else if ("list".equals(elementName)) {
                    // Each query element replaces commentList, so only the last query element in
                    // the packet is returned and items added to an earlier one are lost with it.
                    commentList = new NetIpcQuery.ListQuery();
                    // count is kept as given, null when absent, and is stored only when the list
                    // element closes.
                    cmt = parser.getAttributeValue("", "count");
                } else if ("search".equals(elementName)) {
                    commentList = new NetIpcQuery.SearchQuery();
                } else if ("refresh".equals(elementName)) {
                    commentList = new NetIpcQuery.RefreshQuery();
                } else if ("vcover".equals(elementName)) {
                    commentList = new NetIpcQuery.VcoverQuery();
                } else if ("type".equals(elementName)) {
                    // read the image type, keeping only the part after the last slash
                    String imageType = parser.nextText();
                    if (imageType != null) {
                        final String TYPE = "/";
                        int pos = imageType.lastIndexOf(TYPE);
                        if (pos != -1 && pos < imageType.length() - 1) {
                            imageType = imageType.substring(pos + 1, imageType.length());
                        }
                        // type and binval apply to whatever query element opened before them.
                        commentList.setImageType(imageType);
                    }
                } else if ("binval".equals(elementName)) {
                    // read the image data
                    String imageData = parser.nextText();
                    if (imageData != null) {
                        commentList.setImageData(a_2.a(imageData));
                    }
                } else if ("comment".equals(elementName)) {
                    // A comment query reads its count like list and switches the following i
                    // elements to comment entries, added as covers.
                    commentList = new NetIpcQuery.CommentQuery();
                    cmt = parser.getAttributeValue("", "count");
                    isCmtEntry = true;
                } else if ("favorite".equals(elementName)) {
                    commentList = new NetIpcQuery.FavoriteQuery();
                    isCmtEntry = false;
                } else if ("my".equals(elementName)) {
                    // The my element is itself the single item: its own attributes are read as a
                    // feed item and added at once, not at an end tag.
                    commentList = new NetIpcQuery.MyQuery();
                    commentItem = parseDeviceInfo(parser);
                    commentList.addItem(commentItem);
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                if ("i".equals(elementName)) {
                    // Only the most recently parsed entry is added; it is not cleared afterwards.
                    if (isCmtEntry) {
                        if (coverItem != null && commentList != null) {
                            commentList.addCover(coverItem);
                        }
                    } else if (!isCmtEntry) {
                        if (commentItem != null && commentList != null) {
                            commentList.addItem(commentItem);
                        }
                    }
                } else if ("q".equals(elementName)) {
                    done = true;
                } else if ("list".equals(elementName) || "comment".equals(elementName)) {
                    // The count taken from the opening tag is applied when list or comment closes.
                    commentList.setComment(cmt);
                }
            }
        }

        // Null when the packet holds none of the query elements.
        return commentList;
    }

    /**
     * parse the comment entry.
     * @param parser the xml parser
     * @return the object parsed
     */
    private DeviceProperties parseComment(final XmlPullParser parser) {
        // DeviceProperties fields carry the comment data: id goes to port, decoded comment to
        // host, uid to user, na to password, ruid to sign and rna to key.
        DeviceProperties coverItem = new DeviceProperties();
        coverItem.setPort(getAttribute(parser, "id"));
        String utf8Host = getAttribute(parser, "comment");
        // A missing comment attribute leaves the host unset.
        if (utf8Host != null) {
            coverItem.setHost(new String(a_2.a(utf8Host)));
        }
        coverItem.setUser(getAttribute(parser, "uid"));
        coverItem.setPassword(getAttribute(parser, "na"));
        coverItem.setSign(getAttribute(parser, "ruid"));
        coverItem.setKey(getAttribute(parser, "rna"));
        String timeValue = getAttribute(parser, "time");
        // A time that o.b rejects is only logged; the timestamp stays unset and the entry is still
        // returned.
        if (timeValue != null) {
            try {
                coverItem.setTimestamp(o.b(timeValue).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return coverItem;
    }

    /**
     * parse the item entry.
     * @param parser the xml parser
     * @return the object parsed
     */
    private FeedItem parseDeviceInfo(final XmlPullParser parser) {
        // Attribute names do not match the setters: remark goes to owner id, position to image
        // url, issecret to secret, secret to description, subtype to legacy value, vcover to tag
        // and favorite to commentable. Counts stay strings.
        FeedItem commentItem = new FeedItem();
        commentItem.setItemId(getAttribute(parser, "id"));
        commentItem.setNodeId(getAttribute(parser, "nid"));
        commentItem.setDeviceId(getAttribute(parser, "did"));
        commentItem.setSubDeviceId(getAttribute(parser, "subdid"));
        commentItem.setName(getAttribute(parser, "name"));
        commentItem.setCategory(getAttribute(parser, "map"));
        commentItem.setThumbnail(getAttribute(parser, "msl"));
        commentItem.setPraiseCount(getAttribute(parser, "praise"));
        commentItem.setStepCount(getAttribute(parser, "step"));
        commentItem.setPlayCount(getAttribute(parser, "play"));
        String utf8Remark = getAttribute(parser, "remark");
        if (utf8Remark != null) {
            commentItem.setOwnerId(new String(a_2.a(utf8Remark)));
        }
        commentItem.setImageUrl(getAttribute(parser, "position"));
        commentItem.setSecret(getAttribute(parser, "issecret"));
        String utf8Secret = getAttribute(parser, "secret");
        if (utf8Secret != null) {
            commentItem.setDescription(new String(a_2.a(utf8Secret)));
        }
        commentItem.setMediaType(getAttribute(parser, "basetype"));
        commentItem.setLegacyValue(getAttribute(parser, "subtype"));
        commentItem.setTag(getAttribute(parser, "vcover"));
        commentItem.setCommentable(getAttribute(parser, "favorite"));
        return commentItem;
    }

    /**
     * Parse the comment list document element.
     * @param parser the xml content parser
     * @return the comment list document element
     * @throws IOException      - if io error happened
     * @throws XmlPullParserException - if xml parser error happened
     */
    @Override
    public org.jivesoftware.smack.c.d a(final XmlPullParser parser)
            throws IOException,
            XmlPullParserException {
        org.jivesoftware.smack.c.d iq = null;
        // Returns the NetIpcQuery as it is, which may be null.
        iq = parseResponse(parser);
        return iq;
    }

}
