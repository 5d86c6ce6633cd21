/*
 * Static helpers with no state of their own: network checks through ConnectivityManager, access to
 * the default SharedPreferences file, cleanup of Gson JsonObject values and HTML text, and a
 * numeric comparison of dotted version strings. Each method stands alone and can be called in any
 * order, and no method here reads the two public strings.
 */
package com.talveto.penzai.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talveto.penzai.httputils.GsonJsonUtil;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {
    public static String SP_USER_INFO = "user_info";
    public static String UserSession = "UserSession";

    /**
     * 检查wifi是否可用
     */
    public static boolean isWifiConnected(Context context) {
        // Only the active network's type is checked, so Wi-Fi that is up but not the active
        // network returns false, and connected state is not tested here.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            Log.i("isWifiConnected", "true");
            return true;
        } else {
            Log.i("isWifiConnected", "false");
            return false;
        }
    }

    /**
     * Each call opens a new Editor on the default preferences, and edits persist only after the
     * caller runs commit() or apply() on it.
     */
    public static android.content.SharedPreferences.Editor System_WriteType(Context context) {
        android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor settings_caozuowx = preferences.edit();
        return settings_caozuowx;
    }

    /**
     * Reads the same default preferences file that System_WriteType edits, so committed values
     * appear here.
     */
    public static SharedPreferences System_ReadType(Context context) {
        android.content.SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(context);

        return settings;
    }

    public static String getCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = format.format(new Date(System.currentTimeMillis()));
        return currentDate;
    }

    /**
     * 检查网络是否连接
     */
    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * Treats both "" and the four-letter text "null" as empty; a Java null argument throws
     * NullPointerException, so callers must pass a non-null string.
     */
    public static boolean IsEmpty(String str){
        if (str.equals("null") || "".equals(str)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * An absent key and a JSON null, whose toString() is "null", both give ""; a JSON string
     * "null" prints with quotes, fails that test and comes back as the text null.
     */
    public static String StringToAsString(JsonObject jsonObject, String key){
        if (jsonObject.get(key)== null){
            return "";
        }else if(("" + jsonObject.get(key).toString()).equals("null")){
            return "";
        }else {
            return jsonObject.get(key).getAsString();
        }
    }

    /**
     * Drops the final character, e.g. "a,b," becomes "a,b"; an empty string returns "" instead of
     * failing on substring(0, -1).
     */
    public static String subLastString(String text) {
        String result = "";
        if (text.length() > 0) {
            result = text.toString().substring(0, text.length() - 1);
        }
        return result;
    }

    public static String GsonJsonString(JsonObject jsonObject, String strKey){
        String strValue = GsonJsonUtil.optString(jsonObject.get(strKey), "");
        // Server text can carry "&nbsp;" entities, which are removed rather than turned into
        // spaces.
        return strValue.replace("&nbsp;","");
    }

    /**
     * Returns 1, 0 or -1 by comparing dot-separated segments as integers, e.g. "1.10" vs "1.9"
     * gives 1 because 10 - 9 > 0; a non-numeric segment throws NumberFormatException.
     */
    public static int compareVersion(String version1, String version2) {
        if (version1.equals(version2)) {
            return 0;
        }
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        Log.d("HomePageActivity", "version1Array==" + version1Array.length);
        Log.d("HomePageActivity", "version2Array==" + version2Array.length);


        int index = 0;
        int minLen = Math.min(version1Array.length, version2Array.length);
        int diff = 0;
        Log.d("HomePageActivity", "verTag2=2222=" + version1Array[0]);
        while (index < minLen
                && (diff = Integer.parseInt(version1Array[index])
                - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }
        // All shared segments matched, so the extra tail decides: "1.2.0" vs "1.2" finds only 0
        // left and returns 0, while "1.2.1" vs "1.2" returns 1.
        if (diff == 0) {
            for (int i = index; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }

            for (int i = index; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }

    private static final String REGEX_SCRIPT = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
    private static final String REGEX_STYLE = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
    private static final String REGEX_HTML = "<[^>]+>"; // 定义HTML标签的正则表达式
    /**
     * \\s* also matches the empty string, and replaceAll deletes every whitespace run, so spaces
     * between words go too, e.g. "a b" becomes "ab".
     */
    private static final String REGEX_SPACE = "\\s*|\t|\r|\n";// 定义空格回车换行符

    /**
     * 去除script、style、HTML标签及空白字符
     * @return String 返回类型
     */
    public static String delHTMLTag(String htmlStr) {
        // Script and style blocks are removed first, together with their contents; the generic tag
        // pass after them would strip only the tags and leave script or style text behind.
        Pattern p_script = Pattern.compile(REGEX_SCRIPT,
                Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll(""); // 过滤script标签

        Pattern p_style = Pattern.compile(REGEX_STYLE, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll(""); // 过滤style标签

        Pattern p_html = Pattern.compile(REGEX_HTML, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll(""); // 过滤html标签

        Pattern p_space = Pattern.compile(REGEX_SPACE, Pattern.CASE_INSENSITIVE);
        Matcher m_space = p_space.matcher(htmlStr);
        htmlStr = m_space.replaceAll(""); // 过滤空格回车标签
        return htmlStr.trim(); // 返回文本字符串
    }

}
