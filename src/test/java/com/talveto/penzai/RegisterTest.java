/*
 * Robolectric tests of the flows that begin on the SMS code screen: registering, recovering a
 * password and binding WeChat, plus the city chooser. A flow starts from a row of the main
 * screen's Mine tab, asks for a code and passes the captcha. The test then reads the code that the
 * backend replacement stored for the mobile and follows the screens each step starts. The flows
 * end by checking the stored member and the session the app keeps. The event bus's default is
 * reset before each test. The WeChat tests feed the entry screen an intent built like the WeChat
 * app's reply.
 */
package com.talveto.penzai;

import static com.talveto.penzai.Screens.closeFinished;
import static com.talveto.penzai.Screens.follow;
import static com.talveto.penzai.Screens.member;
import static com.talveto.penzai.Screens.newMember;
import static com.talveto.penzai.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.talveto.penzai.server.Store;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.ui.activity.ChooseCityActivity;
import com.talveto.penzai.ui.activity.FillInformation;
import com.talveto.penzai.ui.activity.IdentifyingCodeActivity;
import com.talveto.penzai.ui.activity.MainActivity;
import com.talveto.penzai.ui.activity.RegisterLoginActivity;
import com.talveto.penzai.ui.activity.SetPasswordActivity;
import com.talveto.penzai.ui.activity.WeChatLoginActivity;
import com.talveto.penzai.ui.activity.WeChatLoginConfirmActivity;
import com.talveto.penzai.ui.activity.shopbg.BindWxActivity;
import com.talveto.penzai.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

