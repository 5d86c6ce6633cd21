/*
 * Grades a password "1" to "4" by the first of seven regex tests it passes, from a single
 * character class up to mixed classes.
 */
package com.talveto.penzai.tools;

public class CheckPassword {

    public static String checkPassword(String psw) {

        // An empty password matches \\d* and grades "1".
        if(psw.matches("\\d*"))
        {
            return "1";
        }else if (psw.matches("[a-zA-Z]+")){
            return "1";
        }else if (psw.matches("\\W+$")) {
            return "2";
        }else if(psw.matches("\\D*")) {
            return "2";
        }else if(psw.matches("[\\d\\W]*"))
        {
            return "2";
        }else if(psw.matches("\\w*")){
            return "3";
        }else if(psw.matches("[\\w\\W]*"))
        {
            return "4";
        }
        return psw;
    }
}
