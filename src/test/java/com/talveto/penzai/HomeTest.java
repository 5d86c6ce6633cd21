/*
 * Drives the home page, the product and Mine tabs, the notice and combined-plant screens and the
 * shopping guide under Robolectric, against the backend replacement that Screens.server() or
 * Screens.login brings up. Each test either logs a member in or builds MainActivity logged out,
 * clicks by visible text and waits until the server's replies show up as text. It then checks
 * either which activity a click started, and with which extras, or which ViewPager page is
 * current, read through tab. A member's city sets the area code the screens pass on, for example
 * "1" for 杭州.
 */
package com.talveto.penzai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talveto.penzai.ui.activity.CombinationPlantActivity;
import com.talveto.penzai.ui.activity.MainActivity;
import com.talveto.penzai.ui.activity.MyCollectionActivity;
import com.talveto.penzai.ui.activity.NoticeDetailActivity;
import com.talveto.penzai.ui.activity.NoticeListActivity;
import com.talveto.penzai.ui.activity.PlantDetailActivity;
import com.talveto.penzai.ui.activity.ProductDetailActivity;
import com.talveto.penzai.ui.activity.ProductSummaryActivity;
import com.talveto.penzai.ui.activity.SearchProductListActivity;
import com.talveto.penzai.ui.activity.SelectSupplierActivity;
import com.talveto.penzai.ui.activity.ShoppingGuideListActivity;
import com.talveto.penzai.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

