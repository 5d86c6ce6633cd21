// Stand-in for the JPush SDK's JPushInterface. Push is a remote service that is not rebuilt here:
// both calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
