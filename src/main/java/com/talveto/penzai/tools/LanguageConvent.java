/*
 * Turns a string into an uppercase pinyin spelling using the HanziToPinyin tokenizer: PINYIN
 * tokens add their target spelling, all other tokens add their original source text, and a null or
 * empty token list gives the single character %.
 */
package com.talveto.penzai.tools;

import java.util.ArrayList;

public class LanguageConvent {

    public static String getPinYin(String src) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(src);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                if (HanziToPinyin.Token.PINYIN == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }else{
            sb.append("%");
        }
        return sb.toString().toUpperCase();
    }
}
