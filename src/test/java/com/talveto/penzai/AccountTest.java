/*
 * Robolectric tests that drive the member account screens through the Screens helpers and check
 * both what the screen shows and the member record held in the server's store. Each test starts
 * the server through newMember, login or server, opens MainActivity, goes to the Mine tab and acts
 * only through clicks and typed text. waitFor is used where the result comes after a server reply,
 * and text where the text must already be on screen. The fixed screen qualifier and native
 * graphics mode keep the screenshots comparable.
 */
package com.talveto.penzai;

import static com.talveto.penzai.Screens.follow;
import static com.talveto.penzai.Screens.member;
import static com.talveto.penzai.Screens.newMember;
import static com.talveto.penzai.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.talveto.penzai.server.Store;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.ui.activity.AboutPenZaiActivity;
import com.talveto.penzai.ui.activity.MainActivity;
import com.talveto.penzai.ui.activity.ModifyProfileActivity;
import com.talveto.penzai.ui.activity.SetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

/** The account jobs of a member on the Mine tab: log in and out, profile, password, hotline, version, about. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    @Test
    public void loggingInFillsTheMineTabAndTheOtherTabsAndLoggingOutClearsTheSession() throws Exception {
        String mobile = newMember("13800138000");
        JsonObject user = member(mobile);
        // The expected line is built from the stored record, so it matches whatever points and
        // balance the store holds.
        String points = "积分及存款（积分：" + Store.str(user, "point") + "，存款：" + Store.str(user, "balance") + "元）";
        MainActivity main = Screens.login(mobile);
        // Both texts come from member data that is loaded after login, hence a wait rather than an
        // immediate check.
        Screens.waitFor("points and password date", () -> Screens.texts().contains(points)
                && Screens.texts().contains("【上次修改日期：" + Store.str(user, "lastPwdDate") + "】"));
        Screens.text("杭州");
        // assertSame, not equals: the session id that the app keeps must lead back to the very
        // record the store holds.
        assertSame(user, Screens.server().store().userBySession(MemberUtils.getSessionId(main)));
        Screens.screenshot("mine_logged_in");
        // The home page's refresh after login shows the priced new products of the member's city.
        Screens.click("首页");
        // Any text starting with the yuan sign means at least one price is shown.
        Screens.waitFor("the priced new products", () -> Screens.texts().stream().anyMatch(t -> t.startsWith("￥")));
        Screens.click("我的");

        // Opening the app again while logged in reports the login time.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The login time is checked on the store's record, since it is not shown on screen.
        Screens.waitFor("the last login time", () -> user.has("lastLoginDate"));

        Screens.click("退出登录");
        // Logging out must drop the session id that the app keeps, not only change the screen.
        assertNull(MemberUtils.getSessionId(main));
        Screens.text("新会员注册");
    }

    /**
     * Fills both login fields and presses login. The caller checks the outcome, since it differs
     * per case.
     */
    private static void tryLogin(MainActivity main, String mobile, String password) throws Exception {
        type(main, R.id.login_edit_username, mobile);
        type(main, R.id.login_edit_password, password);
        Screens.click("登录");
    }

    @Test
    public void loginRefusesAnUnregisteredMobileAWrongPasswordAndAMobileInTheWrongForm() throws Exception {
        // Called only to start the server; its return value is unused.
        Screens.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click("我的");
        tryLogin(main, "13612340000", "123456");
        Screens.waitFor("the unregistered hint", () -> Screens.texts().contains("此手机号码未注册，请点击“新会员注册”"));
        // Each refusal shows a dialog, and 确定 closes it before the next try.
        Screens.click("确定");
        tryLogin(main, "13800138000", "654321");
        Screens.waitFor("the wrong password hint", () -> Screens.texts().contains("密码错误，请重新输入。或者点击“找回密码”"));
        Screens.click("确定");
        // Ten digits fail the app's own form check, so the hint is there at once and no session is
        // made.
        tryLogin(main, "1380013800", "123456");
        Screens.text("请输入正确的手机号码。");
        assertNull(MemberUtils.getSessionId(main));
    }

    /** The member logs in and opens his profile from the Mine tab. */
    private static ModifyProfileActivity profile(String mobile) throws Exception {
        MainActivity main = Screens.login(mobile);
        Screens.click("修改资料");
        ModifyProfileActivity profile = follow(main, ModifyProfileActivity.class);
        // The profile is filled from a server reply, and the mobile appearing on screen marks it
        // as loaded.
        Screens.waitFor("the profile", () -> Screens.texts().contains(mobile));
        return profile;
    }

    @Test
    public void theProfileShowsAndSavesNameSexAndCompany() throws Exception {
        String mobile = newMember("13800138000");
        ModifyProfileActivity profile = profile(mobile);
        Screens.text("王小林");
        Screens.text("杭州");
        assertTrue(((RadioButton) Screens.text("男")).isChecked());
        type(profile, R.id.modify_profile_family_name, "李春生");
        type(profile, R.id.modify_profile_enterprise_name, "春生花木");
        Screens.click("女");
        Screens.screenshot("profile");
        Screens.click("保存");
        // The screen closes itself after a successful save, so finishing signals that the store is
        // updated.
        Screens.waitFor("the saved profile", profile::isFinishing);
        JsonObject user = member(mobile);
        assertEquals("李春生", Store.str(user, "username"));
        assertEquals("春生花木", Store.str(user, "entname"));
        // Picking 女 stores sex as "0".
        assertEquals("0", Store.str(user, "sex"));
        // The city was not edited, so it stays "1", the value shown as 杭州 above.
        assertEquals("1", Store.str(user, "city"));
    }

    @Test
    public void aProfileWithoutASexOffersBothToPick() throws Exception {
        String mobile = newMember("13800138000");
        // With the stored sex cleared, the screen must still let one be picked and saved.
        member(mobile).addProperty("sex", "");
        ModifyProfileActivity profile = profile(mobile);
        Screens.click("女");
        Screens.click("保存");
        Screens.waitFor("the saved profile", profile::isFinishing);
        assertEquals("0", Store.str(member(mobile), "sex"));
    }

    @Test
    public void changingThePasswordFollowsItsRulesAndKeepsTheNewOne() throws Exception {
        String mobile = newMember("13800138000");
        MainActivity main = Screens.login(mobile);
        Screens.click("修改密码");
        SetPasswordActivity screen = follow(main, SetPasswordActivity.class);
        type(screen, R.id.set_password_edt, "abc123");
        // The confirmation differs from the password by one character and is refused.
        type(screen, R.id.set_password_confirm_edt, "abc124");
        Screens.click("确定");
        Screens.text("两次密码不相同！");
        Screens.click("确定");
        // The two fields are equal but the password breaks the password rule, which is refused on
        // its own.
        type(screen, R.id.set_password_edt, "abc");
        type(screen, R.id.set_password_confirm_edt, "abc");
        Screens.click("确定");
        Screens.text("密码不符合要求！");
        Screens.click("确定");
        type(screen, R.id.set_password_edt, "abc123");
        type(screen, R.id.set_password_confirm_edt, "abc123");
        // The strength label 中 is shown while typing, and the same password is later saved with
        // pwdLevel "3".
        Screens.text("中");
        Screens.click("确定");
        Screens.waitFor("the saved password", screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject user = member(mobile);
        assertEquals("abc123", Store.str(user, "password"));
        assertEquals("3", Store.str(user, "pwdLevel"));
        // The save date is today, taken as the first ten characters of Store.now().
        assertEquals(Store.now().substring(0, 10), Store.str(user, "lastPwdDate"));
    }

    @Test
    public void theHotlineIsTheMembersCityNumberAndIsDialled() throws Exception {
        String mobile = newMember("13800138000");
        // The city is changed before login, so the hotline switch must come from the member
        // record.
        member(mobile).addProperty("city", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click("我的");
        // Before login the hotline is 杭州's; the member's city replaces it after login.
        Screens.waitFor("the hotline of 杭州", () -> Screens.texts().contains("服务热线：0571-87001234"));
        tryLogin(main, mobile, "123456");
        Screens.waitFor("the hotline of 上海", () -> Screens.texts().contains("服务热线：021-61005678"));
        Screens.click("服务热线：021-61005678");
        Screens.text("确定呼叫服务热线：");
        Screens.screenshot("hotline");
        Screens.click("确定");
        // The call goes out directly with ACTION_CALL and the tel: URI of the same number, only
        // after the confirm dialog.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-61005678", call.getDataString());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // The download goes to external storage, so the shadow reports that storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JsonObject version = Screens.server().store().version;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click("我的");
        // The offer is built from the size in the store's version record, shown after the current
        // version 1.0.0.
        String offer = "当前版本：1.0.0（有新版本" + Store.str(version, "size") + "，点击下载）";
        Screens.waitFor("the offer", () -> Screens.texts().contains(offer));
        Screens.click(offer);
        // The download has finished once the installer activity has been started.
        Screens.waitFor("the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over through the app's file provider, with read permission, rather
        // than as a plain file path.
        assertEquals("com.talveto.penzai.fileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The package is kept in the app's own folder, which other apps cannot write to.
        assertTrue(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "android_install.apk").isFile());
        // Reading the package back through the content URI shows that the provider serves the
        // downloaded file, a zip whose first entry holds the version name.
        try (ZipInputStream apk = new ZipInputStream(main.getContentResolver().openInputStream(install.getData()))) {
            assertEquals("version.txt", apk.getNextEntry().getName());
            // Using \A as the delimiter makes next() read the whole entry.
            assertEquals(Store.str(version, "name"), new Scanner(apk, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void aboutOpensItsPage() throws Exception {
        Screens.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click("我的");
        Screens.click("关于");
        AboutPenZaiActivity about = follow(main, AboutPenZaiActivity.class);
        // The shadow reports the address that the WebView was told to load.
        String url = shadowOf((WebView) about.findViewById(R.id.about_webview)).getLastLoadedUrl();
        assertEquals("http://www.bonsai-shop.example/about.html", url);
        // The address is also fetched over HTTP to check that it serves an HTML page.
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(served.getContentType().startsWith("text/html"));
    }
}
