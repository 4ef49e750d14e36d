/*
 * Serializes a _niDefT element whose settings are held in DefEntry objects. Each DefEntry keeps
 * its values as text in a string map keyed by CameraKey values, with typed setters that encode
 * booleans and toggles as 1 or 0 and getters that read them back or parse numbers. toXml writes
 * op, col and the table's own attributes first, then the entries either onto the element or as i
 * children, and returns null if serialization throws.
 */
package com.sn.shome.lib.msg.nas;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sn.shome.lib.device.info.CameraSettings.NiMode;
import com.sn.shome.lib.device.info.Device2.ToggleState;
import com.sn.shome.lib.discovery.JsonKeys.CameraKey;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.gateway.packet.XmlElement;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class NiDefTable implements XmlElement {

	/**
	 * One entry's attribute map; toXml in the outer class reads attributes directly and writes
	 * each pair as an XML attribute.
	 */
	public static class DefEntry {

		private Map attributes;

		public DefEntry() {

			this.attributes = new HashMap();

		}

		public String getDid() {

			return (String) this.attributes.get(CameraKey.niDid.getValue());

		}

		/**
		 * mode must not be null; its value is turned into text by string concatenation before
		 * being stored.
		 */
		public void setMode(NiMode mode) {

			this.attributes.put(CameraKey.niMode.getValue(), mode.getValue() + "");

		}

		/**
		 * A null state leaves the stored timer unchanged; on stores 1, off stores 0, and any other
		 * constant is ignored.
		 */
		public void setTimer(ToggleState state) {

			if (state == null) {

				return;

			}

			switch (state) {

			case on:
				this.attributes.put(CameraKey.niTimer.getValue(), "1");
				break;

			case off:
				this.attributes.put(CameraKey.niTimer.getValue(), "0");
				break;

			default:
				break;

			}

		}

		public void setDid(String did) {

			this.attributes.put(CameraKey.niDid.getValue(), did);

		}

		public void addAttribute(String key, String value) {

			this.attributes.put(key, value);

		}

		/**
		 * Always stores a value, 1 for true and 0 for false, replacing any earlier one.
		 */
		public void setAlarm(boolean alarm) {

			if (alarm) {

				this.attributes.put(CameraKey.niAlarm.getValue(), "1");

			} else {

				this.attributes.put(CameraKey.niAlarm.getValue(), "0");

			}

		}

		public String getAlarm() {

			return (String) this.attributes.get(CameraKey.niAlarm.getValue());

		}

		public void setInputVolume(String inputVolume) {
			this.attributes.put(CameraKey.niInputVolume.getValue(), inputVolume);

		}

		/**
		 * @param isReport
		 *            true: 1 false: 0
		 */
		public void setReport(boolean isReport) {

			if (isReport) {

				this.attributes.put(CameraKey.niIsReport.getValue(), "1");

			} else {

				this.attributes.put(CameraKey.niIsReport.getValue(), "0");

			}

		}

		public String getReport() {

			return (String) this.attributes.get(CameraKey.niIsReport.getValue());

		}

		public void setVideoQuality(String videoQuality) {

			this.attributes.put(CameraKey.niVideoQuality.getValue(), videoQuality);

		}

		public String getMode() {

			return (String) this.attributes.get(CameraKey.niMode.getValue());

		}

		public void setSensitivity(String sensitivity) {
			this.attributes.put(CameraKey.niSensitivity.getValue(), sensitivity);

		}

		public String getInputVolume() {
			return (String) this.attributes.get(CameraKey.niInputVolume.getValue());

		}

		/**
		 * A null period is ignored, so an earlier value stays in place.
		 */
		public void setPeriod(String period) {

			if (period != null) {

				this.attributes.put(CameraKey.niPeriod.getValue(), period);
			}

		}

		public String getOutputVolume() {
			return (String) this.attributes.get(CameraKey.niOutputVolume.getValue());
		}

		public String getVideoQuality() {
			return (String) this.attributes.get(CameraKey.niVideoQuality.getValue());
		}

		public String getSensitivity() {

			return (String) this.attributes.get(CameraKey.niSensitivity.getValue());

		}

		public String getTimer() {

			return (String) this.attributes.get(CameraKey.niTimer.getValue());

		}

		public String getPeriod() {
			return (String) this.attributes.get(CameraKey.niPeriod.getValue());
		}

		/**
		 * Returns -1 when the value is missing or not a whole number, because Integer.valueOf
		 * throws on null or bad text and the catch keeps the default; for example '3' gives 3 and
		 * 'x' gives -1.
		 */
		public int getOpticalZoom() {
			int result = -1;
			try {
				result = Integer.valueOf((String) this.attributes
						.get(CameraKey.niOpticalZoom.getValue()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Only a trimmed 0 or 1 maps to false or true, so ' 1 ' gives true; an absent key or any
		 * other text gives null.
		 */
		public Boolean getFlashLed() {

			if (this.attributes.containsKey(CameraKey.niFlashLED.getValue())) {

				String string = (String) this.attributes.get(CameraKey.niFlashLED.getValue());

				if (string.trim().equalsIgnoreCase("0")) {

					return false;
				} else if (string.trim().equalsIgnoreCase("1")) {

					return true;
				}

			}

			return null;

		}

		public String getCapability() {
			return this.attributes.containsKey(CameraKey.niCapability.getValue()) ? (String) this.attributes
					.get(CameraKey.niCapability.getValue()) : null;
		}

		/**
		 * Unlike getOpticalZoom, a missing or non-numeric value yields null instead of -1.
		 */
		public Integer getHorizontalAngle() {
			Integer x_i = null;
			try {
				x_i = Integer
						.valueOf((String) this.attributes.get(CameraKey.niHorizontalAngle.getValue()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return x_i;
		}
		
		/**
		 * Same parsing as getHorizontalAngle: null on a missing or invalid value.
		 */
		public Integer getVerticalAngle() {
			Integer x_i = null;
			try {
				x_i = Integer
						.valueOf((String) this.attributes.get(CameraKey.niVerticalAngle.getValue()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return x_i;
		}
	}

	/**
	 * CameraKey values listed in the col attribute.
	 */
	private List elements;
	private GwOperation.Action operation;
	/**
	 * Attributes of the table element itself, written before any entry data.
	 */
	private Map attributes;
	/**
	 * DefEntry objects; their count decides where toXml writes them.
	 */
	private List defs;

	public NiDefTable() {

		this.elements = new ArrayList();
		operation = null;
		attributes = new HashMap();
		this.defs = new ArrayList();

	}

	/**
	 * Returns the live list, so changes made through it affect later toXml output.
	 */
	public List getDefs() {

		return this.defs;

	}

	public void addDef(DefEntry def) {

		this.defs.add(def);

	}

	public String getTagName() {
		return "_niDefT";
	}

	@Override
	public String toXml() {

		StringBuilder xml = new StringBuilder();
		StringWriter sw = new StringWriter();

		try {
			// Generate the XML by using an XmlSerializer
			XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
			serializer.setOutput(sw);
			serializer.startTag(null, getTagName());

			// operation
			if (operation != null) {

				serializer.attribute(null, "op", operation.toString());

			}

			// col
			if (elements.size() > 0) {

				StringBuffer sb = new StringBuffer();
				// Values a and b become 'a&b&', and the substring below drops the final '&' to
				// give 'a&b'.
				for (CameraKey key : (List<CameraKey>) elements) {

					sb.append(key.getValue()).append("&");

				}

				serializer.attribute(null, "col",
						sb.toString().substring(0, sb.length() - 1));
			}

			// attributes
			for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) attributes.entrySet()) {

				// All attributes must be written before the first child i tag, because
				// XmlSerializer accepts attribute calls only right after startTag.
				serializer.attribute(null, entry.getKey(), entry.getValue());

			}

			// defs: a single entry is written onto the element itself, several as <i> children

			if (defs.size() == 1) {

				// The entry's keys share the table element with op, col and the table attributes.
				DefEntry def = (DefEntry) defs.get(0);

				for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) def.attributes.entrySet()) {

					serializer.attribute(null, entry.getKey(), entry.getValue());

				}

			} else {

				// With no entries this loop runs zero times and the element is closed with no
				// children.
				for (DefEntry entry : (List<DefEntry>) defs) {

					serializer.startTag(null, "i");

					for (Map.Entry<String, String> e : (Set<Map.Entry<String, String>>) entry.attributes.entrySet()) {

						serializer.attribute(null, e.getKey(), e.getValue());

					}

					serializer.endTag(null, "i");

				}

			}

			serializer.endTag(null, getTagName());
			serializer.endDocument();

			sw.flush();

			xml.append(sw.toString());

			return xml.toString();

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

		// Returned only after one of the catches above printed the error.
		return null;
	}

}
