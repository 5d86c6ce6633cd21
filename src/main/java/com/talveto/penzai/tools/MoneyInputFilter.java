package com.talveto.penzai.tools;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for money amounts: one decimal point at most, no more decimals than set, and a
 * leading zero before a point typed first.
 */
public class MoneyInputFilter implements InputFilter {
    /** 小数位数，默认两位 */
    private int mDecimalLength = 2;

    public void setDecimalLength(int decimalLength) {
        mDecimalLength = decimalLength;
    }

    /**
     * Rejects the edit when the resulting text would break the rule.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would be after the edit: dest "12.3" with "4" typed at the end gives
        // "12.34".
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        // With 2 decimals, "12.345" or "1.2.3" is refused; returning "" leaves dest unchanged.
        if (dot >= 0 && (result.indexOf('.', dot + 1) >= 0 || result.length() - dot - 1 > mDecimalLength)) {
            return "";
        }
        // Only when the point goes in at the very start; the rest of the typed text is kept.
        if (dstart == 0 && result.startsWith(".")) {
            // A point at the front gets its leading zero: "." becomes "0.", ".5" becomes "0.5".
            return "0" + source.subSequence(start, end);
        }
        // null accepts the edit as typed.
        return null;
    }
}
