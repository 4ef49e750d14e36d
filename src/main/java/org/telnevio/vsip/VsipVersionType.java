/*
 * Enum whose constants carry consecutive int codes counted by the SwigNext holder, with swigToEnum
 * turning a stored code back into a constant.
 */
package org.telnevio.vsip;

/** Stack flavour stored in the configuration (VSIP_STACK_VERSION_CODE); 0 is the standard stack. */
public enum VsipVersionType {
	standard,
	zxfj,
	vHome;

	private final int swigValue;

	public final int swigValue() {
		return swigValue;
	}

	public static VsipVersionType swigToEnum(int swigValue) {
		VsipVersionType[] swigValues = VsipVersionType.class.getEnumConstants();
		if (swigValue < swigValues.length && swigValue >= 0
				&& swigValues[(int) swigValue].swigValue == swigValue) {
			return swigValues[(int) swigValue];
		}
		for (VsipVersionType swigEnum : swigValues) {
			if (swigEnum.swigValue == swigValue) {
				return swigEnum;
			}
		}
		throw new IllegalArgumentException("No enum " + VsipVersionType.class + " with value " + swigValue);
	}

	/**
	 * No explicit value, so codes follow declaration order: standard 0, zxfj 1, vHome 2;
	 * swigToEnum(1) hits the index fast path.
	 */
	private VsipVersionType() {
		this.swigValue = SwigNext.next++;
	}

	private VsipVersionType(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue + 1;
	}

	/**
	 * The counter lives in a nested class because an enum constructor may not read the enum's own
	 * static fields.
	 */
	private static class SwigNext {
		private static int next = 0;
	}
}
