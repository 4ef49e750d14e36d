/*
 * Base of AudioCode and VideoCode; check applies the shared rules and toString gives the stored
 * form.
 */
package org.telnevio.vsip.model;

/**
 * A media codec entry of the configuration, stored as a '/'-separated string. A priority of 0
 * means disabled.
 */
public abstract class Code {
	public String name;
	public int bitRate;
	public int priority;

	public abstract String formatToStr();

	public boolean check() {
		// A '/' in the name would add a field and break parsing.
		return name != null && name.length() > 0 && name.indexOf('/') < 0 && bitRate > 0 && priority >= 0;
	}

	@Override
	public String toString() {
		return formatToStr();
	}
}
