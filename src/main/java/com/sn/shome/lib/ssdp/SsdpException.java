/*
 * Checked exception that SsdpParser.parse throws, carrying the failure as its cause.
 */
package com.sn.shome.lib.ssdp;

public class SsdpException extends Exception {

	public SsdpException() {
	}
	
	public SsdpException(Exception e) {
		super(e);
	}
	
	@Override
	public String getMessage() {
		return super.getMessage();
	}
	
}
