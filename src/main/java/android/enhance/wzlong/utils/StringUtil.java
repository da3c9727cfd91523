package android.enhance.wzlong.utils;

import android.enhance.wzlong.app.BaseApplication;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 
 * @Description: String operations tools,Collection of string operation commonly used<br/>
 *<br/>
 * 
 */
public class StringUtil {

	/**
	 * @Description: Separator，|-|-|
	 */
	public static final String SEPARATE = "|-|-|";

	/**
	 * Each '|' is escaped because it means alternation in a regex. This must match SEPARATE
	 * exactly.
	 */
	public static final Pattern SEPARATE_PATTERN = Pattern.compile("\\|-\\|-\\|");

	/**
	 * @Description: Hexadecimal digital data
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * script model pattern object
	 */
	private static final Pattern p_script = Pattern.compile("<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>",
			Pattern.CASE_INSENSITIVE);

	/**
	 * style pattern object
	 */
	private static final Pattern p_style = Pattern.compile("<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>",
			Pattern.CASE_INSENSITIVE);

	/**
	 * html model pattern object
	 */
	private static final Pattern p_html = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);

	/**
	 * Leftover closing tag pattern object
	 */
	private static final Pattern p_houhtml = Pattern.compile("/[^>]+>", Pattern.CASE_INSENSITIVE);

	/**
	 * &tag; pattern object
	 */
	private static final Pattern p_spe = Pattern.compile("\\&[^;]+;", Pattern.CASE_INSENSITIVE);

	/**
	 * Blank pattern object
	 */
	private static final Pattern p_blank = Pattern.compile(" +", Pattern.CASE_INSENSITIVE);

	/**
	 * Tab pattern object
	 */
	private static final Pattern p_table = Pattern.compile("\t+", Pattern.CASE_INSENSITIVE);

	/**
	 * Enter pattern object
	 */
	private static final Pattern p_enter = Pattern.compile("\n+", Pattern.CASE_INSENSITIVE);

	private StringUtil() {

	}

	/**
	 * The resource string is filled by the same {i} rules as the String overload.
	 */
	public static final String getText(int resId, String... addStrs) {
		String text = BaseApplication.getAppContext().getResources().getString(resId);
		return getText(text, addStrs);
	}

	/**
	 * @Description: Get string, replacing each {i} placeholder with the i-th parameter
	 *
	 * @param text
	 * @param addStrs
	 * @return
	 */
	public static final String getText(String text, String... addStrs) {
		if (addStrs == null || addStrs.length == 0) {
			return text;
		}
		for (int i = 0; i < addStrs.length; i++) {
			// Replacements run in index order, so an inserted value containing "{1}" is itself
			// replaced later. "{0} of {1}" with "3","5" gives "3 of 5".
			text = text.replace("{" + i + "}", addStrs[i]);
		}
		return text;
	}

	/**
	 * @Description: Judging whether a null value
	 *
	 * @param str
	 * @return
	 */
	public static final boolean isEmpty(String str) {
		// Whitespace-only strings count as non-empty.
		if (str == null || str.equals("")) {
			return true;
		}
		return false;
	}

	public static final String getOutOfNull(String str) {
		return str == null ? "" : str.trim();
	}

	public static final String replaceNullToHg(String str) {
		// Whitespace-only input trims to "", not "-".
		return (str == null || str.equals("")) ? "-" : str.trim();
	}

	/**
	 * @Description: Determine whether the equal
	 *
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static final boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * @Description: Gets the substring between begin and end, clamped to the string length
	 *
	 * @param str
	 * @param begin
	 * @param end
	 * @return
	 */
	public static final String substring(String str, int begin, int end) {
		String strs = null;
		if (str == null) {
			strs = null;
		} else if (str.equals("")) {
			strs = "";
		} else {
			int strLength = str.length();
			// Only the upper bound is clamped. ("abc",1,10) gives "bc". A negative begin or begin
			// > end goes straight to String.substring.
			if (begin > strLength) {
				begin = strLength;
			}
			if (end > strLength) {
				end = strLength;
			}
			strs = str.substring(begin, end);
		}
		return strs;
	}

	/**
	 * @Description: Compares two strings char by char; null or empty counts as the smallest. Returns 1 if str1 is
	 *               bigger, -1 if str2 is bigger, 0 if equal
	 *
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static final int compareTo(String str1, String str2) {
		/**
		 * Result value
		 */
		int ival = 0;
		/**
		 * Difference of the current pair of chars
		 */
		int inflag = 0;
		/**
		 * The shorter character array length
		 */
		int flagLength = 0;
		// Null and "" are equal to each other and smaller than any non-empty string.
		if ((str1 == null || str1.equals("")) && (str2 == null || str2.equals(""))) {
			ival = 0;
		} else if (str1 == null || str1.equals("")) {
			ival = -1;
		} else if (str2 == null || str2.equals("")) {
			ival = 1;
		} else {
			char[] char01 = str1.toCharArray();
			char[] char02 = str2.toCharArray();
			if (char01.length > char02.length) {
				flagLength = char02.length;
			} else {
				flagLength = char01.length;
			}
			for (int i = 0; i < flagLength; i++) {
				// UTF-16 code units are compared numerically, with no locale. A shorter common
				// prefix sorts first: "ab" vs "abc" gives -1.
				inflag = char01[i] - char02[i];
				if (inflag > 0) {
					ival = 1;
					break;
				} else if (inflag < 0) {
					ival = -1;
					break;
				}
			}
			if (ival == 0) {
				if (char01.length == char02.length) {
					ival = 0;
				} else if (char01.length > char02.length) {
					ival = 1;
				} else {
					ival = -1;
				}
			}
		}
		return ival;
	}

	/**
	 * @Description: Counts the matches of a regular expression
	 *
	 * @param data
	 * @param regStr
	 * @return
	 */
	public static final int validateStrInRegex(String data, String regStr) {
		// The regex is compiled on every call. Non-overlapping matches are counted: ("aaaa","aa")
		// gives 2.
		Pattern p = Pattern.compile(regStr);
		Matcher m = p.matcher(data);
		int cout = 0;
		while (m.find()) {
			cout++;
		}
		return cout;
	}

	/**
	 * @Description: Formats a number with the given count of decimal digits; fn<0 uses -fn digits only if the value
	 *               has a fractional part
	 *
	 * @param datafloat
	 * @param fn
	 * @return
	 */
	public static final String getStrFromFloat(double datafloat, int fn) {
		if (fn < 0) {
			// With fn=-2, 2.5 gives "2.50" but 3.0 gives "3".
			double valdata = datafloat - (int) datafloat;
			if (valdata != 0) {
				fn = -fn;
			} else {
				fn = 0;
			}
		}
		// The default-locale instance may use a comma as the decimal separator. DecimalFormat
		// rounds HALF_EVEN.
		DecimalFormat f = (DecimalFormat) DecimalFormat.getInstance();
		f.setGroupingUsed(false);
		f.setMinimumFractionDigits(fn);
		f.setMaximumFractionDigits(fn);
		return f.format(datafloat);
	}

	/**
	 * @Description: Picture array through the array into a string
	 *
	 * @param picArray
	 * @return
	 */
	public static final String getPicarrayByArray(String[] picArray) {
		if (picArray == null || picArray.length == 0) {
			// Empty input yields null, not "".
			return null;
		}
		StringBuffer picaray = new StringBuffer();
		for (int j = 0; j < picArray.length; j++) {
			picaray.append(picArray[j]);
			if ((j + 1) < picArray.length) {
				picaray.append(StringUtil.SEPARATE);
			}
		}
		return picaray.toString();
	}

	/**
	 * @Description: Through the picture string into picArray
	 *
	 * @param picArray
	 * @return
	 */
	public static final String[] getPicarraysByStr(String picArray) {
		return getPicarraysByStr(picArray, SEPARATE, SEPARATE_PATTERN);
	}

	/**
	 * @Description: Splits a string into an array by the given separator
	 *
	 * @param picArray
	 * @param separate separator, such as |-|-|
	 * @param separatePattern pattern matching the separator
	 * @return
	 */
	public static final String[] getPicarraysByStr(String picArray, String separate, Pattern separatePattern) {
		if (isEmpty(picArray)) {
			return null;
		}
		String endStr = picArray;
		// A trailing separator is appended so the loop captures the last item. "a|-|-|b" gives
		// ["a","b"]. Items between two adjacent separators come back as "".
		if (!endStr.endsWith(separate)) {
			endStr = endStr + separate;
		}
		List<String> countList = new ArrayList<String>();
		Matcher matcher = separatePattern.matcher(endStr);
		int startIndex = 0;
		while (matcher.find()) {
			countList.add(endStr.substring(startIndex, matcher.start()));
			startIndex = matcher.end();
		}
		String[] resultStr = new String[countList.size()];
		for (int i = 0; i < resultStr.length; i++) {
			resultStr[i] = countList.get(i);
		}
		return resultStr;
	}

	/**
	 * @Description: Obtain the character string of the object array
	 *
	 * @param objs
	 * @param breakMark Interruption identification
	 * @return
	 */
	public static final String getStringFromArray(Object[] objs, String breakMark) {
		StringBuffer result = new StringBuffer();
		if (objs != null && objs.length != 0) {
			for (int j = 0; j < objs.length; j++) {
				// Null elements print as "" but still get separators: [a,null,b] with "," gives
				// "a,,b".
				result.append(objs[j] == null ? "" : objs[j].toString());
				if ((j + 1) < objs.length) {
					result.append(breakMark);
				}
			}
		}
		return result.toString();
	}

	/**
	 * @Description: Obtain string List
	 *
	 * @param list
	 * @param breakMark Interruption identification
	 * @return
	 */
	public static final String getStringFromList(Collection<?> list, String breakMark) {
		StringBuffer result = new StringBuffer();
		if (list != null && !list.isEmpty()) {
			Iterator<?> iterator = list.iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				result.append(obj == null ? "" : obj.toString());
				if (iterator.hasNext()) {
					result.append(breakMark);
				}
			}
		}
		return result.toString();
	}

	/**
	 * @Description: Get the pinyin of a Chinese string
	 *
	 * @param chinese Chinese
	 * @param isUpperCase is uppercase
	 * @param isTopKey if true, only the first letter of each character's pinyin is kept
	 * @return
	 */
	public static final String getChinesePinYin(String chinese, boolean isUpperCase, boolean isTopKey) {

		if (isEmpty(chinese)) {
			return chinese;
		}
		StringBuffer pyBuffer = new StringBuffer();
		char[] chars = chinese.toCharArray();

		// Set pinyin output case
		HanyuPinyinOutputFormat pyformat = new HanyuPinyinOutputFormat();
		pyformat.setCaseType(isUpperCase ? HanyuPinyinCaseType.UPPERCASE : HanyuPinyinCaseType.LOWERCASE);

		for (int i = 0; i < chars.length; i++) {
			char tmppy = chars[i];
			// Only chars above 128 go to pinyin4j. The others are copied with ASCII case mapping.
			if (tmppy > 128) {
				char[] tmpresult;
				try {
					tmpresult = PinyinHelper.toHanyuPinyinString(String.valueOf(tmppy), pyformat, "")
						.toCharArray();
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					throw new IllegalArgumentException(e);
				}
				if (tmpresult != null && tmpresult.length > 0) {
					// isTopKey keeps just the first character of each syllable.
					int tmparrlenth = isTopKey ? 1 : tmpresult.length;
					for (int j = 0; j < tmparrlenth; j++) {
						char tmpresultValue = tmpresult[j];
						// Skip tone digits
						int tmpvak2 = tmpresultValue - '0';
						if (tmpvak2 < 0 || tmpvak2 > 9) {
							pyBuffer.append(tmpresultValue);
						}
					}
				}
			} else {
				pyBuffer.append(isUpperCase ? String.valueOf(tmppy).toUpperCase(Locale.ENGLISH)
						: String.valueOf(tmppy).toLowerCase(Locale.ENGLISH));
			}
		}
		return pyBuffer.toString();
	}

	/**
	 * @Description: MD5 as 16 hex chars, one per digest byte (low nibble only)
	 *
	 * @param str
	 * @return
	 */
	public static final String md5_16(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the hash depends on it for
			// non-ASCII input.
			messageDigest.update(str.getBytes());
			str = toHexString(messageDigest.digest(), true);
		} catch (Exception e) {
			// On failure the input string is returned as is.
			LogUtil.e(e, "Create MD5 failred.\n");
		}
		return str;
	}

	/**
	 * @Description: MD5 as 32 hex chars
	 *
	 * @param str
	 * @return
	 */
	public static final String md5_32(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(str.getBytes());
			str = toHexString(messageDigest.digest(), false);
		} catch (Exception e) {
			LogUtil.e(e, "Create MD5 failred.\n");
		}
		return str;
	}

	/**
	 * is16 keeps only each byte's low nibble. This gives 16 chars that are not a substring of the
	 * 32-char form: byte 0x3A gives "A" versus "3A".
	 */
	private static final String toHexString(byte[] bts, boolean is16) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bts.length; i++) {
			if (!is16) {
				// Masking with 0xf0 before the shift avoids sign extension. Byte 0xA5 (-91) gives
				// index 10, 'A'.
				sb.append(HEX_DIGITS[(bts[i] & 0xf0) >>> 4]);
			}
			sb.append(HEX_DIGITS[bts[i] & 0xf]);
		}
		return sb.toString();
	}

	/**
	 * @Description: Encodes the non-ASCII characters of a URL
	 *
	 * @param url The URL address
	 * @param enc encoding
	 * @return
	 */
	public static final String encodeUrl(String url, String enc) {
		if (isEmpty(url) || isEmpty(enc)) {
			return url;
		}
		StringBuffer destStr = new StringBuffer();
		char[] chars = url.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char dd = chars[i];
			// Only chars above 128 are percent-encoded. Spaces and reserved ASCII pass unchanged,
			// and a char whose encoding fails is dropped.
			if (dd > 128) {
				String part = String.valueOf(dd);
				if (Character.isHighSurrogate(dd) && i + 1 < chars.length && Character.isLowSurrogate(chars[i + 1])) {
					part = new String(chars, i, 2);
					i++;
				}
				try {
					destStr.append(URLEncoder.encode(part, enc));
				} catch (Exception e) {
					;
				}
			} else {
				destStr.append(dd);
			}
		}
		return destStr.toString();
	}

	public static final String encodeUrl(String url) {
		return encodeUrl(url, "UTF-8");
	}

	public static final String decode(String str, String enc) {
		try {
			if (isEmpty(str)) {
				return str;
			}
			// URLDecoder also turns '+' into a space. A malformed % sequence or an unknown enc
			// returns the input unchanged.
			return URLDecoder.decode(str, enc);
		} catch (Exception e) {
			return str;
		}
	}

	public static final String decode(String str) {
		return decode(str, "UTF-8");
	}

	/**
	 * @Description: Printed length of a string: non-ASCII chars count 2, others 1
	 *
	 * @param str The string to be calculated
	 * @return
	 */
	public static final int getPrintedLength(String str) {
		if (isEmpty(str)) {
			return 0;
		} else {
			int length = 0;
			char[] chars = str.toCharArray();
			for (char c : chars) {
				// "ab中" gives 1+1+2 = 4.
				length += (c > 128) ? 2 : 1;
			}
			return length;
		}
	}

	/**
	 * @Description: Last index whose prefix fits into the given printed length
	 *
	 * @param str The string to be calculated
	 * @param length
	 * @return
	 */
	public static final int getStrIndexByPrintedLength(String str, int length) {
		if (!isEmpty(str) && length >= 1) {
			for (int i = str.length() - 1; i >= 0; i--) {
				// This returns the index of the last char that fits, not a length. ("ab中文",5)
				// gives 2. It also gives 0 when even the first char doesn't fit, and -1 for empty
				// input or length < 1.
				if (getPrintedLength(str.substring(0, i + 1)) <= length) {
					return i;
				}
			}
			return 0;
		} else {
			return -1;
		}
	}

	public static final String getSameCharByCount(char dd, int count) {
		StringBuffer destStr = new StringBuffer();
		// A count of zero or less gives "".
		for (int i = 0; i < count; i++) {
			destStr.append(dd);
		}
		return destStr.toString();
	}

	/**
	 * @Description: Judge whether there is a new version by comparing the version strings part by part, such as 1.2.3
	 *
	 * @param currentVersion
	 * @param newVersion
	 * @return
	 */
	public static final boolean hasUpdate(String currentVersion, String newVersion) {
		if (isEmpty(currentVersion) || isEmpty(newVersion)) {
			return false;
		}
		char[] currentChar = currentVersion.toCharArray();
		char[] newChar = newVersion.toCharArray();
		int minLength;
		if (currentChar.length > newChar.length) {
			minLength = newChar.length;
		} else {
			minLength = currentChar.length;
		}
		int val;
		/**
		 * The first differing char decides
		 */
		for (int i = 0; i < minLength; i++) {
			// "1.2.3" to "1.2.4" is true, and "1.2" to "1.2.1" is true via the length rule. Both
			// parts at i start at the same place, so the one that runs on longer to its '.' holds
			// more digits: "1.9" to "1.10" is true.
			val = newChar[i] - currentChar[i];
			if (val != 0) {
				int newEnd = newVersion.indexOf('.', i), currentEnd = currentVersion.indexOf('.', i);
				newEnd = newEnd < 0 ? newChar.length : newEnd;
				currentEnd = currentEnd < 0 ? currentChar.length : currentEnd;
				return newEnd != currentEnd ? newEnd > currentEnd : val > 0;
			}
		}
		/**
		 * Common prefix is equal: the longer new version counts as an update
		 */
		return newChar.length > currentChar.length;
	}

	/**
	 * @Description: Get clear text of HTML page
	 *
	 * @param htmlStr
	 * @return
	 */
	public static final String changeHtmlToText(String htmlStr) {
		try {
			// Script and style blocks go first with their bodies. The generic tag strip would
			// otherwise leave their contents as text.
			Matcher m_script = p_script.matcher(htmlStr);
			htmlStr = m_script.replaceAll(""); 

			Matcher m_style = p_style.matcher(htmlStr);
			htmlStr = m_style.replaceAll(""); 

			Matcher m_html = p_html.matcher(htmlStr);
			htmlStr = m_html.replaceAll(""); 

			Matcher m_houhtml = p_houhtml.matcher(htmlStr);
			htmlStr = m_houhtml.replaceAll(""); 

			Matcher m_spe = p_spe.matcher(htmlStr);
			// Entities are removed, not decoded: "&amp;" becomes "".
			htmlStr = m_spe.replaceAll(""); 

			Matcher m_blank = p_blank.matcher(htmlStr);
			htmlStr = m_blank.replaceAll(" ");

			Matcher m_table = p_table.matcher(htmlStr);
			htmlStr = m_table.replaceAll(" ");

			Matcher m_enter = p_enter.matcher(htmlStr);
			htmlStr = m_enter.replaceAll(" ");

			htmlStr = htmlStr.replace("\n", ""); 
			htmlStr = htmlStr.replace("\r", ""); 
			// Runs of spaces left after collapsing, e.g. a tab beside a space, are merged into
			// one.
			htmlStr = p_blank.matcher(htmlStr).replaceAll(" ");
			htmlStr = htmlStr.trim();
		} catch (Exception e) {
			// Null input lands here and returns null. Other failures return the partly stripped
			// string.
			LogUtil.e(e, "Read text information from html information failed.\n");
		}
		return htmlStr;
	}
}
