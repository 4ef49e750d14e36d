/*
 * Builds a sensor data query: a q element in the nq:sensor:data namespace with one child per
 * requested tag. Each child repeats the same dnid, sn and optional time window, count and order.
 * Callers set these through the constructor and setters before a() serializes them. Per-type
 * ranges and flags are kept in two maps keyed by SensorData.SensorType and are reached only
 * through their getters.
 */
package com.sn.shome.lib.xml.request;

import com.sn.shome.lib.data.model.SensorData;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.g.o;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SensorDataQuery extends d {
	/**
	 * The pattern writes the date, a literal T, the time, and then the zone as a numeric offset
	 * such as +0800.
	 */
	public final static SimpleDateFormat DATE_FORMAT=new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ");
	private String sn;
	private String dnid;
	private List tags = new ArrayList();
	private Map tagFlags = new HashMap();
	private Map tagOptions = new HashMap();
	private Date startTime;
	private Date stopTime;
	/**
	 * Boxed so that null means the attribute is omitted. setCount and setOrder autobox their int
	 * argument.
	 */
	private Integer count;
	private Integer order;

	public SensorDataQuery() {

	}

	public SensorDataQuery(String dnid, String sn) {
		this.sn = sn;
		this.dnid = dnid;
	}

	@Override
	public String a() {
		StringBuilder sb = new StringBuilder();
		StringWriter writer = new StringWriter();

		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlSerializer serializer = pullParserFactory.newSerializer();
			serializer.setOutput(writer);

			serializer.startTag(null, "q");
			// The namespace is written as an ordinary attribute named xmlns rather than through a
			// serializer prefix mapping.
			serializer.attribute(null, "xmlns", "nq:sensor:data");

			// When no tag was added, every SensorType label is appended. This writes into the
			// field itself, so later calls see those tags as if they had been added by addTag.
			if (tags == null || tags.size() == 0) {
				for (SensorData.SensorType type : SensorData.SensorType.values()) {
					tags.add(type.getLabel());
				}
			}

			for (Iterator it = tags.iterator(); it.hasNext();) {
				String tag = (String) it.next();
				serializer.startTag(null, tag);

				// Only dnid is passed through o.c before being written; sn is written as given.
				serializer.attribute(null, "dnid", o.c(dnid));

				serializer.attribute(null, "sn", sn);

				if (startTime != null) {
					serializer.attribute(null, "start",
							DATE_FORMAT.format(startTime));
				}

				if (stopTime != null) {
					serializer.attribute(null, "stop",
							DATE_FORMAT.format(stopTime));
				}

				// Example: setCount(20) yields count="20", where concatenating with the empty
				// string turns the Integer into text.
				if (count != null) {
					serializer.attribute(null, "count", "" + count);
				}

				if (order != null) {
					serializer.attribute(null, "order", "" + order);
				}

				serializer.endTag(null, tag);

			}

			serializer.endTag(null, "q");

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

	public void setCount(int count) {
		this.count = count;
	}

	public void setTagOptions(SensorData.SensorType sensorType, ArrayList range,
			boolean calculate) {

		// Both maps are keyed by sensor type, so a second call for the same type replaces its
		// earlier range and flag.
		tagOptions.put(sensorType, range);
		tagFlags.put(sensorType, calculate);

	}

	public void addTag(String tag) {
		tags.add(tag);
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setStopTime(Date stopTime) {
		this.stopTime = stopTime;
	}

	public Map getTagFlags() {
		return tagFlags;
	}

	public Map getTagOptions() {
		return tagOptions;
	}

}
