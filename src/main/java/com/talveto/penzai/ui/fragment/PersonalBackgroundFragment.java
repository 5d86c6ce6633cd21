/*
 * Drives the personal "mine" screen: a stored session id decides whether the login form or the
 * logged-in panel is shown, and one click handler routes every row to an activity or action.
 * Logging in, by the confirm button or a LoginEventBusMessage, posts the credentials, stores the
 * returned user JSON in preferences and GlobalVariableBean, then refreshes the MainActivity
 * sibling fragments and this screen's hotline, points, password date and statistics. A version
 * check runs in every init, and tapping the version row repeats it with a download flag that leads
 * through handler1 to downFile, a background HTTP download to app-specific storage, and then to
 * the package installer. Each server call is an IHttpProcess callback that supplies the URL, the
 * form params and the response handling.
 */
package com.talveto.penzai.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseFragment;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.base.event.BindEventBus;
import com.talveto.penzai.bean.UpdateInfoBean;
import com.talveto.penzai.bean.UserInfoBean;
import com.talveto.penzai.event.LoginEventBusMessage;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.Common;
import com.talveto.penzai.tools.DeviceUtils;
import com.talveto.penzai.tools.InputMethodUtil;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.ui.activity.AboutPenZaiActivity;
import com.talveto.penzai.ui.activity.IdentifyingCodeActivity;
import com.talveto.penzai.ui.activity.MainActivity;
import com.talveto.penzai.ui.activity.ModifyProfileActivity;
import com.talveto.penzai.ui.activity.MyCollectionActivity;
import com.talveto.penzai.ui.activity.OrderListActivity;
import com.talveto.penzai.ui.activity.PointsDetailListActivity;
import com.talveto.penzai.ui.activity.SetPasswordActivity;
import com.talveto.penzai.ui.activity.ShoppingGuideListActivity;
import com.talveto.penzai.ui.activity.shopbg.UserAgreementActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindEventBus
public class PersonalBackgroundFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "JPush";
    // 底层view
    private View mView;
    // 拨打电话字段
    private String hotline_str;
    // 服务热线
    private TextView hontline_tv;
    // 上次修改密码日期
    private TextView lastModify_tv;
    // 版本号
    private TextView Version_tv;
    private TextView privacy_tv;
    // 积分
    private TextView points_tv;
    /**
     * Filled by getPointsInfo from the "point" and "balance" fields, each falling back to "0" when
     * missing.
     */
    private String points_str, balance_str;
    // 版本更新的bean类
    private UpdateInfoBean updateInfoBean;
    // 版本箭头图片
    private ImageView versionArrowIv;
    private TextView cityName_tv;
    /**
     * Both are read from MemberUtils in init. A successful login overwrites cityNum_str with the
     * response's "city", and getHotline sends it as the city param whenever a session exists.
     */
    private String cityName_str,cityNum_str;
    // 服务热线布局
    private LinearLayout hotLine;
    // 底层布局
    private LinearLayout mineLoginLayout3,versionLayout;
    /**
     * The login form. It is always toggled opposite to mineLoginLayout3, the logged-in panel, in
     * init, Logout and a successful login.
     */
    private RelativeLayout mineLoginLayout1;
    // 用户名 密码
    private EditText userName_et, passWord_et;
    /**
     * Set from the trimmed edit-text contents when the confirm button is clicked. requestData
     * takes its own parameters of the same names, which shadow these fields inside it.
     */
    private String userName_str, password_str;
    // 获取sessionid
    private String sessionId;
    // 新会员注册
    private Button newMenber;
    // 找回密码
    private TextView findPassword;
    /**
     * A new dialog is created on each downFile call. The download thread moves its max and
     * progress, and it is cancelled either on an I/O error or just before the installer opens.
     */
    private ProgressDialog pBar;

    /**
     * Bound to the looper of the thread that constructs the fragment. requestUpdate's worker sends
     * it an empty message 0 to start the download, and down() posts the install step to it, so
     * both run on that thread. The message contents are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The download starts only when external storage reports MEDIA_MOUNTED. In every other
            // state the user gets only a toast.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // updateInfoBean is set by requestUpdate before the message is sent. A filepath
                // containing "http" anywhere is used as it is; otherwise it is treated as
                // relative, so "/files/app.apk" becomes APIRoot + "/files/app.apk".
                if (updateInfoBean.getResult().getData().getFilepath().contains("http")) {
                    // Passing "正在下载" is what makes downFile show its dialog and launch the
                    // installer once the file is written.
                    downFile(updateInfoBean.getResult().getData().getFilepath(), "正在下载");
                }else {
                    downFile(GlobalVariableBean.APIRoot + updateInfoBean.getResult().getData().getFilepath(), "正在下载");
                }
            } else {
                Toast.makeText(getActivity(), "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();

            }

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_personal_background, container, false);
        // Views are looked up and listeners attached before the root is returned, so every field
        // used by click handlers and callbacks is set before the view is shown.
        init(mView);
        return mView;
    }

    private void init(View view) {
        // Read once. A null id means logged out and picks the form layout below; saveLoginTime
        // later sends this cached value.
        sessionId = MemberUtils.getSessionId(getActivity());
        cityName_str = MemberUtils.getCityName(getActivity());
        cityNum_str =MemberUtils.getCityNum(getActivity());
        Button confirm = view.findViewById(R.id.login_confirm);
        confirm.setOnClickListener(this);
        LinearLayout profile = ((LinearLayout) view.findViewById(R.id.mine_profile_layout));
        profile.setOnClickListener(this);
        LinearLayout order = ((LinearLayout) view.findViewById(R.id.mine_order_layout));
        order.setOnClickListener(this);
        LinearLayout collection = ((LinearLayout) view.findViewById(R.id.mine_collection_layout));
        collection.setOnClickListener(this);
        LinearLayout points = ((LinearLayout) view.findViewById(R.id.mine_points_layout));
        points.setOnClickListener(this);
        LinearLayout shop = ((LinearLayout) view.findViewById(R.id.mine_shopping_guide_layout));
        shop.setOnClickListener(this);
        LinearLayout modify = ((LinearLayout) view.findViewById(R.id.mine_modify_password_layout));
        modify.setOnClickListener(this);
        LinearLayout logout = ((LinearLayout) view.findViewById(R.id.mine_logout_layout));
        logout.setOnClickListener(this);
        LinearLayout about = ((LinearLayout) view.findViewById(R.id.mine_about));
        about.setOnClickListener(this);
        LinearLayout weChat = ((LinearLayout) view.findViewById(R.id.wechat_login));
        weChat.setOnClickListener(this);
        // Kept as a field because requestUpdate removes its click listener once the installed
        // version is found to be current.
        versionLayout = ((LinearLayout) view.findViewById(R.id.mine_version_layout));
        versionLayout.setOnClickListener(this);
        hontline_tv = ((TextView) view.findViewById(R.id.mine_hotline_tv));
        lastModify_tv = ((TextView) view.findViewById(R.id.mine_modify_password_date_tv));
        Version_tv = ((TextView) view.findViewById(R.id.mine_version));
        points_tv = view.findViewById(R.id.mine_points);
        privacy_tv = view.findViewById(R.id.mine_privacy);
        // The clickable spans react to taps only because LinkMovementMethod is installed on the
        // same TextView.
        privacy_tv.setText(getClickableSpan());
        privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());

        versionArrowIv = ((ImageView) view.findViewById(R.id.version_arrow));
        mineLoginLayout1 = ((RelativeLayout) view.findViewById(R.id.mine_login_layout));
        mineLoginLayout3 = ((LinearLayout) view.findViewById(R.id.mine_login_layout3));
        userName_et = (EditText) view.findViewById(R.id.login_edit_username);
        passWord_et = (EditText) view.findViewById(R.id.login_edit_password);
        newMenber = ((Button) view.findViewById(R.id.new_menber_register));
        hotLine = ((LinearLayout) view.findViewById(R.id.mine_hotline));
        findPassword = ((TextView) view.findViewById(R.id.login_findpassword));
        cityName_tv = ((TextView) view.findViewById(R.id.mine_login_city_tv));
        hotLine.setOnClickListener(this);

        findPassword.setOnClickListener(this);
        newMenber.setOnClickListener(this);
        // The logged-in branch also records the login time and loads points. The password date is
        // not loaded here, but onResume loads it and the points again whenever a session exists.
        if (sessionId != null) { // 已登录
            mineLoginLayout1.setVisibility(View.GONE);
            mineLoginLayout3.setVisibility(View.VISIBLE);
            cityName_tv.setText(cityName_str);
            saveLoginTime();//保存登录时间
            getPointsInfo();
        } else { // 未登录
            mineLoginLayout1.setVisibility(View.VISIBLE);
            mineLoginLayout3.setVisibility(View.GONE);
        }
        // An empty flag only updates the version label and arrow and never starts a download.
        requestUpdate("");
        // Runs in both states; getHotline chooses city "1" or cityNum_str from the session state
        // at request time.
        getHotline();
    }

    /**
     * Builds "服务协议  |  隐私政策" with two underlined, blue, clickable ranges. The first label spans 0
     * to 4, and the second starts at 4 + 2 spaces + 1 bar + 2 spaces = 9 and ends at 13. Each span
     * opens UserAgreementActivity with its own label text in the "privacyUrl" extra, so the
     * indices must change if the text does.
     */
    private SpannableString getClickableSpan() {
        SpannableString spanableInfo = new SpannableString("服务协议  |  隐私政策");
        spanableInfo.setSpan(new UnderlineSpan(), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan click1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), UserAgreementActivity.class);
                intent.putExtra("privacyUrl", "服务协议");
                startActivity(intent);
            }
        };
        spanableInfo.setSpan(click1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanableInfo.setSpan(new UnderlineSpan(), 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan click2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), UserAgreementActivity.class);
                intent.putExtra("privacyUrl", "隐私政策");
                startActivity(intent);
            }
        };
        spanableInfo.setSpan(click2, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.BLUE), 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id for every listener set in init; an id with no case
        // does nothing.
        switch (v.getId()) {
            case R.id.mine_profile_layout:// 用户资料
                Intent profile = new Intent(getActivity(), ModifyProfileActivity.class);
                startActivity(profile);
                break;
            case R.id.mine_order_layout:// 订单列表
                Intent order = new Intent(getActivity(), OrderListActivity.class);
                startActivity(order);
                break;
            case R.id.mine_collection_layout:// 我的收藏
                Intent collection = new Intent(getActivity(), MyCollectionActivity.class);
                // The city number is read fresh from MemberUtils here, not taken from cityNum_str.
                collection.putExtra("area",MemberUtils.getCityNum(getActivity()));
                startActivity(collection);
                break;
            case R.id.mine_points_layout:// 积分列表
                Intent points = new Intent(getActivity(), PointsDetailListActivity.class);
                startActivity(points);
                break;
            case R.id.mine_shopping_guide_layout:// 导购
                Intent guide = new Intent(getActivity(), ShoppingGuideListActivity.class);
                startActivity(guide);
                break;
            case R.id.mine_modify_password_layout:// 修改密码
                Intent modify = new Intent(getActivity(), SetPasswordActivity.class);
                modify.putExtra("title", "修改密码");
                startActivity(modify);
                break;
            case R.id.mine_logout_layout:// 退出登录
                Logout();
                break;
            case R.id.mine_about:// 关于
                Intent aboutPenZai = new Intent(getActivity(), AboutPenZaiActivity.class);
                startActivity(aboutPenZai);
                break;
            case R.id.wechat_login:// 微信登录
                Intent weChatLogin = new Intent(getActivity(), IdentifyingCodeActivity.class);
                // An empty title is what sets this entry apart from the register and find-password
                // entries, which open the same activity with their own titles.
                weChatLogin.putExtra("title", "");
                startActivity(weChatLogin);
                break;
            case R.id.mine_version_layout:// 检查版本更新 -- 下载
                // The "下载" flag makes the response handler start the download when the server
                // reports a different version name.
                requestUpdate("下载");
                break;
            case R.id.login_confirm:
                // 将输入的手机号与密码转换成String类型 进行请求数据
                userName_str = userName_et.getText().toString().trim();
                password_str = passWord_et.getText().toString().trim();
                // Only the number passes through isMobileNum; the password is sent as entered,
                // even if empty.
                if (InputMethodUtil.isMobileNum(userName_str)) {
                    requestData(userName_str,password_str);
                } else {
                    ToastUtil.show(getActivity(), ToastUtil.STYLE_POPUP, new String[]{"温馨提示", "请输入正确的手机号码。"});
                }
                // The keyboard is hidden on both outcomes, using the clicked button's window
                // token.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
                break;
            case R.id.new_menber_register:// 新会员注册
                Intent identifyingCode = new Intent(getActivity(), IdentifyingCodeActivity.class);
                identifyingCode.putExtra("title", "新会员注册");
                startActivity(identifyingCode);
                break;
            case R.id.login_findpassword:// 找回密码
                Intent findPassword = new Intent(getActivity(), IdentifyingCodeActivity.class);
                findPassword.putExtra("title", "找回密码");
                startActivity(findPassword);
                break;
            case R.id.mine_hotline: // 拨打电话
                //这里的AlertDialog为android.app.AlertDialog;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The message shows hotline_str as last set by a successful getHotline response.
                builder.setTitle("确定呼叫服务热线：");
                builder.setMessage(hotline_str);
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // ACTION_CALL dials directly, with no dialer step, so this dialog
                                // is the only confirmation; Android requires the CALL_PHONE
                                // permission for it.
                                Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotline_str));
                                getActivity().startActivity(it);
                            }
                        }).setNegativeButton("取消", null);
                AlertDialog myalertdialog = builder.create();
                myalertdialog.show();
                break;
        }
    }

    /**
     * 退出登录
     */
    public void Logout() {
        // The stored session is cleared first, so the getHotline call below sees no session and
        // asks for city "1".
        MemberUtils.ExitByUserSession(getActivity());
        mineLoginLayout1.setVisibility(View.VISIBLE);
        mineLoginLayout3.setVisibility(View.GONE);

        // Typed credentials are wiped so the next user starts with an empty form.
        userName_et.setText("");
        passWord_et.setText("");
        ((MineFragment) getParentFragment()).changeTopBar(0);
        // Refreshes the hotline for the logged-out city, then refreshes the home page so it
        // reflects the logout.
        getHotline();
        updateMainFragment();
    }

    /**
     * 登录接口
     */
    private void requestData(final String userName_str, final String password_str) {
        // Uses the inherited requestHttp rather than HttpRequestFacade, with the callback below
        // providing URL, params and handling.
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/login/";
            }

            @Override
            public boolean processResponseSucceed(String response, int requestCode) {
                mineLoginLayout1.setVisibility(View.GONE);
                mineLoginLayout3.setVisibility(View.VISIBLE);

                // Every success handler reads the "result" object of the response JSON.
                JsonObject result = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response)).get("result").getAsJsonObject();

                // The same result JSON string is stored through MemberUtils and again under the
                // "default_user" key in the "default_user" preferences.
                MemberUtils.SaveUserInfo(getActivity(), result.toString(), userName_str, password_str);
                getActivity().getSharedPreferences("default_user", Context.MODE_PRIVATE)
                        .edit().putString("default_user", result.toString()).apply();
                // The result is also parsed into UserInfoBean and published through
                // GlobalVariableBean together with the phone number and the bean's session id.
                GlobalVariableBean.userInfo = GsonJsonUtil.mGson.fromJson(result, UserInfoBean.class);
                GlobalVariableBean.username = userName_str;
                GlobalVariableBean.sessionId = GlobalVariableBean.userInfo.sessionId;

                // cityNum_str is updated before getHotline runs below, so the hotline request
                // sends the city of the account that just logged in.
                cityName_tv.setText(GsonJsonUtil.optString(result.get("cityName")));
                cityNum_str = GsonJsonUtil.optString(result.get("city"));
                // Assumes the host activity is MainActivity and that its getters return these
                // fragment types. The home, product and cart fragments are reloaded so they
                // reflect the new login.
                MainActivity mainActivity = ((MainActivity) getActivity());
                // 更新首页
                MainFragment mainFragment = (MainFragment) mainActivity.getMainFragment();
                mainFragment.requestData(MainFragment.Request_New_Product);
                // 更新产品页
                ProductFragment productFragment = (ProductFragment) mainActivity.getProductFragment();
                productFragment.requestData("1", "0", "0", "0", "0");
                productFragment.requestSideBarHttp();
                // 更新购物车 list
                ShoppingCartFragment shoppingCartFragment = (ShoppingCartFragment) mainActivity.getShoppingCartFragment();
                shoppingCartFragment.requestData(ShoppingCartFragment.Request_Type_Get_Shopping_List, "");
                // 更新热线，统计，修改密码日期，积分
                getHotline();
                clientStatistics();
                getLastModifyPassword();
                getPointsInfo();
                updateMainFragment();
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestCode) {
                // The server's "msg" text is matched by substring: one message leads to a register
                // hint, another to a wrong-password hint, and any other text is shown unchanged.
                String msg = GsonJsonUtil.optString(GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response)).get("msg"));
                if (msg.contains("非法请求")) {
                    ToastUtil.show(getActivity(), ToastUtil.STYLE_POPUP, new String[]{"温馨提示", "此手机号码未注册，请点击“新会员注册”"});
                } else if (msg.contains("帐号密码错误")) {
                    ToastUtil.show(getActivity(), ToastUtil.STYLE_POPUP, new String[]{"温馨提示", "密码错误，请重新输入。或者点击“找回密码”"});
                } else {
                    ToastUtil.show(getActivity(), ToastUtil.STYLE_POPUP, new String[]{"温馨提示", msg});
                }

                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int requestCode) {
                params.put("mobile", userName_str);
                params.put("pwd", password_str);
                // The device serial number is sent as "sid" with the phone number and password.
                params.put("sid", DeviceUtils.getSerialNumber());
            }
        });
    }

    /**
     * 保存登录时间
     */
    private void saveLoginTime() {
        // Called only from init's logged-in branch. It sends the sessionId cached there and
        // ignores the response.
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/login/saveLastLogin/";
            }

            @Override
            public boolean processResponseSucceed(String response, int requestCode) {
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestCode) {
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int requestCode) {
                params.put("sessionId", sessionId);
            }
        }, 0, "POST", false);
    }

    /**
     * 获取服务热线
     */
    private void getHotline() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/regist/getCityTel/";
            }

            @Override
            public boolean processResponseSucceed(String response, int requestCode) {
                JsonObject result = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response)).get("result").getAsJsonObject();

                // The "hotTel" value is kept in hotline_str for the call dialog and shown with a
                // label prefix.
                hotline_str = GsonJsonUtil.optString(result.get("hotTel"));
                hontline_tv.setText("服务热线：" + hotline_str);
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestCode) {
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int requestCode) {
                // Without a session the city param is the fixed "1"; with one it is cityNum_str.
                if (MemberUtils.getSessionId(getActivity()) == null) {// 没登录
                    params.put("city", "1");
                } else {
                    params.put("city", cityNum_str);
                }
            }
        }, 0, "POST", false);
    }

    /**
     * 获取积分及存款
     */
    private void getPointsInfo() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/orderpoint/getPointInfo/";
            }

            @Override
            public boolean processResponseSucceed(String response, int requestCode) {
                JsonObject result = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response)).get("result").getAsJsonObject();

                // Missing values show as "0". For example, point 120 and balance 35 produce a
                // label ending in "（积分：120，存款：35元）".
                points_str = GsonJsonUtil.optString(result.get("point"), "0");
                balance_str = GsonJsonUtil.optString(result.get("balance"), "0");
                points_tv.setText("积分及存款" + "（积分：" + points_str + "，存款：" + balance_str + "元）");
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestCode) {
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int requestCode) {
                params.put("sessionId", MemberUtils.getSessionId(getActivity()));
            }
        }, 0, "POST", false);
    }

    /**
     * 统计登录信息
     */
    private void clientStatistics() {
        // Called only after a successful login. It reports app version, SDK level, device model
        // and serial, tagged with remark "login", and ignores the response.
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/Index/clientStatistics/";
            }

            @Override
            public boolean processResponseSucceed(String response, int requestCode) throws Exception {
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestCode) throws Exception {
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int requestCode) {
                params.put("appVersion", DeviceUtils.getAppVersionName(getActivity()));
                params.put("system", DeviceUtils.getDeviceSDK());
                params.put("model", DeviceUtils.getDeviceName());
                params.put("phoneSystem", "Android");
                params.put("remark", "login");
                params.put("imei", DeviceUtils.getSerialNumber());
                params.put("sessionId", MemberUtils.getSessionId(getActivity()));
            }
        }, 0, "POST", false);
    }

    /**
     * 获取上次修改密码日期
     */
    private void getLastModifyPassword() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/user/index/";
            }

            @Override
            public boolean processResponseSucceed(String response, int requestCode) {
                JsonObject result = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response)).get("result").getAsJsonObject();
                String lastModifyTime = GsonJsonUtil.optString(result.get("lastPwdDate"));
                // When optString yields null the date view becomes INVISIBLE, which keeps its
                // space in the layout rather than collapsing it as GONE would.
                if (lastModifyTime != null) {
                    lastModify_tv.setVisibility(View.VISIBLE);
                    lastModify_tv.setText("【上次修改日期：" + lastModifyTime + "】");
                } else {
                    lastModify_tv.setVisibility(View.INVISIBLE);
                }
                // A missing "OlQualification" defaults to 0, the same value Logout passes to the
                // parent's changeTopBar. The parent fragment must be a MineFragment for the cast
                // to hold.
                int OlQualification = GsonJsonUtil.optInt(result.get("OlQualification"),0);
                ((MineFragment) getParentFragment()).changeTopBar(OlQualification);
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestCode) {
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int requestCode) {
                params.put("sessionId", MemberUtils.getSessionId(getActivity()));
                params.put("ver", DeviceUtils.getAppVersionName(getActivity()));
            }
        }, 0, "POST", false);
    }

    /**
     * 版本更新
     */
    private void requestUpdate(final String download) {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/version/index/";
            }

            @Override
            public boolean processResponseSucceed(String response, int requestCode) {
                // The whole response is parsed into a field, so handler1 can later read the
                // download path from the same bean.
                Gson mGson = new GsonBuilder().create();
                updateInfoBean = mGson.fromJson(response, UpdateInfoBean.class);
                String versionName = DeviceUtils.getAppVersionName(getActivity());
                // There are three cases. With no data nothing changes. With a different name,
                // compareVersion returning 1 marks the server version as newer, which shows its
                // size and the arrow; any other result marks the app as current and drops the
                // row's listener. With an equal name the app is marked current and the listener is
                // dropped.
                if (updateInfoBean.getResult().getData() != null && !versionName.equals(updateInfoBean.getResult().getData().getName()) ) {
                    if (Common.compareVersion(updateInfoBean.getResult().getData().getName(), DeviceUtils.getAppVersionName(getActivity())) == 1) {
                        Version_tv.setText("当前版本：" + versionName + "（有新版本" + updateInfoBean.getResult().getData().getSize() + "，点击下载）");
                        versionArrowIv.setVisibility(View.VISIBLE);
                    } else {
                        Version_tv.setText("当前版本：" + versionName + "（已经是最新版本）");
                        versionLayout.setOnClickListener(null);
                        versionArrowIv.setVisibility(View.INVISIBLE);
                    }
                    // The download is reached only in the differing-name branch. The worker thread
                    // does nothing but send message 0, so handleMessage, and with it downFile,
                    // runs on handler1's thread.
                    if (download.equals("下载")) {
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    handler1.sendEmptyMessage(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();


                    }
                } else if(updateInfoBean.getResult().getData() != null && versionName.equals(updateInfoBean.getResult().getData().getName())){
                    Version_tv.setText("当前版本：" + versionName + "（已经是最新版本）");
                    versionLayout.setOnClickListener(null);
                    versionArrowIv.setVisibility(View.INVISIBLE);
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestCode) {
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int requestCode) {
                // Only the platform name is sent; the version comparison happens on the client.
                params.put("system", "android");
            }
        });

    }

    /**
     * 下载新版本
     */
    void downFile(final String url, final String download) {
        // A fresh dialog replaces pBar on every call. It is not dismissed by touches outside it,
        // so it stays until the download ends.
        pBar = new ProgressDialog(getActivity());
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setTitle("正在下载");
        pBar.setMessage("请稍候...");
        pBar.setProgress(0);
        pBar.setCanceledOnTouchOutside(false);// 设置点击边界后 dialog是否dismiss
        // The dialog is shown, and the installer later launched, only when the caller passes
        // "正在下载", which handler1 always does.
        if (download.equals("正在下载")) {
            pBar.show();
        }
        new Thread() {
            @Override
            public void run() {
                // The HTTP transfer and file writes run on this new thread so they do not block
                // the caller.
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // The entity's content length, cast to int, becomes the dialog's maximum, so
                    // progress is measured in bytes.
                    int length = (int) entity.getContentLength();
                    pBar.setMax(length); // 设置最大值
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // Always the same file name in the app-specific Downloads directory, so
                        // each download overwrites the previous one; update() opens that same
                        // path.
                        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "android_install.apk");
                        fileOutputStream = new FileOutputStream(file);
                        // Reads at most 10 bytes at a time and advances progress by the running
                        // total. For 25 bytes read as 10, 10 and 5, progress goes 10, 20, 25.
                        byte[] buf = new byte[10];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            pBar.setProgress(count); // 显示当前下载量
                        }
                    }
                    // The stream is opened only when the entity gave content, so it is flushed and
                    // closed only in that case.
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    // 进入安装界面
                    if (download.equals("正在下载")) {
                        down();
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    pBar.cancel();
                } catch (IOException e) {
                    e.printStackTrace();
                    pBar.cancel();
                }

            }

        }.start();
    }

    void down() {
        // Posting to handler1 runs the dialog cancel and the installer intent on handler1's thread
        // rather than the download thread.
        handler1.post(new Runnable() {
            public void run() {
                pBar.cancel();
                update();
            }
        });
    }

    void update() {
        // 安装intent
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 判断是7.0以上的版本必须用另外的方式 ，重要代码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(getActivity(), "com.talveto.penzai.fileProvider", new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "android_install.apk"));// 在AndroidManifest中的android:authorities值
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Older versions accept a plain file URI to the same path.
            intent.setDataAndType(Uri.fromFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "android_install.apk")), "application/vnd.android.package-archive");
        }

        // NEW_TASK launches the package installer as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void updateMainFragment() {
        // Assumes page 0 of MainActivity's adapter is the MainFragment; it is asked to update
        // after a login or logout.
        MainFragment mainFragment = (MainFragment) ((MainActivity) getActivity()).getAdapter().getItem(0);
        mainFragment.update();
    }

    /**
     * EventBus 事件总线接收此event 进行登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEventBusMessage message) {
        // ThreadMode.MAIN delivers this on the main thread. It takes the same login path as the
        // confirm button but skips the isMobileNum check.
        requestData(message.getMobile(), message.getPassword());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the password date and the points each time the screen resumes with a session,
        // which picks up changes made in other screens.
        if (MemberUtils.getSessionId(getActivity()) != null) {
            getLastModifyPassword();
            getPointsInfo();
        }
        // The credential fields are cleared on every resume, so typed input does not survive
        // leaving the screen.
        userName_et.setText("");
        passWord_et.setText("");
    }
}
