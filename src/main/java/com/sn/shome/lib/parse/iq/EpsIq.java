/*
 * Collects the ActionItem entries that EpsProvider builds, one for each i element with at least
 * one known key. addInfo appends them in document order.
 */
package com.sn.shome.lib.parse.iq;

import com.sn.shome.lib.alarm.model.ActionItem;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.c.g;

public class EpsIq implements g {

	/**
	 * Starts empty, so getInfos never returns null; it returns this list itself.
	 */
	private List<ActionItem> infos = new ArrayList<ActionItem>();

	@Override
	public String a() {
		return "e";
	}

	public void addInfo(ActionItem info) {
		infos.add(info);
	}

	@Override
	public String b() {
		return "ne:m-rs";
	}

	@Override
	public String c() {
		return null;
	}

	public List<ActionItem> getInfos() {
		return infos;
	}
}
