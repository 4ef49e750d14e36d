/*
 * Enum whose constants carry int codes: NONE to TERMINATED count 0 to 6, WAIT restarts at 100 and
 * later ones follow as 101, 102 and so on; swigToEnum maps a code back.
 */
package org.telnevio.vsip.events;

/** Invite (call) events; the first values equal the VsipInviteState values they come from. */
public enum VsipInviteEventTypes {
	NONE,
	INPROGRESS,
	INCOMING,
	EARLY_MEDIA,
	CONNECTING,
	CONNECTED,
	TERMINATED,
	/**
	 * The explicit 100 resets the counter, so LOCAL_HOLD is 101 and NOTIRY_MISSED 116;
	 * swigToEnum(7) finds WAIT at index 7 with value 100, no match, and throws.
	 */
	WAIT(100),
	LOCAL_HOLD,
	LOCAL_HOLDING,
	LOCAL_HOLD_NOK,
	LOCAL_RESUMING,
	LOCAL_RESUME_NOK,
	REMOTE_HOLD,
	MEDIA_UPDATED_A2V,
	MEDIA_UPDATED_V2A,
	MEDIA_UPDATED_A2A,
	MEDIA_UPDATED_V2V,
	SECURE_SRTP_N2P,
	SECURE_SRTP_P2N,
	SECURE_SRTP_N2N,
	SECURE_SRTP_P2P,
	NOTIRY_DTMF,
	NOTIRY_MISSED;

	private final int swigValue;

	public final int swigValue() {
		return swigValue;
	}

	public static VsipInviteEventTypes swigToEnum(int swigValue) {
		VsipInviteEventTypes[] swigValues = VsipInviteEventTypes.class.getEnumConstants();
		if (swigValue < swigValues.length && swigValue >= 0
				&& swigValues[(int) swigValue].swigValue == swigValue) {
			return swigValues[(int) swigValue];
		}
		for (VsipInviteEventTypes swigEnum : swigValues) {
			if (swigEnum.swigValue == swigValue) {
				return swigEnum;
			}
		}
		throw new IllegalArgumentException("No enum " + VsipInviteEventTypes.class + " with value " + swigValue);
	}

	private VsipInviteEventTypes() {
		this.swigValue = SwigNext.next++;
	}

	private VsipInviteEventTypes(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue + 1;
	}

	private static class SwigNext {
		private static int next = 0;
	}
}
