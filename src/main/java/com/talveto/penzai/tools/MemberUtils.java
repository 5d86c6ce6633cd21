/*
 * Keeps the logged-in user's data in storage reached through Common: a session JSON string under
 * Common.UserSession, plus the mobile number and password under their own keys. Each getter reads
 * the stored JSON and parses it again on every call, then pulls out one field; when no session is
 * stored, getFlowerMember returns 0 and the other session getters return null. Registration builds
 * a small JSON itself and saves it through the same path as login, and ExitByUserSession clears
 * these entries. getUserPwd expects the stored password in EncodeMd5 form: a fixed prefix plus the
 * text, Base64 encoded.
 */
package com.talveto.penzai.tools;

import android.content.Context;
import android.util.Base64;

import com.talveto.penzai.httputils.GsonJsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MemberUtils {
    /**
     * Key names inside the session JSON; UserMobile and UserPwd below are storage keys instead.
     */
    public static String UserSessionId = "sessionId";
    public static String FlowerMember = "flowermember";
    public static String CityName = "cityName";
    public static String CityNum = "city";
    public static String MemberType = "memberType";
    public static String UserInquiryAgent = "inquiryAgent";
    public static String UserId = "id";
    public static String UserMemberId = "memberId";

    public static String UserMobile = "Mobile";
    public static String UserPwd = "Pwd";

    /**
     * Each of the three entries is written and committed separately; pwd is stored exactly as
     * passed, so it must already be in EncodeMd5 form for getUserPwd to read it back.
     */
    public static void SaveUserInfo(Context mContext, String json, String Mobile, String pwd) {
        Common.System_WriteType(mContext).putString(Common.UserSession, json).commit();
        Common.System_WriteType(mContext).putString(UserMobile, Mobile).commit();
        Common.System_WriteType(mContext).putString(UserPwd, pwd).commit();
    }

    public static int getFlowerMember(Context context) {
        String str = Common.System_ReadType(context).getString(Common.UserSession, null);
        if (str != null) {
            JsonElement element = GsonJsonUtil.parse(str);
            JsonObject obj = element.getAsJsonObject();
            // Gson's JsonObject.get returns null for an absent key, so a session without
            // flowermember makes getAsInt throw instead of returning 0.
            return obj.get(FlowerMember).getAsInt();
        } else {
            return 0;
        }
    }

    public static String getSessionId(Context context) {
        String str = Common.System_ReadType(context).getString(Common.UserSession, null);
        if (str != null) {
            JsonElement element = GsonJsonUtil.parse(str);
            JsonObject obj = element.getAsJsonObject();
            return obj.get(UserSessionId).getAsString();
        } else {
            return str;
        }
    }

    public static String getCityName(Context context) {
        String str = Common.System_ReadType(context).getString(Common.UserSession, null);
        if (str != null) {
            JsonElement element = GsonJsonUtil.parse(str);
            JsonObject obj = element.getAsJsonObject();
            // Unlike the getters that call getAsString directly, this one goes through optString
            // with an empty-string default; getCityNum does the same with 0 as its default.
            return GsonJsonUtil.optString(obj.get(CityName), "");
        } else {
            return str;
        }
    }

    public static String getCityNum(Context context) {
        String str = Common.System_ReadType(context).getString(Common.UserSession, null);
        if (str != null) {
            JsonElement element = GsonJsonUtil.parse(str);
            JsonObject obj = element.getAsJsonObject();
            return GsonJsonUtil.optString(obj.get(CityNum), "0");
        } else {
            return str;
        }
    }

    public static String getMemberType(Context context) {
        String str = Common.System_ReadType(context).getString(Common.UserSession, null);
        if (str != null) {
            JsonElement element = GsonJsonUtil.parse(str);
            JsonObject obj = element.getAsJsonObject();
            return obj.get(MemberType).getAsString();
        } else {
            return str;
        }
    }

    public static String getInquiryAgent(Context context) {
        String str = Common.System_ReadType(context).getString(Common.UserSession, null);
        if (str != null) {
            JsonElement element = GsonJsonUtil.parse(str);
            JsonObject obj = element.getAsJsonObject();
            return obj.get(UserInquiryAgent).getAsString();
        } else {
            return str;
        }
    }

    public static String getMemberId(Context context) {
        String str = Common.System_ReadType(context).getString(Common.UserSession, null);
        if (str != null) {
            JsonElement element = GsonJsonUtil.parse(str);
            JsonObject obj = element.getAsJsonObject();
            return obj.get(UserMemberId).getAsString();
        } else {
            return str;
        }
    }

    public static String getUserId(Context context) {
        String str = Common.System_ReadType(context).getString(Common.UserSession, null);
        if (str != null) {
            JsonElement element = GsonJsonUtil.parse(str);
            JsonObject obj = element.getAsJsonObject();
            return obj.get(UserId).getAsString();
        } else {
            return str;
        }
    }

    public static String getUserMobile(Context context) {
        return Common.System_ReadType(context).getString(UserMobile, null);
    }

    public static String getUserPwd(Context context) {
        String s = Common.System_ReadType(context).getString(UserPwd, null);
        // Null when nothing is stored; otherwise the stored value is Base64-decoded and the prefix
        // is removed.
        return s == null ? null : DecodeMd5(s);
    }

    public static void ExitByUserSession(Context context) {
        // Writes null over the session, mobile, password and Common.SP_USER_INFO entries, so
        // afterwards the session getters find no stored string and return null.
        Common.System_WriteType(context).putString(Common.UserSession, null).commit();
        Common.System_WriteType(context).putString(UserMobile, null).commit();
        Common.System_WriteType(context).putString(UserPwd, null).commit();
        Common.System_WriteType(context).putString(Common.SP_USER_INFO, null).commit();
    }

    public static String App_Md5 = "jstack";

    /**
     * Prepends App_Md5 to the text and Base64-encodes the bytes in the platform default charset;
     * only encoding is applied, which is what lets DecodeMd5 reverse it.
     */
    public static String EncodeMd5(String pwd) {
        String EncodeStr = App_Md5 + pwd;
        byte[] bt = EncodeStr.getBytes();
        String result = new String(Base64.encode(bt, Base64.DEFAULT));
        return result;
    }

    public static String DecodeMd5(String pwd) {
        byte[] bt = pwd.getBytes();
        // The prefix is removed by length, so input whose decoded text is shorter than App_Md5
        // makes substring throw.
        String result = new String(Base64.decode(bt, Base64.DEFAULT));
        String DecodeStr = result.substring(App_Md5.length());
        return DecodeStr;
    }

    public static void SaveRegisterInfo(Context context, String Mobile, String pwd, int usermember, String sessionid, String memberta) {
        // The JSON holds only flowermember, sessionId and memberId, so after registration the
        // getters for other fields find those keys absent.
        String json = setRegisterInfo(usermember, sessionid, memberta);
        SaveUserInfo(context, json, Mobile, pwd);
    }

    public static String setRegisterInfo(int usermember, String sessionid, String memberta) {
        JsonObject json = new JsonObject();
        json.addProperty(FlowerMember, usermember);
        json.addProperty(UserSessionId, sessionid);
        json.addProperty(UserMemberId, memberta);
        return json.toString();
    }
}
