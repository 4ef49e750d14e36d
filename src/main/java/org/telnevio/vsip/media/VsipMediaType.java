/*
 * Maps media kinds to numeric codes read through swigValue and converted back with swigToEnum.
 * Constants without an explicit code take one more than the previous code, so video through chat
 * get 1 to 4.
 */
package org.telnevio.vsip.media;

public enum VsipMediaType {
	none(-1),
	audio(0),
	video,
	filetransfer,
	sms,
	chat,
	queryforvideo(100);

	@SuppressWarnings("unused")
	private static class SwigNext {
		private static long next = 0;
	}

	private final long swigValue;

	public final long swigValue() {
		return swigValue;
	}

	/**
	 * Values outside 0 to 6, such as 100, skip the index check and are found by scanning; an
	 * unmatched value throws IllegalArgumentException.
	 */
	public static VsipMediaType swigToEnum(long swigValue) {
		VsipMediaType[] swigValues = VsipMediaType.class.getEnumConstants();
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[(int) swigValue].swigValue == swigValue)
			return swigValues[(int) swigValue];
		for (VsipMediaType swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		throw new IllegalArgumentException("No enum " + VsipMediaType.class + " with value " + swigValue);
	}

	@SuppressWarnings("unused")
	private VsipMediaType() {
		this.swigValue = SwigNext.next++;
	}

	@SuppressWarnings("unused")
	private VsipMediaType(long swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue+1;
	}

	@SuppressWarnings("unused")
	private VsipMediaType(VsipMediaType swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}
}
