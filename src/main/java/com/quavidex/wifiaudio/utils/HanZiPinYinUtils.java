package com.quavidex.wifiaudio.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音: each Chinese character becomes its pinyin (lower case, no tone), every other
 * character (letters, digits, marks) is kept as it is, so "爱a1" gives "aia1".
 */
public class HanZiPinYinUtils {

    /**
     * Shared by every call and set up once in the static block below, before the first call.
     */
    private static HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    static {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * @return the pinyin of the string with the other characters kept, or null for null
     */
    public static String getPinyinWithMark(String src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The string is walked by char, so a character outside the BMP arrives as two surrogate
        // halves, and each half is kept as it is.
        for (char c : src.toCharArray()) {
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // After this exception py stays null, so the character is kept unchanged. An empty
                // string gives "".
                e.printStackTrace();
            }
            // 多音字取第一个读音
            if (py != null && py.length > 0) {
                sb.append(py[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
