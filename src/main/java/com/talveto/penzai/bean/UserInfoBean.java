/*
 * Public-field holder of user account data, all strings including dates and status, with no
 * accessors or validation; fields start null.
 */
package com.talveto.penzai.bean;

public class UserInfoBean {

    public String id;
    public String memberId;
    public String username;
    public String sex;
    public String mobile;
    public String tel;
    public String status;
    public String createDate;
    public String updateDate;
    public String lastLoginDate;
    public String city;
    public String lastOpenApp;
    public String sessionId;
    public String cityName;

}
