// Stand-in for the Tencent captcha SDK's TCaptchaVerifyListener (the service itself is not rebuilt).
package com.tencent.captchasdk;

import org.json.JSONObject;

/**
 * Receives the captcha result on the main thread: "ret" 0 with "ticket" and "randstr" on success.
 */
public interface TCaptchaVerifyListener {

    void onVerifyCallback(JSONObject jsonObject);
}
