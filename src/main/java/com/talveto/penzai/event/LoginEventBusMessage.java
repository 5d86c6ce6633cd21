package com.talveto.penzai.event;

/**
 * Message asking the login screen to log in with the given mobile number and password, for
 * example right after registering.
 */
public class LoginEventBusMessage {
    /**
     * Both fields stay null until set, since the bean has no constructor.
     */
    private String mobile;
    private String password;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
