package com.talveto.penzai.tools;

/**
 * Pinyin of a text, as LanguageConvent gives it.
 */
public class PinyinUtils {

    /**
     * 汉字转为大写拼音，如 "杭州" 为 "HANGZHOU"
     */
    public static String getPingYin(String text) {
        // The result, including for null or empty text, is whatever LanguageConvent.getPinYin
        // returns.
        return LanguageConvent.getPinYin(text);
    }
}
