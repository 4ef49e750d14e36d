/*
 * Holds an alarm's message text plus camera details (sn, did and a view-or-alarm action), and
 * moves them between JSON and XML. parseJson fills the fields from a JSON string. toXml writes
 * them back as an alarm element that wraps an ipc element, and toJson writes them as a JSON
 * object. Both writers return null when the underlying library throws, so callers must check the
 * result. getMessage, setMessage and toJsonValue are aliases for the plain accessors.
 */
package com.sn.shome.lib.alarm.model;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import com.sn.shome.lib.sensor.SensorConstants.RequestKey;
import com.sn.shome.lib.sensor.SensorConstants.ViewMode;

public class AlarmMessage implements Serializable {

	private String msg;
	/**
	 * Created up front so parseJson can fill it in place. setIpc can replace it, even with null,
	 * and the writers then skip its fields.
	 */
	private IpcInfo ipc = new IpcInfo();

	public String getMsg() {
		return msg;
	}

	public void setIpc(IpcInfo ipc) {
		this.ipc = ipc;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public IpcInfo getIpc() {
		return ipc;
	}

	/**
	 * msg is optional, but the ipc entry and its did, sn and action entries are required. A
	 * missing one raises JSONException, which is printed and swallowed, so any fields set before
	 * it keep their new values.
	 */
	public void parseJson(String jsonMsg) {
		try {
			JSONObject jsonObj = new JSONObject(jsonMsg);
			if (jsonObj.has(RequestKey.msg.getValue())) {
				this.msg = jsonObj.getString(RequestKey.msg.getValue());
			}
			// parse ipc
			String ipcMsg = jsonObj.getString(RequestKey.ipc.getValue());
			JSONObject jsonObj2 = new JSONObject(ipcMsg);
			this.ipc.setDid(jsonObj2.getString(RequestKey.did.getValue()));
			this.ipc.setSn(jsonObj2.getString(RequestKey.sn.getValue()));
			String action = jsonObj2.getString(RequestKey.action.getValue());
			// An action that matches neither view nor alarm leaves the previous action unchanged,
			// which is null on a fresh object.
			if (ViewMode.view.getValue().equals(action)) {
				this.ipc.setAction(ViewMode.view);
			} else if (ViewMode.alarm.getValue().equals(action)) {
				this.ipc.setAction(ViewMode.alarm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * return the xml string of the object
	 */
	public String toXml() {
		String result = null;
		StringBuilder sb = new StringBuilder();
		StringWriter xmlWriter = new StringWriter();
		try {
			XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer(); // 获取实例
			xmlSerializer.setOutput(xmlWriter);

			// add the tags
			xmlSerializer.startTag(null, "alarm");
			if (this.msg != null) {
				xmlSerializer.attribute(null, RequestKey.msg.getValue(), this.msg);
			}
			xmlSerializer.startTag(null, "ipc");
			// When ipc is null, an empty ipc element is still written inside alarm.
			if (this.ipc != null) {
				xmlSerializer.attribute(null, RequestKey.sn.getValue(), this.ipc.getSn());
				xmlSerializer.attribute(null, RequestKey.did.getValue(), this.ipc.getDid());
				if (this.ipc.getAction() != null) {
					xmlSerializer.attribute(null, RequestKey.action.getValue(), this.ipc.getAction().getValue());
				}
			}
			xmlSerializer.endTag(null, "ipc"); // end the ipc
			xmlSerializer.endTag(null, "alarm"); // end the alarm

			xmlSerializer.endDocument(); // ends
			xmlWriter.flush();
			result = sb.append(xmlWriter.toString()).toString(); // get whole string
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
		return result;
	}
	
	/**
	 * Returns null rather than a partial object when any put throws.
	 */
	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			if (this.msg != null) {
				json.put(RequestKey.msg.getValue(), this.msg);
			}
			if (this.ipc != null) {
				JSONObject jsonIpc = new JSONObject();
				jsonIpc.put(RequestKey.sn.getValue(), this.ipc.getSn());
				jsonIpc.put(RequestKey.did.getValue(), this.ipc.getDid());
				if (this.ipc.getAction() != null) {
					jsonIpc.put(RequestKey.action.getValue(), this.ipc.getAction().getValue());
				}
				json.put(RequestKey.ipc.getValue(), jsonIpc);
			}
		} catch (JSONException e) {
			json = null;
		}
		return json;
	}

	/**
	 * This is an inner, non-static class, so each instance keeps a reference to its enclosing
	 * AlarmMessage, and serializing it also serializes that message.
	 */
	public class IpcInfo implements Serializable {
		private String sn;
		private String did;
		private ViewMode action;

		public String getSn() {
			return sn;
		}

		public void setAction(ViewMode action) {
			this.action = action;
		}

		public void setSn(String sn) {
			this.sn = sn;
		}

		public String getDid() {
			return did;
		}

		public void setDid(String did) {
			this.did = did;
		}

		public ViewMode getAction() {
			return action;
		}
	}


	// Names the linkage screens and formatter use.
	public String getMessage() {
		return getMsg();
	}

	public void setMessage(String message) {
		setMsg(message);
	}

	public JSONObject toJsonValue() {
		return toJson();
	}
}
