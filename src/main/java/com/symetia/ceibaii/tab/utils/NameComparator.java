package com.symetia.ceibaii.tab.utils;

import com.symetia.ceibaii.entity.Node;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * @Description :名称排序
 */
public class NameComparator implements Comparator<Node> {
    private final boolean isAscending;

    public NameComparator(boolean isAscending) {
        this.isAscending = isAscending;
    }

    @Override
    public int compare(Node o1, Node o2) {
        // A null name goes after every named node rather than throwing.
        if (o1.getName() == null || o2.getName() == null) return Boolean.compare(o1.getName() == null, o2.getName() == null);
        // A non-leaf (a group) goes before a leaf (a vehicle).
        if (!o1.isLeaf() && o2.isLeaf()) {
            return -1;
        }
        if (o1.isLeaf() && !o2.isLeaf()) {
            return 1;
        }

        //difference between the Unicode of the two characters
        String name1 = o1.getName();
        String name2 = o2.getName();
        // Names are compared by UTF-16 code units, not by pinyin.
        return isAscending ? arrangeStringsAscendingToAscii(name1, name2) : arrangeStringsDescendingToAscii(name1, name2);
    }

    private int arrangeStringsAscendingToAscii(String name1, String name2) {
        char[] name1Chars = name1.toCharArray();
        char[] name2Chars = name2.toCharArray();
        int length = Math.min(name1Chars.length, name2Chars.length);
        //compare from the first position
        for (int i = 0; i < length; i++) {
            if (name1Chars[i] > name2Chars[i]) {
                return 1;
            } else if (name1Chars[i] < name2Chars[i]) {
                return -1;
            }
        }
        //proves that before the smaller length is the same, compare the length directly
        //the shorter the length, it may be in front
        return name1Chars.length - name2Chars.length;
    }

    private int arrangeStringsDescendingToAscii(String name1, String name2) {
        char[] name1Chars = name1.toCharArray();
        char[] name2Chars = name2.toCharArray();

        int length = Math.min(name1Chars.length, name2Chars.length);
        for (int i = 0; i < length; i++) {
            if (name1Chars[i] > name2Chars[i]) {
                return -1;
            }else if (name1Chars[i] < name2Chars[i]) {
                return 1;
            }
        }
        // Mirror of the ascending rule: "abc" comes before "ab" here.
        return name2Chars.length - name1Chars.length;
    }

    /**
     * Judge whether it's a Chinese word
     */
    public static Boolean isChinese(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    public static String getPinYin(String inputString) {
        StringBuilder output = new StringBuilder();
        char[] input = inputString.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE); // Set upper/lower case format
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // Set the format without tones
        for (char curchar : input) {
            // Characters 128 and below, and others with no pinyin reading, are copied as they are;
            // Chinese ones are replaced by their first pinyin reading.
            if (curchar > 128) {
                try {
                    // If it's a Chinese word, take the first pinyin
                    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
                    output.append(pinyin == null ? String.valueOf(curchar) : pinyin[0]);
                } catch (Exception e) {
                    // If the lookup throws, that character is dropped from the output.
                    e.printStackTrace();
                }
            } else {
                output.append(curchar);
            }
        }
        return output.toString();
    }
}
