/*
 * Turns a linkage into display text and into JSON. buildStateText and buildTriggerText use the
 * SmartService from VhomeApplication to describe each ActionItem, and return null if no service is
 * available. buildTriggerText wraps the IfCondition in a temporary ActionItem so the trigger is
 * described the same way as actions. toJson writes the linkage fields that are non-null into one
 * object inside a one-element array.
 */
package com.sn.shome.lib.service.connection;

import java.util.List;

import android.content.Context;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.alarm.model.ActionList;
import com.sn.shome.lib.alarm.model.IfCondition;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.sensor.SensorConstants.LinkageKey;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.ui.VhomeApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkageTextFormatter {
	private static final String TAG = LinkageTextFormatter.class.getCanonicalName();
	private static LinkageTextFormatter instance = null;

	private LinkageTextFormatter() {
	}

	public static LinkageTextFormatter getInstance() {
		if (instance == null) {
			instance = new LinkageTextFormatter();
		}

		return instance;
	}

	/**
	 * 
	 * 构建联动状态文字描述
	 */
	public String buildStateText(Context context, ActionList ifAction) {
		String text = null;
		if (ifAction != null) {
			SmartService service = VhomeApplication.getInstance().getSmartService();
			if (service != null) {
				StringBuffer then = new StringBuffer();
				then.append("就:");

				// Produces the same text as LinkageTextBuilder.buildLinkageText: each item's
				// description followed by ";" and a newline, after the fixed prefix.
				for (ActionItem actionItem : (List<ActionItem>) ifAction.getItems()) {
					String deviceInfoString = service.getDeviceInfoString(actionItem);
					then.append(deviceInfoString + ";\n");
				}

				text = then.toString();
			}
		}

		return text;
	}

	/**
	 * 
	 * 构建联动触发文字描述
	 */
	public String buildTriggerText(Context context, String mDid, IfCondition ifCondition, String mName2) {
		String text = null;

		if (ifCondition != null) {
			SmartService service = VhomeApplication.getInstance().getSmartService();
			if (service != null) {
				StringBuffer then = new StringBuffer();

				// The temporary item carries only mDid as epid plus the condition's oid and value;
				// mName2 is not used in building the text.
				ActionItem ifItem = new ActionItem();
				ifItem.setEpid(mDid);
				ifItem.setOid(ifCondition.getOid());
				ifItem.setValue(ifCondition.getVal());

				String ifInfoString = service.getDeviceInfoString(ifItem);
				then.append(context.getString(Resources2.Strings.linkage_trigger) + ": " + ifInfoString + "\n");

				// The state section is added only when extra conditions exist. A trigger with no
				// conditions yields one line: the trigger label, ": ", its description and a
				// newline.
				if (ifCondition.getConditions() != null && ifCondition.getConditions().getItems().size() > 0) {
					then.append(context.getString(Resources2.Strings.linkage_state) + ": \n");

					for (ActionItem actionItem : (List<ActionItem>) ifCondition.getConditions().getItems()) {
						String deviceInfoString = service.getDeviceInfoString(actionItem);
						then.append(deviceInfoString + "\n");
					}
				}

				text = then.toString();
			}
		}

		return text;
	}

	/**
	 * 
	 * Description: 联动转化为json串
	 */
	public String toJson(ManagedSensor mEditingSensor) {
		String jsonString = null;
		if (mEditingSensor != null) {
			JSONArray bodyJSONArray = new JSONArray();
			JSONObject realBodyJSONObject = new JSONObject();
			try {
				// Each key is written only when its value is non-null, so missing fields are left
				// out rather than written as JSON null.
				if (mEditingSensor.getLinkageId() != null)
					realBodyJSONObject.put(LinkageKey.Lid.getValue(), mEditingSensor.getLinkageId());
				if (mEditingSensor.getLinkageName() != null)
					realBodyJSONObject.put(LinkageKey.Lname.getValue(), mEditingSensor.getLinkageName());
				if (mEditingSensor.getLinkageIf() != null)
					realBodyJSONObject.put(LinkageKey.Lif.getValue(), mEditingSensor.getLinkageIf().toJson());
				if (mEditingSensor.getLinkageEps() != null)
					realBodyJSONObject.put(LinkageKey.Leps.getValue(), mEditingSensor.getLinkageEps());
				if (mEditingSensor.getLinkageAlarm() != null)
					realBodyJSONObject.put(LinkageKey.Lalarm.getValue(), mEditingSensor.getLinkageAlarm().toJsonValue());
				bodyJSONArray.put(realBodyJSONObject);

				// The result is always an array holding one object, e.g. [{...}]; on
				// JSONException, jsonString stays null.
				jsonString = bodyJSONArray.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonString;
	}

}
