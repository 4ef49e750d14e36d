package com.sn.shome.lib.gateway.packet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The basic parser of XML elements. Concrete instances will implement parsing to their
 * respective object types.
 */
public interface ElementParser {
    /**
     * Returns object of the implemented type through parsing the XML of an element.
     * 
     * @param parser the parser representing the XML document
     * @return the type that the concrete instance of ElementParser is implementing
     * @throws XmlPullParserException when there are exceptions with parsing the element
     * @throws IOException when there are I/O exceptions
     * 
     */
    public XmlElement parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
