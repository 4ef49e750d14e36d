/*
 * Media status values numbered 0 to 4 in declaration order by the shared counter, with a lookup
 * from int back to constant. The int field is private but readable through swigValue().
 */
package org.telnevio.vsip.sip;

public enum VsipMediaStatus {
	MEDIA_NONE, MEDIA_ACTIVE, MEDIA_LOCAL_HOLD, MEDIA_REMOTE_HOLD, MEDIA_ERROR;
  
  public final int swigValue() {
    return swigValue;
  }

  /**
   * Each value from 0 to 4 matches its own index and returns at once. Any other value fails the
   * scan and throws IllegalArgumentException.
   */
  public static VsipMediaStatus swigToEnum(int swigValue) {
    VsipMediaStatus[] swigValues = VsipMediaStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (VsipMediaStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + VsipMediaStatus.class + " with value " + swigValue);
  }

  private VsipMediaStatus() {
    this.swigValue = SwigNext.next++;
  }

  private VsipMediaStatus(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private VsipMediaStatus(VsipMediaStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
