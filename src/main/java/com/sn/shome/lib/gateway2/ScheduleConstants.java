/*
 * Fixed lookup data: weekday label resource ids in display order, plus enums that map each
 * constant to the key string returned by getValue.
 */
package com.sn.shome.lib.gateway2;

import com.sn.shome.lib.Resources2.Strings;

public class ScheduleConstants {
	/**
	 * Index 0 is Monday and index 6 is Sunday, so a weekday index maps straight to its label id.
	 */
	public static final int[] cycleDayResIds = {
        Strings.cycle_monday,
        Strings.cycle_tuesday,
        Strings.cycle_wednesday,
        Strings.cycle_thursday,
        Strings.cycle_friday,
        Strings.cycle_saturday,
        Strings.cycle_sunday
	};
    /**
     * getValue gives the wire key, not the constant name; for example shPrjActions.getValue()
     * returns "Acts".
     */
    public static enum ProjectKey {
		shPrjID("PId"),
		shPrjName("Name"),
		shPrjIcon("Icon"),
		shPrjEpid("epid"),
		shPrjOid("oid"),
		shPrjActions("Acts");
		private String value;
		private ProjectKey(String vValue) {
			value = vValue;
		}
		public String getValue() {
			return value;
		}
	}    
    
    public static enum AutomationKey {
    	epid("epid"),
    	aid("aid"),
    	name("name"),
    	enable("enable");
		private String value;
		private AutomationKey(String vValue) {
			value = vValue;
		}
		public String getValue() {
			return value;
		}
    }
    
    public static enum TimerKey {
    	tid("tid"),
    	time("time"),
    	name("name");
		private String value;
		private TimerKey(String vValue) {
			value = vValue;
		}
		public String getValue() {
			return value;
		}
    }
    
    public static enum ActionKey {
    	epid("epid"),
    	value("val"),
    	oid("oid"),
    	delay("delay"),
    	opid("opid");
		/**
		 * Named keyValue because the constant value already takes the name value inside this enum;
		 * ActionKey.value.getValue() returns "val".
		 */
		private String keyValue;
		private ActionKey(String vValue) {
			keyValue = vValue;
		}
		public String getValue() {
			return keyValue;
		}
    }
}
