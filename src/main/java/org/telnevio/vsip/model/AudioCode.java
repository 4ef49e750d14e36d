/*
 * Codec entry parsed from and written back to its slash string by getFromStr and formatToStr, then
 * validated by check.
 */
package org.telnevio.vsip.model;

/**
 * An audio codec: "name/bitRate/ptime/priority/pt/channel/avbps/maxbps".
 */
public class AudioCode extends Code {
	public int ptime;
	public int pt;
	public int channel;
	public int avbps;
	public int maxbps;

	/**
	 * @return the code, or null when the string is not of that form.
	 */
	public static AudioCode getFromStr(String str) {
		if (str == null) {
			return null;
		}
		String[] f = str.split("/");
		// split drops trailing empty fields, so "PCMU/64000/20/1/0/1/64000/" has 7 parts and gives
		// null.
		if (f.length != 8) {
			return null;
		}
		try {
			AudioCode code = new AudioCode();
			code.name = f[0];
			code.bitRate = Integer.parseInt(f[1]);
			code.ptime = Integer.parseInt(f[2]);
			code.priority = Integer.parseInt(f[3]);
			code.pt = Integer.parseInt(f[4]);
			code.channel = Integer.parseInt(f[5]);
			code.avbps = Integer.parseInt(f[6]);
			code.maxbps = Integer.parseInt(f[7]);
			return code;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public String formatToStr() {
		return name + "/" + bitRate + "/" + ptime + "/" + priority + "/" + pt + "/" + channel + "/" + avbps + "/" + maxbps;
	}

	@Override
	public boolean check() {
		// pt must fit 0 to 127, maxbps may not be below avbps, and ptime and channel must be above
		// zero.
		return super.check() && ptime > 0 && pt >= 0 && pt <= 127 && channel > 0 && avbps >= 0 && maxbps >= avbps;
	}
}
