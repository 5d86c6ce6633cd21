/*
 * Tests the launch path: StartPageActivity's consent popup, the permission request that agreeing
 * triggers, the install report the backend stores among its statistics, and the MainActivity tabs
 * it hands over to. launch builds the start screen and gives it window focus, after which the
 * popup shows. answerPermissions then feeds one result for every requested permission back to the
 * activity. Outcomes are read from the started intents, from isFinishing and from the server's
 * store.
 */
package com.talveto.penzai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.talveto.penzai.server.BackendServer;
import com.talveto.penzai.ui.activity.MainActivity;
import com.talveto.penzai.ui.activity.StartPageActivity;
import com.talveto.penzai.ui.activity.shopbg.UserAgreementActivity;
import com.talveto.penzai.ui.fragment.MineFragment;
import com.talveto.penzai.ui.fragment.ProductFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/** The launch job: privacy consent, permissions, the install report, and the main tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    private StartPageActivity launch() {
        // The test only gets the popup once it also passes window focus in the next step.
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        start.onWindowFocusChanged(true);
        return start;
    }

    /** Answers the permission request that the launch made. */
    private void answerPermissions(StartPageActivity start, int result) {
        // Only valid after 同意 is clicked, since agreeing is what makes the launch request
        // permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // A grant is also recorded on the application's shadow, so that later permission
            // checks report it; a denial leaves it unrecorded.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void agreeingAndGrantingReportsTheInstallAndOpensTheTabs() throws Exception {
        BackendServer server = Screens.server();
        // Counting the reports first lets the new report be found at that index, whatever earlier
        // launches stored.
        int reports = server.store().statistics.size();
        StartPageActivity start = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof PenzaiApplication);
        Screens.text("不同意");
        Screens.click("同意");
        answerPermissions(start, PackageManager.PERMISSION_GRANTED);

        Screens.started(start, MainActivity.class);
        assertTrue(start.isFinishing());
        // The report arrives over HTTP, so the test waits for it instead of checking at once.
        Screens.waitFor("the install report", () -> server.store().statistics.size() > reports);
        Map<String, String> report = server.store().statistics.get(reports);
        assertEquals("install", report.get("remark"));
        assertEquals("1.0.0", report.get("appVersion"));

        // A later launch goes straight on to the tabs.
        StartPageActivity again = launch();
        Screens.started(again, MainActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void focusChangesShowThePopupOnceAndOpenTheTabsOnce() throws Exception {
        Screens.server();
        StartPageActivity start = launch();
        // The focusable popup takes the focus from the screen.
        start.onWindowFocusChanged(false);
        Screens.settle();
        assertEquals(1, Collections.frequency(Screens.texts(), "不同意"));
        Screens.click("同意");
        // Regaining focus after agreeing must not bring the popup back.
        start.onWindowFocusChanged(true);
        Screens.settle();
        assertFalse(Screens.texts().contains("不同意"));
        answerPermissions(start, PackageManager.PERMISSION_GRANTED);
        Screens.started(start, MainActivity.class);

        // A later launch loses the focus to the tabs it opens.
        StartPageActivity again = launch();
        again.onWindowFocusChanged(false);
        Screens.started(again, MainActivity.class);
        // Takes every remaining started intent; none may be MainActivity again, so the tabs are
        // opened only once.
        for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().equals(MainActivity.class.getName()));
        }
    }

    @Test
    public void theConsentLinksOpenTheAgreementAndThePrivacyPagesTheServerServes() throws Exception {
        Screens.server();
        StartPageActivity start = launch();
        TextView message = Screens.text("同意").getRootView().findViewById(R.id.tv_message);
        // The consent text's links in order: the user agreement first, then the privacy policy.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        String[] pages = {"/app/Yhxy/index/", "/app/Privacyprotocol/index/"};
        for (int i = 0; i < pages.length; i++) {
            links[i].onClick(message);
            UserAgreementActivity page = Screens.follow(start, UserAgreementActivity.class);
            String url = shadowOf((WebView) page.findViewById(R.id.about_webview)).getLastLoadedUrl();
            assertEquals(BackendServer.ROOT + pages[i], url);
            // The address must really be served by the server: status 200 with an HTML body.
            HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, served.getResponseCode());
            assertTrue(served.getContentType().startsWith("text/html"));
        }
    }

    @Test
    public void disagreeingClosesTheAppAndAsksAgainNextTime() throws Exception {
        Screens.server();
        StartPageActivity start = launch();
        Screens.click("不同意");
        assertTrue(start.isFinishing());
        // Disagreeing is not remembered, so the next launch asks again.
        launch();
        Screens.text("同意");
    }

    @Test
    public void refusedPermissionsOfferTheSettingsAndDecliningFinishes() throws Exception {
        Screens.server();
        StartPageActivity start = launch();
        Screens.click("同意");
        answerPermissions(start, PackageManager.PERMISSION_DENIED);
        // Declining the offer of the settings finishes the launch without ever opening
        // MainActivity.
        Screens.click("取消");
        assertTrue(start.isFinishing());
        for (Intent started; (started = shadowOf(start).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().equals(MainActivity.class.getName()));
        }
    }

    @Test
    public void theTabsSwitchAndLoggedOutTabsShowWhatTheServerAnswers() throws Exception {
        Screens.server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Screens.waitFor("the home page's notices", () -> Screens.texts().toString().contains("首页"));
        Screens.click("商品");
        // Tab 1 holds the ProductFragment, and after the click it is the visible page.
        assertTrue(main.getAdapter().getItem(1) instanceof ProductFragment);
        assertTrue(main.getAdapter().getItem(1).isVisible());
        Screens.click("我的");
        assertTrue(main.getAdapter().getItem(3) instanceof MineFragment);
        Screens.text("新会员注册");
        Screens.screenshot("mine_logged_out");
        Screens.click("首页");
        Screens.screenshot("home_logged_out");

        // Recreated with its saved state (as after a rotation), the Mine tab reuses its restored pages.
        controller.recreate();
        Screens.click("我的");
        Screens.text("新会员注册");
    }
}
