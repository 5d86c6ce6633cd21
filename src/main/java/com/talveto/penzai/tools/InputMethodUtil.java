/*
 * Static helpers for input and form screens: hiding or toggling the soft keyboard through the
 * system InputMethodManager, checking an 11-character mobile number against a fixed prefix
 * pattern, scoring password strength from 0 to 3, and resizing a ListView so every adapter row
 * fits without scrolling. The methods share no state, and each works only on its arguments.
 */
package com.talveto.penzai.tools;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class InputMethodUtil {
    /**
     * Hides the keyboard tied to the window token of v; the flag value 0 adds no extra conditions
     * to the hide request.
     */
    public static final void hideSoftInput(Context context, View v){
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static final void toggleSoftInput(Context context){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles only while the input method manager reports an active view; otherwise nothing
        // happens.
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    public static boolean isMobileNum(String phoneNum) throws PatternSyntaxException {
        // A three-character prefix from the alternation followed by exactly eight digits, anchored
        // at both ends, so only 11-character strings can match; for example 13812345678 passes
        // through the 13[0-9] branch.
        String telRegex = "^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}$";
        return Pattern.compile(telRegex).matcher(phoneNum).matches();
    }

    public final static int testSafe(String password) {

        // Code-point bounds for each class; any character outside all three ranges, including
        // non-ASCII letters, is counted as other.
        int numls[] = new int[]{48, 57};//0-9
        int char_alag[] = new int[]{97, 122};//a-z
        int char_Abig[] = new int[]{65, 90};//A-Z
        String[] commonPwd = new String[]{"password", "sex", "god", "123456", "123", "liverpool", "letmein", "qwerty", "monkey"};

        int char_a = 0;
        int char_A = 0;
        int num = 0;
        int char_other = 0;
        //遍历输入密码的字符：
        for (int i = 0; i < password.length(); i++) {
            char index = password.charAt(i);


            if (index >= char_alag[0] && index <= char_alag[1]) {
                char_a++;
            } else if (index >= char_Abig[0] && index <= char_Abig[1]) {
                char_A++;
            } else if (index >= numls[0] && index <= numls[1]) {
                num++;
            } else {
                char_other++;
            }
        }

        //根据字符类型判断安全等级
        int level = 0;
        // Passwords of 6 characters or fewer skip every check below and return 0.
        if (password.length() > 6) {
            //去除简单的
            if ((float) char_a / password.length() == 1
                    || (float) char_A / password.length() == 1
                    || (float) num / password.length() == 1
                    || (float) char_other / password.length() == 1) {
                level = 0;
            }
            //字母加数字
            if (((float) char_a / password.length()) > 0
                    || ((float) char_A / password.length()) > 0) {//只要含有字母
                if (((float) num / password.length()) > 0) {//只要含有数字
                    level = 1;
                }
            }
            //英文、数字、字符中“任意三种组合”
            if (((float) char_a / password.length()) > 0
                    || ((float) char_A / password.length()) > 0) {//只要含有字母
                if (((float) num / password.length()) > 0) {//只要含有数字
                    if (((float) char_other / password.length()) > 0) {//只要含有字符
                        level = 2;
                    }
                }
            }
            //长度大于9，同时含有小写、大写、数字和字符
            if (password.length() > 9) {
                if (((float) char_a / password.length()) > 0//只要含有英文
                        && ((float) char_A / password.length()) > 0) {//只要含有英文
                    if (((float) num / password.length()) > 0) {//只要含有数字
                        if (((float) char_other / password.length()) > 0) {//只要含有字符
                            level = 3;
                        }
                    }
                }
            }
        }
        Log.v("testNews", "" + level);
        return level;
    }

    /**
     * Sums the measured height of every row, adds one divider between each pair of rows and fixes
     * the ListView to that height; with no adapter the layout is left as it was.
     */
    public  void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 for both specs gives MeasureSpec.UNSPECIFIED with size 0, so each row is
            // measured without a size limit.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 50 px with a 2 px divider give 150 + 2 × 2 = 154; an empty
        // adapter gives 0 because max keeps the divider count from going negative.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
