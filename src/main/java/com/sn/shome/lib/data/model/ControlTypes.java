/*
 * Maps each control type to its string code, "1" through "6" in declaration order.
 */
package com.sn.shome.lib.data.model;

public class ControlTypes{
	public static enum ControlType {
		 single("1"), turn("2"), range("3"), toning("4"), string("5"), enumtype("6");
		 
		 private final String code;
		 
		 private ControlType(String code){
			 this.code = code;
		 }
		 
		public String getCode() {
			return code;
		}

	}
}
