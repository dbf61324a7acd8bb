/*
 * Turns Chinese text into toneless lowercase pinyin with pinyin4j and derives one uppercase index
 * letter from a name's first character. The shared output format is configured once in the static
 * block and reused for every character.
 */
package com.ci123.shop.mamidian.merchant.contact;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * 汉字转拼音
 */
public class Cn2Spell {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // With WITH_V the ü sound is spelled v, so 绿 becomes lv.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 姓名的拼音（小写），非汉字原样保留
     */
    public static String getPinYin(String name) {
        StringBuilder spell = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // 格式固定，不会发生
            }
            // For a character with several readings only the first is used; a character with no
            // reading (null or empty) is kept and lowercased, so "张A1" becomes "zhanga1".
            spell.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(c).toLowerCase(Locale.ROOT));
        }
        return spell.toString();
    }

    /**
     * 拼音首字母（大写），不是字母的为#
     */
    public static String getPinYinFirstLetter(String name) {
        // Only the first character is converted, and an empty name skips conversion. Examples: "李"
        // → "li" → "L"; "1号" → '1' → "#"; "" → "#".
        String spell = name.isEmpty() ? "" : getPinYin(name.substring(0, 1));
        char first = spell.isEmpty() ? '#' : Character.toUpperCase(spell.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }
}
