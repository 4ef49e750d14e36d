/*
 * Enum carrying long codes, none 0 and srtp 1, mapped back by swigToEnum.
 */
package org.telnevio.vsip.events;

/** Media security of a call. */
public enum VsipSecureType {
	none,
	srtp;

	private final long swigValue;

	public final long swigValue() {
		return swigValue;
	}

	public static VsipSecureType swigToEnum(long swigValue) {
		VsipSecureType[] swigValues = VsipSecureType.class.getEnumConstants();
		// The range is checked on the long before the int cast, so a value like 2^32 cannot wrap
		// into a valid index.
		if (swigValue < swigValues.length && swigValue >= 0
				&& swigValues[(int) swigValue].swigValue == swigValue) {
			return swigValues[(int) swigValue];
		}
		for (VsipSecureType swigEnum : swigValues) {
			if (swigEnum.swigValue == swigValue) {
				return swigEnum;
			}
		}
		throw new IllegalArgumentException("No enum " + VsipSecureType.class + " with value " + swigValue);
	}

	private VsipSecureType() {
		this.swigValue = SwigNext.next++;
	}

	private VsipSecureType(long swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue + 1;
	}

	private static class SwigNext {
		private static long next = 0;
	}
}
