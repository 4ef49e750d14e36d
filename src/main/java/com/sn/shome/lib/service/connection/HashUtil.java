/*
 * Produces lowercase hex digests. fileSha1 streams a file through SHA-1 in 1024-byte chunks, and
 * md5Hex hashes a String's default-charset bytes with MD5. Both print the exception and return
 * null on any failure. getInstance lazily creates one shared instance; the class keeps no
 * per-instance state.
 */
package com.sn.shome.lib.service.connection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class HashUtil {

	private static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private static HashUtil instance;

	public static HashUtil getInstance() {
		if (instance == null) {
			instance = new HashUtil();
		}

		return instance;
	}

	public static String toHexString(byte[] b) {
		String sb = "";
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF prevents sign extension: without it, byte 0xF0 would give
			// "fffffff0". One-digit results are padded, so 0x0A becomes "0a".
			String s = Integer.toHexString(b[i] & 0xFF);
			if (s.length() == 1) {
				sb += "0" + s;
			} else {
				sb += s;
			}
		}
		return sb;
	}

	private String bytesToHex(byte[] bytes) {

		int place = 0;
		// Reads exactly the first 16 bytes into 32 chars, which fits an MD5 digest; a shorter
		// array throws ArrayIndexOutOfBoundsException.
		char[] hexs = new char[32];
		for (int i = 0; i < 16; i++) {
			byte b = bytes[i];
			// High nibble first: byte 0xA5 gives 'a' then '5'.
			hexs[place++] = HEX_DIGITS[(b >>> 4) & 0x0F];
			hexs[place++] = HEX_DIGITS[b & 0x0F];
		}
		return new String(hexs);
	}

	public String fileSha1(File file) {

		String result = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			MessageDigest md = MessageDigest.getInstance("SHA");
			byte[] buffer = new byte[1024];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			result = toHexString(md.digest());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs on success and failure alike, so the stream is closed even when hashing throws.
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public String md5Hex(String string) {
		String res = null;
		try {
			byte[] bytes = string.getBytes();
			java.security.MessageDigest l_Digest = java.security.MessageDigest.getInstance("MD5");
			l_Digest.update(bytes);
			byte[] encoder = l_Digest.digest();
			res = bytesToHex(encoder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
