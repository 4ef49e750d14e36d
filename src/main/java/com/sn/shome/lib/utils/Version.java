/*
 * Parses a version from the first run of dot-separated numbers in a string and compares versions
 * part by part. The constructor takes that run, such as "2.4.1" out of "v2.4.1-beta", and falls
 * back to "0" when no digits appear. parse then splits the run into ints.
 */
package com.sn.shome.lib.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version {
	private int[] parts;

	public Version(String verString) {
		//Parse version string supports dot separated ints, e.g. '1.0.1' or '1'
		Pattern p = Pattern.compile("([0-9]{1,9})(\\.[0-9]{1,9}){0,10}");
		Matcher m = p.matcher(verString);
		if (m.find()) {
			parse(m.group());
		} else {
			parse("0");
		}
	}

	public static String extractVersion(String verString) {
		//Parse version string supports dot separated ints, e.g. '1.0.1' or '1'
		if (null == verString || verString.trim().length() <= 0) return verString;
		Pattern p = Pattern.compile("([0-9]{1,9})(\\.[0-9]{1,9}){0,10}");
		Matcher m = p.matcher(verString);
		if (m.find()) {
			verString = m.group();
		} else {
			verString = "0";
		}
		return verString;
	}

	void parse(String verString) {
		if (verString == null || verString.trim().equals("")) {
			parts = new int[1];
			parts[0] = 0;
		} else {
			String[] tokens = verString.split("\\.");
			parts = new int[tokens.length];
			for (int i = 0; i < tokens.length; ++i) {
				parts[i] = Integer.parseInt(tokens[i]);
			}
		}
	}

	/**
	 * Compares parts left to right up to the shorter length, and the first difference decides. If
	 * all shared parts are equal, the longer version is newer, so 1.2.0 is newer than 1.2, while
	 * 1.2 is not newer than itself. A null argument counts as older.
	 */
	public boolean isNewerThan(Version that) {
		boolean newer = false;
		if (that != null) {
			int[] otherParts = that.parts;
			int count = otherParts.length < parts.length ? otherParts.length
					: parts.length;
			boolean done = false;
			for (int i = 0; !done && i < count; ++i) {
				if (otherParts[i] < parts[i]) {
					newer = true;
					done = true;
				} else if (otherParts[i] > parts[i]) {
					done = true;
				}
			}
			if (!done) {
				newer = otherParts.length < parts.length;
			}
		} else {
			newer = true;
		}
		return newer;
	}

	public boolean isNewerThanString(String verString) {
		if (verString == null) {
			return true;
		} else {
			Version that = new Version(verString);
			return isNewerThan(that);
		}
	}

	@Override
	public String toString() {
		String str = "";
		for (int i = 0; i < parts.length; ++i) {
			if (!str.equals("")) {
				str += ".";
			}
			str += parts[i];
		}
		return str;
	}

}
