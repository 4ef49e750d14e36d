/*
 * Maps between the engine's integer status codes and this enum; each constant holds its code, and
 * swigToEnum looks one up, trying the code as an array index first and falling back to a linear
 * search.
 */
package org.telnevio.vsip;

/** SIP status codes reported by the engine. */
public enum VsipStatusCode {
	AV_SC_OK(200);

	private final int swigValue;

	public final int swigValue() {
		return swigValue;
	}

	public static VsipStatusCode swigToEnum(int swigValue) {
		VsipStatusCode[] swigValues = VsipStatusCode.class.getEnumConstants();
		if (swigValue < swigValues.length && swigValue >= 0
				&& swigValues[(int) swigValue].swigValue == swigValue) {
			return swigValues[(int) swigValue];
		}
		// AV_SC_OK is 200, past the one-element array, so swigToEnum(200) is found here; any other
		// value throws.
		for (VsipStatusCode swigEnum : swigValues) {
			if (swigEnum.swigValue == swigValue) {
				return swigEnum;
			}
		}
		throw new IllegalArgumentException("No enum " + VsipStatusCode.class + " with value " + swigValue);
	}

	private VsipStatusCode() {
		this.swigValue = SwigNext.next++;
	}

	private VsipStatusCode(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue + 1;
	}

	private static class SwigNext {
		private static int next = 0;
	}
}
