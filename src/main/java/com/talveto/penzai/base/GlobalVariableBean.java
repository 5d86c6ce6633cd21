package com.talveto.penzai.base;

import com.talveto.penzai.bean.UserInfoBean;

/**
 * App-wide values held in static fields.
 */
public class GlobalVariableBean {

    /**
     * 接口根地址，不带结尾的"/"。Absolute image URLs are cut back to paths with a fixed
     * substring(25) (26 when the root contains "test"), so the root must keep that length.
     */
    public static String APIRoot = "http://localhost:8090/api";

    /** 登录用户信息，登录成功时设置 */
    public static UserInfoBean userInfo;
    /**
     * Static fields are lost when the process is killed and must be set again.
     */
    public static String username;
    public static String sessionId;
}
