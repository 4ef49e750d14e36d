/*
 * Serializes virtual units, one FloorArea each, into a virtualunit element with optional op and
 * epid attributes. Each unit becomes an "i" element holding its floor, area, epid and name. A
 * nested cmd element lists the unit's DeviceItem commands as further "i" elements. Units are
 * collected with addUnit and read afresh by every toXml call, which returns null if serialization
 * throws.
 */
package com.sn.shome.lib.xml.request;

import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.FloorArea;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.gateway.packet.XmlElement;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class VirtualUnitRequest implements XmlElement {
	/**
	 * Raw list; toXml casts its entries to FloorArea and skips null entries.
	 */
	private List units = new ArrayList();
	private String epid = null;
	private GwOperation.Action op = null;

	public String getEpid() {
		return epid;
	}

	public void addUnit(FloorArea item) {
		units.add(item);
	}
	
	public void setOp(GwOperation.Action op) {
		this.op = op;
	}
	
	public void setEpid(String epid) {
		this.epid = epid;
	}
	
	public List getUnits() {
		return units;
	}
	
	public String getRootTag() {
		return "virtualunit";
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		StringWriter writer = new StringWriter();

		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlSerializer serializer = pullParserFactory.newSerializer();
			serializer.setOutput(writer);

			serializer.startTag(null, getRootTag());
			if (op != null) {
				serializer.attribute(null, "op", op.toString());
			}
			if (epid != null) {
				serializer.attribute(null, "epid", epid);
			}

			// Because of the null and size check, an empty list yields just the root element with
			// its optional attributes.
			if (units != null && units.size() > 0) {
				for (Iterator itemIt = units.iterator(); itemIt.hasNext();) {
					FloorArea item = (FloorArea) itemIt.next();
					if (item == null)
						continue;
					serializer.startTag(null, "i");

					// floorid, areaid and name are written without a null check, unlike epid,
					// which is left out when null.
					serializer.attribute(null, "floorid", item.getFloorId());
					serializer.attribute(null, "areaid", item.getAreaId());
					if (item.getEpId() != null)
						serializer.attribute(null, "epid", item.getEpId());
					serializer.attribute(null, "name", item.getName());

					// cmd is always written, even when empty, so each unit has exactly one cmd
					// child. Its own "i" children share their tag name with the outer unit
					// element.
					serializer.startTag(null, "cmd");
					if (item.getCommands().size() > 0) {
						for (Iterator cmdIt = item.getCommands().iterator(); cmdIt
								.hasNext();) {
							// Each device maps to an "i" with fixed dtype "6" and oid "0". id
							// comes from getId, name from getName and icon from getIconName.
							DeviceItem device = (DeviceItem) cmdIt.next();
							serializer.startTag(null, "i");
							serializer.attribute(null, "id",
									device.getId());
							serializer
									.attribute(null, "name", device.getName());
							serializer.attribute(null, "dtype", "6");
							serializer.attribute(null, "oid", "0");
							// val comes from getValue and, like id, name and icon, is written
							// without a null check.
							serializer.attribute(null, "val", device.getValue());
							serializer.attribute(null, "icon",
									device.getIconName());
							serializer.endTag(null, "i");
						}
					}
					serializer.endTag(null, "cmd");

					serializer.endTag(null, "i");
				}
			}

			serializer.endTag(null, getRootTag());

			serializer.endDocument();
			writer.flush();
			return sb.append(writer.toString()).toString();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
