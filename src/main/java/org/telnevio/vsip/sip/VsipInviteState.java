/*
 * Call invite states, each carrying an int value set at construction. Constants without a number
 * take the next counter value starting from 0, so NONE is 0 and TERMINATED is 6, while WAIT is set
 * to 100.
 */
package org.telnevio.vsip.sip;

public enum VsipInviteState {
	NONE, INPROGRESS, INCOMING, EARLY_MEDIA, CONNECTING, CONNECTED, TERMINATED, WAIT(100);
  
  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the value as an array index first, then scans. For 100, which is past the 8 entries, the
   * scan finds WAIT, while 7 throws.
   */
  public static VsipInviteState swigToEnum(int swigValue) {
    VsipInviteState[] swigValues = VsipInviteState.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (VsipInviteState swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + VsipInviteState.class + " with value " + swigValue);
  }

  private VsipInviteState() {
    this.swigValue = SwigNext.next++;
  }

  private VsipInviteState(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private VsipInviteState(VsipInviteState swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  public final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
