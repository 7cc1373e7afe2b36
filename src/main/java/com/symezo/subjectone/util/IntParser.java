package com.symezo.subjectone.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.text.DecimalFormat;

/**
 * Number parsing and formatting, and the question text with its type icon.
 */
public class IntParser {

    /**
     * -1 for null, empty or non-numeric text, e.g. "12" gives 12 and "abc" gives -1.
     */
    public static int parseInt(String text) {
        if (text == null) {
            return -1;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * -1 for null, empty or non-numeric text.
     */
    public static long parseLong(String text) {
        if (text == null) {
            return -1L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * At most one decimal, e.g. 33.333 gives "33.3" and 25.0 gives "25".
     */
    public static String format(double value) {
        return new DecimalFormat("0.#").format(value);
    }

    /**
     * Position of word in text, -1 when either is null or the word is not there.
     */
    public static int indexOf(String text, String word) {
        if (text == null || word == null) {
            return -1;
        }
        return text.indexOf(word);
    }

    /**
     * Chinese numeral for 0 to 99, e.g. 1 gives 一, 10 gives 十, 12 gives 十二, 21 gives 二十一;
     * other numbers come back as digits.
     */
    public static String toChineseNumber(int number) {
        String[] digits = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        if (number < 0 || number > 99) {
            return String.valueOf(number);
        }
        if (number < 10) {
            return digits[number];
        }
        int tens = number / 10;
        int ones = number % 10;
        return (tens == 1 ? "" : digits[tens]) + "十" + (ones == 0 ? "" : digits[ones]);
    }

    /**
     * The text with the icon drawable in front of it, e.g. the question-type icon before a
     * question; a null text gives the icon alone.
     */
    public static SpannableString buildIconText(Context context, String text, int iconResId) {
        SpannableString spannable = new SpannableString("  " + (text == null ? "" : text));
        spannable.setSpan(new ImageSpan(context, iconResId), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