/**
 * The jobs that verify a mobile with an SMS code: register (with the city choice), recover the
 * password and bind WeChat; the SMS codes are read where the backend replacement keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegisterTest {

    /**
     * Each test starts as a fresh process does: the tab hosts of earlier tests, never destroyed,
     * no longer receive the login event.
     */
    @Before
    public void freshEventBus() throws Exception {
        // EventBus keeps its default in a static field; setting it to null makes the next
        // getDefault build a new bus with none of the subscribers that earlier tests registered.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    private static String unregisteredMobile() {
        // "135" followed by a number from 10000000 to 99999999 gives an 11-digit mobile.
        return "135" + (10000000 + new Random().nextInt(90000000));
    }

    private static String smsCode(String mobile) {
        // Null until the backend has sent a code to the mobile, and null again after a successful
        // registration.
        return Screens.server().store().smsCodes.get(mobile);
    }

    /** The app the test opened; its Mine tab logs in on the screens' login event. */
    private MainActivity main;

    /** Opens the app logged out (once) and taps the Mine tab's row that starts the code screen. */
    private IdentifyingCodeActivity codeScreen(int row) throws Exception {
        // JUnit makes a new instance for each test, so each test opens its own app; later calls in
        // the same test reuse it and only tap the row again.
        if (main == null) {
            Screens.server();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Screens.click("我的");
        }
        main.findViewById(row).performClick();
        return follow(main, IdentifyingCodeActivity.class);
    }

    /** Asks for a code for the mobile and passes the captcha; returns the code the SMS brought. */
    private static String askCode(IdentifyingCodeActivity screen, String mobile) throws Exception {
        type(screen, R.id.identifying_code_phone, mobile);
        Screens.click("获取验证码");
        // Asking for a code first brings up the captcha.
        Screens.waitFor("the captcha", () -> Screens.texts().contains("点击完成验证"));
        Screens.click("验证");
        // The code reaches the store asynchronously, so its arrival is awaited before it is read.
        Screens.waitFor("the SMS code", () -> smsCode(mobile) != null);
        return smsCode(mobile);
    }

    @Test
    public void registeringANewMemberLogsItIn() throws Exception {
        String mobile = unregisteredMobile();
        IdentifyingCodeActivity codeScreen = codeScreen(R.id.new_menber_register);
        Screens.text("新会员注册");
        type(codeScreen, R.id.identifying_code_et, askCode(codeScreen, mobile));
        // Without this tick the next step is refused with the agreement dialog, as
        // aWrongCodeIsRefused shows.
        Screens.click("我已阅读并同意");
        Screens.screenshot("register_code");
        Screens.click("下一步");

        FillInformation fill = follow(codeScreen, FillInformation.class);
        Screens.text(mobile);
        type(fill, R.id.fill_information_family_name, "赵一鸣");
        type(fill, R.id.fill_information_enterprise_name, "一鸣园艺");
        Screens.click("选择所属城市");
        ChooseCityActivity choose = follow(fill, ChooseCityActivity.class);
        Screens.waitFor("the cities", () -> Screens.texts().contains("上海"));
        Screens.click("上海");
        // The form started the chooser for a result; handing that result back fills in the city.
        shadowOf(fill).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        closeFinished();
        Screens.text("上海");
        Screens.screenshot("register_information");
        Screens.click("下一步");

        SetPasswordActivity password = follow(fill, SetPasswordActivity.class);
        type(password, R.id.set_password_edt, "pw2024");
        type(password, R.id.set_password_confirm_edt, "pw2024");
        Screens.click("确定");
        // Setting the password logs the new member in, which shows as a session id in the app's
        // storage.
        Screens.waitFor("the automatic login", () -> MemberUtils.getSessionId(main) != null);
        JsonObject user = member(mobile);
        assertEquals("赵一鸣", Store.str(user, "username"));
        // "1" is stored as sex even though this form never set it.
        assertEquals("1", Store.str(user, "sex"));
        // 上海 is stored as city "2".
        assertEquals("2", Store.str(user, "city"));
        assertEquals("一鸣园艺", Store.str(user, "entname"));
        assertEquals("pw2024", Store.str(user, "password"));
        // The registration used up the code.
        assertNull(smsCode(mobile));
        closeFinished();
        // The Mine tab switches to its logged-in layout, showing the chosen city.
        Screens.waitFor("the logged-in Mine tab", () -> main.findViewById(R.id.mine_login_layout3).isShown());
        Screens.text("上海");
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        String mobile = unregisteredMobile();
        IdentifyingCodeActivity codeScreen = codeScreen(R.id.new_menber_register);
        String code = askCode(codeScreen, mobile);
        // Types six digits other than the sent code: 000000, or 000001 when the code happens to be
        // 000000.
        type(codeScreen, R.id.identifying_code_et, code.equals("000000") ? "000001" : "000000");
        Screens.click("下一步");
        // Without the agreement ticked, the app refuses first with a dialog.
        Screens.text("请阅读并同意“用户协议”和“隐私政策”！");
        Screens.click("确定");
        Screens.click("我已阅读并同意");
        Screens.click("下一步");
        // With the agreement given, the wrong code gets a toast; no next screen starts and no
        // member is stored.
        Screens.waitForToast("你的验证码不正确,请重新输入！");
        assertNull(shadowOf(codeScreen).getNextStartedActivity());
        assertNull(member(mobile));
    }

    @Test
    public void aRegisteredMobileLogsInInstead() throws Exception {
        IdentifyingCodeActivity codeScreen = codeScreen(R.id.new_menber_register);
        type(codeScreen, R.id.identifying_code_phone, "13800138000");
        Screens.click("获取验证码");
        // A mobile that is already registered gets a toast and the login screen instead of a code.
        Screens.waitForToast("手机已经注册过！");
        RegisterLoginActivity login = follow(codeScreen, RegisterLoginActivity.class);
        Screens.text("您的手机号码13800138000已经注册过了。你可以输入密码登录，如果忘记了密码可以点找回密码");
        type(login, R.id.login_edit_password, "123456");
        Screens.click("登录");
        Screens.waitFor("the login", () -> MemberUtils.getSessionId(main) != null);
        // In the store, the session the app kept belongs to the member who logged in.
        assertEquals("13800138000", Store.str(Screens.server().store().userBySession(MemberUtils.getSessionId(main)), "mobile"));
        assertEquals("13800138000", MemberUtils.getUserMobile(main));
    }

    /** A GPS position at this latitude and longitude. */
    private static Location position(double latitude, double longitude) {
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(latitude);
        position.setLongitude(longitude);
        return position;
    }

    /** GPS on, its last known position at the given one; returns the location service. */
    private static LocationManager lastKnownAt(Location position) {
        Screens.server();
        // GPS is enabled and given a last known fix, which the chooser picks up when it starts in
        // the tests below.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
        return locations;
    }

    @Test
    public void theCityListIsGroupedByLetterAndTheLocatedCityCanBePicked() throws Exception {
        // A position in 南京, city "3" in the store.
        LocationManager locations = lastKnownAt(position(32.04, 118.78));
        ActivityController<ChooseCityActivity> chooser = Robolectric.buildActivity(ChooseCityActivity.class).setup();
        ChooseCityActivity choose = chooser.get();
        Screens.waitFor("the located city", () -> Screens.texts().contains("GPS定位城市：南京"));
        List<String> texts = Screens.texts();
        // Cities are listed in letter groups: 杭州 (H) before 南京 (N) before 上海 (S).
        assertTrue(texts.indexOf("杭州") < texts.indexOf("南京") && texts.indexOf("南京") < texts.indexOf("上海"));
        Screens.screenshot("choose_city");
        Screens.click("GPS定位城市：南京");
        // Picking the located city sets the chooser's result with that city's id and name.
        assertEquals(ChooseCityActivity.CHOOSE_CITY_RESULT_CODE, shadowOf(choose).getResultCode());
        assertEquals("3", shadowOf(choose).getResultIntent().getStringExtra("id"));
        assertEquals("南京", shadowOf(choose).getResultIntent().getStringExtra("cityName"));
        chooser.pause().stop().destroy();
        // Once destroyed, the chooser leaves no location listener registered.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aPositionWithNoCityKeepsTheListUntilAFixInACity() throws Exception {
        // At sea, where no city lies.
        LocationManager locations = lastKnownAt(position(25.0, 125.0));
        // With no city at the last fix, no located line appears, but the list is still shown.
        Robolectric.buildActivity(ChooseCityActivity.class).setup();
        Screens.waitFor("the cities", () -> Screens.texts().contains("上海"));
        // A later fix in 南京, arriving as a location update, fills in the located city.
        shadowOf(locations).simulateLocation(position(32.04, 118.78));
        Screens.waitFor("the located city", () -> Screens.texts().contains("GPS定位城市：南京"));
    }

    @Test
    public void recoveringThePasswordSetsItAndLogsIn() throws Exception {
        String mobile = newMember("13800138000");
        IdentifyingCodeActivity codeScreen = codeScreen(R.id.login_findpassword);
        // Recovery refuses a mobile that has no member.
        type(codeScreen, R.id.identifying_code_phone, unregisteredMobile());
        Screens.click("获取验证码");
        Screens.waitForToast("此号码还没有注册！");
        // The row is tapped again on the same app, giving a fresh code screen for the registered
        // mobile.
        codeScreen = codeScreen(R.id.login_findpassword);
        type(codeScreen, R.id.identifying_code_et, askCode(codeScreen, mobile));
        // Recovery asks for no agreement before the next step.
        Screens.click("下一步");

        SetPasswordActivity password = follow(codeScreen, SetPasswordActivity.class);
        Screens.text("找回密码");
        type(password, R.id.set_password_edt, "new2024");
        type(password, R.id.set_password_confirm_edt, "new2024");
        Screens.click("确定");
        Screens.waitFor("the automatic login", () -> MemberUtils.getSessionId(main) != null);
        assertEquals("new2024", Store.str(member(mobile), "password"));
        assertEquals(mobile, Store.str(Screens.server().store().userBySession(MemberUtils.getSessionId(main)), "mobile"));
    }

    @Test
    public void aWrongRecoveryCodeLeavesThePassword() throws Exception {
        String mobile = newMember("13800138000");
        IdentifyingCodeActivity codeScreen = codeScreen(R.id.login_findpassword);
        String code = askCode(codeScreen, mobile);
        type(codeScreen, R.id.identifying_code_et, code.equals("000000") ? "000001" : "000000");
        Screens.click("下一步");
        // The code is not checked before the password screen; the wrong code only counts once the
        // new password is submitted.
        SetPasswordActivity password = follow(codeScreen, SetPasswordActivity.class);
        type(password, R.id.set_password_edt, "new2024");
        type(password, R.id.set_password_confirm_edt, "new2024");
        Screens.click("确定");
        // Once all pending replies are in, the stored password is still the seeded one and the
        // screen stays open.
        Screens.waitForReplies();
        assertEquals("123456", Store.str(member(mobile), "password"));
        assertFalse(password.isFinishing());
    }

    /** WeChat's approving auth reply, as the WeChat app hands it to the app's entry screen. */
    private static Intent weChatReply(String code) {
        // The response carries an OK error code, the code to exchange and a state string; toBundle
        // writes these as the SDK's extras.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wechat_sdk_微信登录";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        // The checksum is computed from the same content, SDK version and package that go into the
        // other extras, so the four must agree.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
    }

    @Test
    public void aSupplierVerifiedByCodeBindsTheWeChatThatApproves() throws Exception {
        String mobile = newMember("13900139000");
        IdentifyingCodeActivity codeScreen = codeScreen(R.id.wechat_login);
        Screens.text("此处仅限花商宝合作供应商登录。");
        type(codeScreen, R.id.identifying_code_et, askCode(codeScreen, mobile));
        Screens.click("下一步");

        WeChatLoginActivity account = follow(codeScreen, WeChatLoginActivity.class);
        Screens.text("企业名称：芳草花艺网店");
        Screens.text("企业账户管理员：陈芳");
        Screens.text("手机号码：" + mobile);
        Screens.screenshot("wechat_login");
        Screens.click("微信授权登录");
        // Authorising finishes the account screen; the reply reaches the entry screen separately.
        assertTrue(account.isFinishing());

        // The entry screen takes the reply and starts the confirm screen.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatReply("wx-code-" + mobile)).setup().get();
        follow(entry, WeChatLoginConfirmActivity.class);
        // The backend replacement stores the reply's code itself as the openid of the
        // code-verified member.
        Screens.waitFor("the binding", () -> Store.str(member(mobile), "openid").equals("wx-code-" + mobile));
    }

    @Test
    public void aLoggedInShopOwnerBindsWeChatFromTheShopMenu() throws Exception {
        // A fresh app process: no mobile left from a code-verified binding.
        PenzaiApplication.mobile = null;
        String mobile = newMember("13900139000");
        MainActivity main = Screens.login(mobile);
        // The shop switch appears for this member once logged in.
        Screens.waitFor("the shop switch", () -> Screens.texts().contains("网店管理"));
        Screens.click("网店管理");
        Screens.click("绑定小程序");
        follow(main, BindWxActivity.class);
        // The bind button hands off to WeChat, and the reply comes back through the entry screen
        // as in the code-verified flow.
        Screens.click("绑定微信");

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatReply("wx-shop-" + mobile)).setup().get();
        follow(entry, WeChatLoginConfirmActivity.class);
        Screens.waitForToast("成功绑定微信!");
        // The stored openid is the reply's code, on the member who is logged in.
        assertEquals("wx-shop-" + mobile, Store.str(member(mobile), "openid"));
    }
}
