/*
 * Converts text into an ordered list of tokens using pinyin4j, through a lazily created singleton
 * that holds one output format. get walks the text once and asks toPinyin about each character. A
 * character with a reading becomes its own token; any other character grows a run of one type.
 * addRun flushes that run when the type changes, when a pinyin character interrupts it, or when
 * the text ends.
 */
package com.talveto.penzai.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits a text into tokens: each Chinese character becomes a PINYIN token whose target is its
 * upper-case pinyin without tone (the first reading for characters with several), runs of Latin
 * letters and digits become LATIN tokens, and runs of anything else UNKNOWN tokens.
 */
public class HanziToPinyin {
    private static HanziToPinyin sInstance;

    /**
     * Upper case, no tone marks, and ü written as V; for example 绿 becomes LV.
     */
    private final HanyuPinyinOutputFormat mFormat;

    private HanziToPinyin() {
        mFormat = new HanyuPinyinOutputFormat();
        mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Synchronized, so two threads calling it first at the same time can't each build an instance.
     */
    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /**
     * 拆分文本，null 或空文本返回空列表
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        // The starting type only matters for the first character. Flushing an empty run adds
        // nothing, so a first LATIN character just switches the type.
        int runType = Token.UNKNOWN;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String pinyin = toPinyin(c);
            if (pinyin != null) {
                // The pending run is flushed first to keep the tokens in text order. For example,
                // "ab杭1" gives LATIN "ab", PINYIN 杭→HANG, then LATIN "1".
                addRun(tokens, run, runType);
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
                continue;
            }
            // Only ASCII letters and digits count as LATIN. Accented letters, full-width digits,
            // spaces and punctuation all go into UNKNOWN runs.
            int type = c < 128 && Character.isLetterOrDigit(c) ? Token.LATIN : Token.UNKNOWN;
            if (type != runType) {
                addRun(tokens, run, runType);
                runType = type;
            }
            run.append(c);
        }
        addRun(tokens, run, runType);
        return tokens;
    }

    private String toPinyin(char c) {
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            // A character pinyin4j has no reading for gives null, so it can never become a PINYIN
            // token.
            return pinyins != null && pinyins.length > 0 ? pinyins[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            tokens.add(new Token(type, run.toString(), run.toString()));
            // Resetting the shared builder starts the next run empty.
            run.setLength(0);
        }
    }

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        /** LATIN, PINYIN 或 UNKNOWN */
        public int type;
        /** 原文 */
        public String source;
        /** PINYIN 为拼音，其它与原文相同 */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }
}
