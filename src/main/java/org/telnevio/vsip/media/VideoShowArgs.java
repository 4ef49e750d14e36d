/*
 * Plain static fields with no locking, so there is one set per process and a reader sees whatever
 * was last written.
 */
package org.telnevio.vsip.media;

/**
 * Statistics of the video shown: incoming (I) and outgoing (O) bit and frame rates, packet loss
 * and the channel they are of. The media engine updates them before each callbackShowVideoArgs.
 */
public class VideoShowArgs {
	public static int bitRateI;
	public static int bitRateO;
	public static int frameRateI;
	public static int frameRateO;
	public static int packetLoss;
	public static int showchannel;
}
