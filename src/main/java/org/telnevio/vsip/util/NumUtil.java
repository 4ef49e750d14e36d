/*
 * Sorts phone numbers in the +86 numbering plan into mobile, fixed-line or invalid, and derives a
 * code for each. For a mobile number the code is its first seven digits; for a fixed-line number
 * it is the area code. checkNumber tests the input as given. getFormatNum, getNumInfo and
 * getZipCode first pass it through skip86add0. Every public entry point returns null for null or
 * empty input.
 */
package org.telnevio.vsip.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumUtil {
	private static final String REGEX_MOBILEPHONE = "^0?1[3458]\\d{9}$"; // 匹配手机号码的正则表达式
	/**
	 * Unlike REGEX_FIXEDPHONE, the area code is required here. A bare local number therefore gives
	 * no group, and getZipFromHomephone returns null.
	 */
	private static final String REGEX_ZIPCODE = "^(010|02\\d|0[3-9]\\d{2})\\d{6,8}$"; // 从固定电话中得到区号的表达式
	private static final String REGEX_FIXEDPHONE = "^(010|02\\d|0[3-9]\\d{2})?\\d{6,8}$"; // 匹配固定电话的正则表达式

	private static Pattern PATTERN_MOBILEPHONE = Pattern.compile(REGEX_MOBILEPHONE);
	private static Pattern PATTERN_ZIPCODE = Pattern.compile(REGEX_ZIPCODE);
	private static Pattern PATTERN_FIXEDPHONE = Pattern.compile(REGEX_FIXEDPHONE);
	
	public static enum PhoneType {CELLPHONE, FIXEDPHONE, INVALIDPHONE};
	
	/**
	 * No prefix stripping happens here. For example, "013812345678" gives CELLPHONE, formatNum
	 * "13812345678" and code "1381234", while "+8613812345678" fits neither pattern and is
	 * INVALIDPHONE.
	 */
	public static NumInfo checkNumber(String num) {
		if(num == null || num.length() <= 0)
			return null;
			
		NumInfo info = null;
		
		if(isCellPhone(num)) {
			String tmpNum = num.charAt(0) == '0' ? num.substring(1) : num;
			String code = tmpNum.substring(0, 7);
			info = new NumInfo(PhoneType.CELLPHONE, code, num, tmpNum);
		} else if (isFixedPhone(num)) {
			// This branch never sets formatNum. A local "12345678" matches the fixed pattern but
			// has no area code, so code is also null.
			String code = getZipFromHomephone(num);
			info = new NumInfo(PhoneType.FIXEDPHONE, code, num);
		} else
			info = new NumInfo(PhoneType.INVALIDPHONE, null, num);
		
		return info;
	}
	
	public static String getFormatNum(String num) {
		if(num == null || num.length() == 0)
			return null;
		
		// For example, "+86 138-1234-5678" becomes "013812345678", and the mobile branch returns
		// "13812345678".
		String tmpNum = skip86add0(num);
		String formatNum = null;
		
		if(isCellPhone(tmpNum)) {
			formatNum = tmpNum.charAt(0) == '0' ? tmpNum.substring(1) : tmpNum;
		} else if (isFixedPhone(tmpNum)) {
			formatNum = getZipFromHomephone(tmpNum) == null ? null: tmpNum;
		} 
		
		return formatNum;
	}
	
	public static NumInfo getNumInfo(String num) {
		if(num == null || num.length() == 0)
			return null;
		
		NumInfo info = null;
		String tmpNum = skip86add0(num);
		
		if(isCellPhone(tmpNum)) {
			if(tmpNum.charAt(0) == '0')
				tmpNum = tmpNum.substring(1);
			
			String code = tmpNum.substring(0, 7);
			info = new NumInfo(PhoneType.CELLPHONE, code, num, tmpNum);
		} else if (isFixedPhone(tmpNum)) {
			String code = getZipFromHomephone(tmpNum);
			info = new NumInfo(PhoneType.FIXEDPHONE, code, num, code == null ? null : tmpNum);
		} else {
			info = new NumInfo(PhoneType.INVALIDPHONE, null, num);
		}
		
		return info;
	}
	
	public static String getZipCode(String num) {
		if(num == null || num.length() == 0)
			return null;
		
		String tmpNum = skip86add0(num);
		String code = null;
		
		if(isCellPhone(tmpNum)) {
			// The mobile pattern guarantees 11 digits after an optional 0, so both substrings are
			// in range and yield the same seven digits.
			code = tmpNum.charAt(0) == '0' ? tmpNum.substring(1,8) : tmpNum.substring(0, 7);
		} else if (isFixedPhone(tmpNum)) {
			code = getZipFromHomephone(tmpNum);
		}
		
		return code;
	}
	
	public static boolean isCellPhone(String number) {
		Matcher matcher = PATTERN_MOBILEPHONE.matcher(number);
		return matcher.matches();
	}
	
	public static boolean isFixedPhone(String number) {
		Matcher matcher = PATTERN_FIXEDPHONE.matcher(number);
		return matcher.matches();
	}
	
	public static String getZipFromHomephone(String number) {
		Matcher matcher = PATTERN_ZIPCODE.matcher(number);
		return matcher.find() ? matcher.group(1) : null;
	}
	
	// Strips separators and the 86 country prefix, then makes sure the number starts with 0
	// unless it is a local fixed number without area code.
	private static String skip86add0(String num) {
		String tmpNum = num.replace("-", "");
		tmpNum = tmpNum.replace(" ", "");
		
		if(tmpNum.startsWith("+86"))
			tmpNum = tmpNum.substring(3);
		else if(tmpNum.startsWith("86"))
			tmpNum = tmpNum.substring(2);
		
		// A number that already fits the fixed pattern, such as local "12345678", keeps its form.
		// "13812345678" instead becomes "013812345678", so it can still match the mobile pattern.
		if(!tmpNum.startsWith("0") && !isFixedPhone(tmpNum))
			tmpNum = "0" + tmpNum;
		
		return tmpNum;
	}
	
	public static class NumInfo {
		private PhoneType type;
		private String code; // 区号或者手机前七位
		private String srcNum; // 原始数据
		private String formatNum;
		
		public NumInfo(PhoneType type, String code, String srcNum) {
			this.type = type;
			this.code = code;
			this.srcNum = srcNum;
		}
		
		public NumInfo(PhoneType type, String code, String srcNum, String formatNum) {
			this.type = type;
			this.code = code;
			this.srcNum = srcNum;
			this.formatNum = formatNum;
		}

		public String getCode() { return code; }
		public String getFormatNumber() { return formatNum; }
		public String getSrcNumber() { return srcNum; }
		public PhoneType getType() { return type; }
		
		public String toString() {
			return String.format("[srcNum:%s, formatNum:%s, type:%s, code:%s]",
					srcNum, formatNum, type.name(), code);
		}
	}
}
