/*
 * Serializable wrapper around a raw HashMap; putValues and putAllExtras both merge entries in, and
 * getMap returns the backing map itself.
 */
package com.sn.shome.lib.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Key-Value pairs map Extras.
 */
public class ExtraMap implements Serializable{
	
	public Map getMap() {
		return map;
	}
	private Map map = new HashMap();

	public void putAllExtras(Map map) {
		this.map.putAll(map);
	}

	public void putValues(Map map) {
		putAllExtras(map);
	}
}
