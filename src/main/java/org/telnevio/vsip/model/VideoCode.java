/*
 * Codec entry with a resolution string, parsed by getFromStr, turned into numbers by
 * getWidthHeight and validated by check.
 */
package org.telnevio.vsip.model;

/**
 * A video codec: "name/bitRate/WIDTHxHEIGHT/priority".
 */
public class VideoCode extends Code {
	public String resolution;

	/**
	 * @return the code, or null when the string is not of that form.
	 */
	public static VideoCode getFromStr(String str) {
		if (str == null) {
			return null;
		}
		String[] f = str.split("/");
		if (f.length != 4) {
			return null;
		}
		try {
			VideoCode code = new VideoCode();
			code.name = f[0];
			code.bitRate = Integer.parseInt(f[1]);
			// The resolution is not validated here; only check rejects a bad one.
			code.resolution = f[2];
			code.priority = Integer.parseInt(f[3]);
			return code;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return {width, height}, or null when the resolution is not "WxH".
	 */
	public int[] getWidthHeight() {
		if (resolution == null) {
			return null;
		}
		// Lowercasing lets "1280X720" parse; "1280x720" gives {1280, 720}, while "1280x" splits to
		// one part and gives null.
		String[] wh = resolution.toLowerCase().split("x");
		if (wh.length != 2) {
			return null;
		}
		try {
			return new int[] { Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public String formatToStr() {
		return name + "/" + bitRate + "/" + resolution + "/" + priority;
	}

	@Override
	public boolean check() {
		int[] wh = getWidthHeight();
		// A zero or unparsable dimension fails, as does any of the base rules.
		return super.check() && wh != null && wh[0] > 0 && wh[1] > 0;
	}
}
