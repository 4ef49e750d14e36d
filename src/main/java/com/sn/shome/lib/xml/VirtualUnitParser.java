/*
 * Parses a virtualunit element into a VirtualUnitRequest listing FloorArea units, each of which
 * can carry a list of DeviceItem commands. The inCmds flag decides what an i means: outside a cmd
 * section it is a unit, and inside one it is a command. A cmd section collects commands into a
 * fresh list and attaches it to the most recently read unit at its closing tag. Parsing ends at
 * the closing virtualunit tag.
 */
package com.sn.shome.lib.xml;

import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.FloorArea;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.xml.request.VirtualUnitRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 情景
 *
 */
public class VirtualUnitParser implements ElementParser {
	@Override
	public XmlElement parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		VirtualUnitRequest vitrualUnitRequest = this.parseVirtualUnit(parser);
		return (XmlElement) vitrualUnitRequest;
	}

	private VirtualUnitRequest parseVirtualUnit(XmlPullParser parser) throws IOException, XmlPullParserException {
		boolean done		   = false;
		boolean inCmds   = false;
		VirtualUnitRequest item = new VirtualUnitRequest();

		DeviceItem devItem = null;
		FloorArea 		 unit 		   = null;
		List<DeviceItem> cmds   = null;

		// The opening tag's epid is stored only when present.
		String epid  = parser.getAttributeValue("", "epid");
		if(epid != null)
			item.setEpid(epid);
		while(!done) {
			int eventType = parser.next();
			String tag 		  = parser.getName();

			if(eventType == XmlPullParser.START_TAG) {
				if ("i".equals(tag)) {
					if(inCmds)
						devItem = readItem(parser);
					else
						unit = readUnit(parser);
				}
				else if("cmd".equals(tag)) {
					cmds = new ArrayList<DeviceItem>();
					inCmds = true;
				}
			} else if(eventType == XmlPullParser.END_TAG) {
				if("i".equals(tag)) {
					if(inCmds) {
						if(devItem != null) 
							cmds.add(devItem);
					}else {
						if(unit != null)
							item.addUnit(unit);
					}
				} else if ("cmd".equals(tag)) {
					// unit is the last unit read before the cmd section. For example, with an i
					// for unit A that contains a cmd with two i children, the closing cmd gives A
					// a two-item list before the closing i adds A to the request.
					unit.setCommands(cmds);
					inCmds = false;
				}  else if ("virtualunit".equals(tag)) {
					done = true;
				}
			}
		}
		return item;
	}
	
	/**
	 * Attributes are copied as read, so a missing one passes null to its setter.
	 */
	private FloorArea readUnit(XmlPullParser parser) {
		FloorArea item   =  new FloorArea();
		
		item.setFloorId(parser.getAttributeValue("", "floorid"));
		item.setAreaId(parser.getAttributeValue("", "areaid"));
		item.setEpId(parser.getAttributeValue("", "epid"));
		item.setName(parser.getAttributeValue("", "name"));
		return item;
	}
	
	/**
	 * id, name, dtype and oid go to the setters of the same name; val goes to setValue and icon
	 * to setIconName.
	 */
	private DeviceItem readItem(XmlPullParser parser) {
		DeviceItem item = new DeviceItem();
		
		item.setId((parser.getAttributeValue("", "id")));
		item.setName(parser.getAttributeValue("", "name"));
		item.setDtype((parser.getAttributeValue("", "dtype")));
		item.setOid((parser.getAttributeValue("", "oid")));
		item.setValue((parser.getAttributeValue("", "val")));
		item.setIconName((parser.getAttributeValue("", "icon")));
		return item;
	}
}
