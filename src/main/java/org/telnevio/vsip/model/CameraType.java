/*
 * Camera kinds with numeric codes: none is -1, inner is 0, and ipc takes the next code, 1, from
 * the counter in SwigNext.
 */
package org.telnevio.vsip.model;

public enum CameraType {
	none(-1),
	inner(0),
	ipc;

	@SuppressWarnings("unused")
	private static class SwigNext {
		private static int next = 0;
	}

	private final int swigValue;

	public final int swigValue() {
		return swigValue;
	}

	/**
	 * Looks the code up by a linear scan of all constants and throws IllegalArgumentException when
	 * none matches, for example for 2.
	 */
	public static CameraType swigToEnum(int swigValue) {
		CameraType[] swigValues = CameraType.class.getEnumConstants();
		for (CameraType swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		throw new IllegalArgumentException("No enum " + CameraType.class + " with value " + swigValue);
	}

	@SuppressWarnings("unused")
	private CameraType() {
		this.swigValue = SwigNext.next++;
	}

	@SuppressWarnings("unused")
	private CameraType(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue+1;
	}

	@SuppressWarnings("unused")
	private CameraType(CameraType swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}
}
