/*
 * Orders items by their comparison strings, character by character, with Chinese characters
 * weighed by their Hanyu Pinyin spelling from pinyin4j and other characters by themselves, so
 * Chinese and Latin names sort together alphabetically.
 */
package com.teltalia.circle.ballgamecircle.util;

import com.teltalia.circle.ballgamecircle.model.ICompareable;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

public class StrComparator implements Comparator<ICompareable> {

    @Override
    public int compare(ICompareable lhs, ICompareable rhs) {
        // Surrounding whitespace is trimmed so leading spaces do not decide the order.
        String str1 = lhs.getComparator().trim();
        String str2 = rhs.getComparator().trim();
        int len1 = str1.length();
        int len2 = str2.length();
        int i = 0;
        for(i = 0; i < Math.min(len1, len2); i ++) {
            String letter1 = getPinyin(str1.charAt(i));
            String letter2 = getPinyin(str2.charAt(i));
            String stringChar1 = str1.substring(i, i + 1);
            String stringChar2 = str2.substring(i, i + 1);
            // A null pinyin means the character is not Chinese; characters equal apart from case
            // are skipped here and only decided at the end.
            if (letter1 == null && letter2 == null) {
                if (!stringChar1.equalsIgnoreCase(stringChar2))
                    return stringChar1.compareTo(stringChar2);
            } else {
                if (letter1 != null && letter2 != null) {
                    if (!letter1.equalsIgnoreCase(letter2))
                        return letter1.compareTo(letter2);
                } else {
                    // Mixed case compares the plain character with the first pinyin letter, so "b"
                    // against a character read "bei" compares "b" to "b" and moves on.
                    if (letter1 == null) {
                        if (!stringChar1.equalsIgnoreCase(letter2.substring(0, 1)))
                            return stringChar1.compareTo(letter2.substring(0, 1));
                    }
                    if (letter2 == null) {
                        if (!letter1.substring(0, 1).equalsIgnoreCase(stringChar2))
                            return letter1.substring(0, 1).compareTo(stringChar2);
                    }
                }
            }
        }
        // Reached when one string is a prefix of the other or they differ only in case, so "A"
        // against "a" yields a negative result.
        return str1.compareTo(str2);
    }

    /**
     * Takes the first reading of a character with several.
     */
    String getPinyin(final char cha) {
        final String result[] = PinyinHelper.toHanyuPinyinStringArray(cha);
        return result != null ? result[0] : null;
    }
}
