/*
 * Serializes ScheduledTask objects into a run of sibling epstime elements. Each carries the task's
 * tid, name and time as attributes, plus an optional nested eps list of ActionItem entries. The
 * elements have no common wrapper, so two or more tasks produce several top-level elements. Items
 * are gathered with addItem or setItems and are read only when toXml runs.
 */
package com.sn.shome.lib.xml.request;

import com.sn.shome.lib.gateway2.ScheduleConstants.ActionKey;
import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.data.model.ScheduledTask;
import com.sn.shome.lib.gateway.packet.XmlElement;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class EpsTimeRequest implements XmlElement {
	/**
	 * Raw list whose entries toXml casts to ScheduledTask.
	 */
	private List items = new ArrayList();

	public EpsTimeRequest() {

	}

	public List getItems() {
		return items;
	}

	public void addItem(ScheduledTask item) {
		items.add(item);
	}

	public void setItems(List items) {
		this.items = items;
	}

	public String getRootTag() {
		return "epstime";
	}

	/**
	 * Creates a new serializer on each call and leaves out any attribute whose getter returns
	 * null. Any exception is printed and turned into a null result.
	 */
	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		StringWriter writer = new StringWriter();

		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlSerializer serializer = pullParserFactory.newSerializer();
			serializer.setOutput(writer);

			for (Iterator itemIt = items.iterator(); itemIt.hasNext();) {
				ScheduledTask scheduledTask = (ScheduledTask) itemIt.next();
				serializer.startTag(null, this.getRootTag());

				if (scheduledTask.getTid() != null) {
					serializer.attribute(null, "tid", scheduledTask.getTid());
				}

				if (scheduledTask.getName() != null) {
					serializer.attribute(null, "name", scheduledTask.getName());
				}

				// An enabled task always sends time="2" and its time record is not written. Only a
				// disabled task sends the record's toString form. A disabled task without a record
				// gets no time attribute.
				if (scheduledTask.isEnabled()) {
					serializer.attribute(null, "time", "2");
				} else if (scheduledTask.getTimeRecord() != null) {
					serializer.attribute(null, "time", scheduledTask
							.getTimeRecord().toString());
				}

				// The eps child is written only for a non-null, non-empty event list, so a task
				// without events becomes an epstime element with no children.
				if (scheduledTask.getEvents() != null
						&& scheduledTask.getEvents().size() > 0) {
					serializer.startTag(null, "eps");

					for (Iterator eventIt = scheduledTask.getEvents()
							.iterator(); eventIt.hasNext();) {
						ActionItem aItem = (ActionItem) eventIt.next();
						serializer.startTag(null, "i");

						// Attribute names come from the ActionKey constants rather than literals.
						// Each of epid, oid, value and delay is written only when non-null, so an
						// "i" element can end up with no attributes at all.
						if (aItem.getEpid() != null) {
							serializer.attribute(null,
									ActionKey.epid.getValue(), aItem.getEpid());
						}
						if (aItem.getOid() != null) {
							serializer.attribute(null,
									ActionKey.oid.getValue(), aItem.getOid());
						}

						if (aItem.getValue() != null) {
							serializer.attribute(null,
									ActionKey.value.getValue(), aItem
											.getValue());
						}

						if (aItem.getDelay() != null) {
							serializer.attribute(null,
									ActionKey.delay.getValue(), aItem
											.getDelay());
						}

						serializer.endTag(null, "i");
					}

					serializer.endTag(null, "eps");
				}

				serializer.endTag(null, this.getRootTag());
			}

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
