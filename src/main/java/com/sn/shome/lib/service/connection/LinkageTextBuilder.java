/*
 * Builds display text for a linkage's action list. It asks the SmartService held by
 * VhomeApplication to describe each item, then joins the descriptions after a fixed prefix, each
 * followed by ";" and a newline. Returns null when the list is null or no service is available;
 * buildPlaceholderText always returns null.
 */
package com.sn.shome.lib.service.connection;

import java.util.List;

import android.content.Context;

import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.alarm.model.ActionList;
import com.sn.shome.lib.alarm.model.IfCondition;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.ui.VhomeApplication;

public class LinkageTextBuilder {
	private static final String TAG = LinkageTextBuilder.class.getCanonicalName();
	private static LinkageTextBuilder instance = null;

	private LinkageTextBuilder() {
	}

	public static LinkageTextBuilder getInstance() {
		if (instance == null) {
			instance = new LinkageTextBuilder();
		}

		return instance;
	}

	public String buildLinkageText(Context context, ActionList ifAction) {
		String text = null;
		if (ifAction != null) {
			SmartService service = VhomeApplication.getInstance().getSmartService();
			if (service != null) {
				StringBuffer then = new StringBuffer();
				then.append("就:");

				// Unchecked cast: getItems must hold only ActionItem objects, or the loop throws
				// ClassCastException.
				for (ActionItem actionItem : (List<ActionItem>) ifAction.getItems()) {
					String deviceInfoString = service.getDeviceInfoString(actionItem);
					then.append(deviceInfoString + ";\n");
				}

				text = then.toString();
			}
		}

		return text;
	}

	public String buildPlaceholderText(Context context, String epid, IfCondition ifCondition, String sensorName) {
		return null;
	}

}
