/*
 * Serializable roster change: its kind, owner, key, remark, count, and sync and enabled flags. A
 * new instance starts as BeAdd, unsynced and disabled.
 */
package com.sn.shome.lib.entity;

import java.io.Serializable;

/**
 * 花名册操作的封装。
 */
public class RosterOperation implements Serializable {
	
	public enum OperationType{
		/**
		 * Each label equals its constant's name.
		 */
		BeAdd("BeAdd"),BeReset("BeReset");

		private final String label;
		
		private OperationType(String s) {
			label = s;
		}

		public String getLabel() {
			return label;
		}

	}
	
	public OperationType operation;
	public String owner;
	public String key;
	public String remark = null;
	public int count;
	public boolean synced = false;
	public boolean enabled = false;
	
	public RosterOperation(){
		operation = OperationType.BeAdd;
	}
}
