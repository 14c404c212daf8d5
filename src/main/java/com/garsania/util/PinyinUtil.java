/*
 * Converts Chinese text to toneless lowercase pinyin and takes an initial letter from a string's
 * first character.
 */
package com.garsania.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {
	public static String toPinyin(String str) {
		char[] nameChar = str.toCharArray();
		String[] strArray = new String[nameChar.length];
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		String py = "";
		try {
			for (char each : nameChar) {
				// Only characters in U+4E00–U+9FA5 are converted, each to its first listed reading
				// with ü written as v; everything else is copied unchanged.
				if (Character.toString(each).matches("[\\u4E00-\\u9FA5]+")) {
					strArray = PinyinHelper.toHanyuPinyinStringArray(each,
							defaultFormat);
					py += strArray[0];
				} else {
					py += Character.toString(each);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// If the format is rejected, the pinyin built so far is returned.
			e.printStackTrace();
		}
		return py;
	}

	public static String firstLetter(String cn) {
		String py = "";
		if (cn == null)
			return py;
		if (cn.length() < 1)
			return py;
		char ch = cn.charAt(0);
		// Gives null for non-Han characters, which are then kept as they are; for Han ones only
		// the first letter of the first reading is used.
		String[] strArray = PinyinHelper.toHanyuPinyinStringArray(ch);
		if (strArray != null) {
			py += strArray[0].charAt(0);
		} else {
			py += Character.toString(ch);
		}
		return py;
	}
}
