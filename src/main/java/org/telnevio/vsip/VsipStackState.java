package org.telnevio.vsip;

public enum VsipStackState {
	/** stack is in idle state. */
	Idle,
	/** stack is initializing. */
	Init,
	/** stack is configuring. */
	CONFIG,
	/** stack is in running state. */
	Running;

	/**
	 * enum value.
	 */
	private final long swigValue;

	/**
	 * get the swigValue.
	 * @return value 
	 */
	public final long swigValue() {
		return swigValue;
	}

	/**
	 * swig to enum.
	 * @param swigValue value.
	 * @return  value
	 */
	public static VsipStackState swigToEnum(long swigValue) {
		VsipStackState[] swigValues = VsipStackState.class.getEnumConstants();
		// The fast path works when values match their declaration index; otherwise a linear search
		// runs, and an unknown value throws.
		if (swigValue < swigValues.length && swigValue >= 0
				&& swigValues[(int) swigValue].swigValue == swigValue) {
			return swigValues[(int) swigValue];
		}
		for (VsipStackState swigEnum : swigValues) {
			if (swigEnum.swigValue == swigValue) {
				return swigEnum;
			}
		}
		throw new IllegalArgumentException("No enum "
				+ VsipStackState.class + " with value "
				+ swigValue);
	}

	/**
	 * construtor.
	 */
	private VsipStackState() {
		// Values are numbered from 0 in declaration order: Idle 0, Init 1, CONFIG 2, Running 3.
		// The counter lives in a nested class because enum constructors cannot use the enum's own
		// static fields.
		this.swigValue = SwigNext.next++;
	}

	/**
	 * 
	 * construtor.
	 * @param swigValue value
	 */
	private VsipStackState(long swigValue) {
		this.swigValue = swigValue;
		// An explicit value restarts numbering, so the next implicit constant gets this value plus
		// one.
		SwigNext.next = swigValue + 1;
	}

	/**
	 * construtor.
	 * @param swigEnum enum.
	 */
	private VsipStackState(VsipStackState swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue + 1;
	}


	private static class SwigNext {
		private static long next = 0;
	}
}