/** The home page and what it leads to: notices, combined plants; and the shopping guide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    /**
     * Index of the current main ViewPager page, so a test can tell which tab a click landed on; 1
     * is the product tab here, and 3 is the page LaunchTest finds to be the MineFragment.
     */
    private static int tab(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem();
    }

    @Test
    public void aBuyersHomeShowsHisCitysProductsAndTheShortcutsOpenTheirScreens() throws Exception {
        // 13800138000 is a buyer in 杭州, so the home page lists 杭州's new products (发财树, 君子兰) and
        // leaves out 真柏盆景.
        MainActivity main = Screens.login("13800138000");
        Screens.click("首页");
        Screens.waitFor("the new products of 杭州", () -> Screens.texts().contains("发财树"));
        assertTrue(Screens.texts().contains("君子兰"));
        assertFalse(Screens.texts().contains("真柏盆景"));
        Screens.text("春季换盆季，全场盆器九折");
        Screens.screenshot("home_buyer");
        // The page shows nothing of the cart it asks for (it reads each line's qty and keeps none),
        // so what is checked is that every reply, the cart's included, was read without error.
        assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag("HttpRequestFacade"));
        Screens.click("发财树");
        // A product on the home page starts ProductDetailActivity with the product id as the "id"
        // extra, 101 for 发财树.
        assertEquals("101", Screens.started(main, ProductDetailActivity.class).getStringExtra("id"));

        Screens.click("全部产品");
        // 全部产品 does not start a screen; it moves the pager to the product tab.
        assertEquals(1, tab(main));
        // Pairs of a shortcut label and the activity it should start; the cast in the loop relies
        // on the second element being an Activity class.
        Object[][] shortcuts = {{"产品索引", ProductSummaryActivity.class}, {"供应商", SelectSupplierActivity.class},
                {"我的收藏", MyCollectionActivity.class}, {"搜索", SearchProductListActivity.class},
                {"组合盆栽", CombinationPlantActivity.class}};
        for (Object[] shortcut : shortcuts) {
            // Back to 首页 first, since the previous click may have left another tab showing and the
            // label must be on screen to be clicked.
            Screens.click("首页");
            Screens.click((String) shortcut[0]);
            Intent intent = Screens.started(main, (Class<? extends Activity>) shortcut[1]);
            // Every shortcut hands on the buyer's area, "1" for 杭州.
            assertEquals("1", intent.getStringExtra("area"));
        }
    }

    @Test
    public void loggedOutTheShortcutsSendTheUserToTheMineTab() throws Exception {
        // No one logs in; the server is obtained only so that the home page's requests are
        // answered.
        Screens.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitFor("新秀推荐", () -> Screens.texts().contains("君子兰"));
        for (String shortcut : new String[]{"君子兰", "全部产品", "产品索引", "供应商", "我的收藏", "更多产品", "搜索"}) {
            Screens.click("首页");
            Screens.click(shortcut);
            // Logged out, every shortcut, the product 君子兰 included, lands on tab 3 instead of
            // opening its screen; the shortcut is the message so a failure names it.
            assertEquals(shortcut, 3, tab(main));
        }
        // None of those clicks may have started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aShopMemberSwitchesTheAreaFromTheTitleAndTheProductTabFollows() throws Exception {
        // 13900139000 is a shop member; his city 杭州 is the home title, and tapping it opens the
        // area popup.
        MainActivity main = Screens.login("13900139000");
        Screens.click("首页");
        Screens.waitFor("his own city as title", () -> Screens.texts().contains("杭州"));
        Screens.click("杭州");
        Screens.screenshot("home_area_popup");
        Screens.clickItem("上海");
        // Choosing 上海 sets the area to "2".
        assertEquals("2", main.getArea());
        Screens.click("商品");
        // The product tab follows the new area: 上海 has 4 products, with 五针松盆景 and without 杭州's
        // 发财树.
        Screens.waitFor("the products of 上海", () -> Screens.texts().contains("共有4条记录"));
        assertTrue(Screens.texts().contains("五针松盆景"));
        assertFalse(Screens.texts().contains("发财树"));
        // A class chosen next keeps to 上海.
        Screens.click("大型绿植");
        // The class filter is applied within the chosen area, which leaves one large plant in 上海.
        Screens.waitFor("上海's large plants", () -> Screens.texts().contains("共有1条记录"));
        assertTrue(Screens.texts().contains("散尾葵"));
    }

    @Test
    public void aShopMemberWithoutACityGetsTheFirstAreaForTheHomeAndProductTabs() throws Exception {
        String mobile = Screens.newMember("13900139000");
        // City "0" counts as no city.
        Screens.member(mobile).addProperty("city", "0");
        MainActivity main = Screens.login(mobile);
        Screens.click("首页");
        Screens.waitFor("the first area as title", () -> Screens.texts().contains("杭州"));
        // Without a city the first area, 杭州 with code "1", is used.
        assertEquals("1", main.getArea());
    }

    @Test
    public void theNoticeBannerLeadsToTheNoticesAndTheirDetail() throws Exception {
        Screens.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitFor("the notice banner", () -> Screens.texts().contains("春季换盆季，全场盆器九折"));
        Screens.click("春季换盆季，全场盆器九折");
        // The banner opens the notice list; 盆栽商城上线 must not be among the notices it shows.
        NoticeListActivity list = Screens.follow(main, NoticeListActivity.class);
        Screens.waitFor("the notices", () -> Screens.texts().contains("积分兑换存款规则调整"));
        assertFalse(Screens.texts().contains("盆栽商城上线"));
        Screens.screenshot("notice_list");
        Screens.click("清明假期配送安排");
        Screens.follow(list, NoticeDetailActivity.class);
        Screens.waitFor("the notice", () -> Screens.texts().toString().contains("清明假期期间照常接单，四月六日起恢复配送。"));
        // Looked up to check that the notice's time is shown on the detail page.
        Screens.text("2024-03-10 10:30:00");
        Screens.screenshot("notice_detail");
    }

    @Test
    public void combinedPlantsListAndShowOneWithItsVideoAndProducts() throws Exception {
        Screens.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click("组合盆栽");
        CombinationPlantActivity list = Screens.follow(main, CombinationPlantActivity.class);
        Screens.waitFor("the combined plants", () -> Screens.texts().contains("书房雅趣组合"));
        Screens.click("客厅绿意组合");
        PlantDetailActivity detail = Screens.follow(list, PlantDetailActivity.class);
        Screens.waitFor("the plant", () -> Screens.texts().toString().contains("发财树配绿萝与虎皮兰，高低错落。"));
        Screens.screenshot("plant_detail");
        // The grid sits in a scrolling view two levels up; scrolling that view to the grid's top
        // brings the product cells on screen for the wait below.
        View grid = detail.findViewById(R.id.plant_gridView);
        ((View) grid.getParent().getParent()).scrollTo(0, grid.getTop());
        Screens.waitFor("the plant's products", () -> Screens.texts().contains("虎皮兰"));
        Screens.text("￥168.00/盆");
        Screens.text("高度：120~150cm，冠幅：50~70cm，盆器：白色陶瓷盆");
        JZVideoPlayerStandard player = detail.findViewById(R.id.videoplayer);
        // The video address is built on the local server's root; a player still in the normal
        // state has not been started on its own.
        assertEquals("http://localhost:8090/api/uploadImage/video/cp1.mp4", player.getCurrentUrl());
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
        Screens.screenshot("plant_detail_products");
        Screens.click("发财树");
        assertEquals("101", Screens.started(detail, ProductDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void theGuideListsTheMembersCityAndOpensAGuidePage() throws Exception {
        MainActivity main = Screens.login("13800138000");
        Screens.click("导购");
        ShoppingGuideListActivity guides = Screens.follow(main, ShoppingGuideListActivity.class);
        Screens.waitFor("the guides of 杭州", () -> Screens.texts().contains("多肉浇水的三个要点"));
        assertTrue(Screens.texts().contains("新手如何挑选室内绿植"));
        assertFalse(Screens.texts().contains("盆景日常养护"));
        Screens.screenshot("shopping_guides");
        Screens.click("多肉浇水的三个要点");
        // A guide opens WebViewActivity on the guide page of the server, addressed by the guide's
        // id (2 here).
        assertEquals("http://localhost:8090/api/app/Guide/index/?id=2", Screens.started(guides, WebViewActivity.class).getStringExtra("url"));
    }
}
