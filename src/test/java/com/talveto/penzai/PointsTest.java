/*
 * Robolectric tests of the points screens, each driven through its own ActivityController,
 * checking both the texts shown and the member stored by the backend replacement. Each test seeds
 * a member with 300 points and a balance of 10.00 and logs in as that member. Screens are opened
 * either from the intent the previous screen started or directly. The first test walks from the
 * list to the rule, then to the exchange and back to the list. The other two check refusals; one
 * of them holds the store's monitor so the exchange screen opens before its data has come.
 */
package com.talveto.penzai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.talveto.penzai.server.Store;
import com.talveto.penzai.ui.activity.MainActivity;
import com.talveto.penzai.ui.activity.PointsDetailListActivity;
import com.talveto.penzai.ui.activity.PointsRuleActivity;
import com.talveto.penzai.ui.activity.PointsToBalanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Points: balances and history, the rule, and exchanging points into balance. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PointsTest {

    /** A buyer of 杭州 (100 points a 元) of this test's own, holding the given points and balance. */
    private static JsonObject member(String point, String balance) {
        Store store = Screens.server().store();
        JsonObject user = Screens.member(Screens.newMember("13800138000"));
        // The fields are set while holding the store's monitor, the one the backend holds while it
        // answers, so no request can see the member half changed.
        synchronized (store) {
            user.addProperty("point", point);
            user.addProperty("balance", balance);
            return user;
        }
    }

    @Test
    public void pointsExchangeIntoTheBalanceAndShowInTheHistory() throws Exception {
        JsonObject user = member("300", "10.00");
        MainActivity main = Screens.login(Store.str(user, "mobile"));
        Screens.click("积分及存款（积分：300，存款：10.00元）");
        // Building the controller from the intent the main screen started gives the list the same
        // extras that a real start would carry.
        ActivityController<PointsDetailListActivity> list = Robolectric.buildActivity(PointsDetailListActivity.class,
                Screens.started(main, PointsDetailListActivity.class)).setup();
        PointsDetailListActivity points = list.get();
        Screens.waitFor("the balances", () -> Screens.texts().contains("积分余额：300"));
        Screens.text("存款余额：10.00元");

        Screens.click("积分规则");
        ActivityController<PointsRuleActivity> rule = Robolectric.buildActivity(PointsRuleActivity.class,
                Screens.started(points, PointsRuleActivity.class)).setup();
        // The rule is part of a longer text, so the joined list of texts is searched instead of
        // looking for an exact entry.
        Screens.waitFor("the rule", () -> Screens.texts().toString().contains("每100积分兑换1元存款"));
        Screens.screenshot("points_rule");
        rule.pause().stop().destroy();

        Screens.click("积分兑换存款");
        // The exchange screen covers the list, so the list is paused and stopped; restarting and
        // resuming it later is what makes it load again.
        list.pause().stop();
        ActivityController<PointsToBalanceActivity> exchanging = Robolectric.buildActivity(PointsToBalanceActivity.class,
                Screens.started(points, PointsToBalanceActivity.class)).setup();
        PointsToBalanceActivity exchange = exchanging.get();
        Screens.waitFor("the ratio and balances", () -> Screens.texts().contains("规则：每100积分可兑换1元存款")
                && Screens.texts().contains("当前积分余额300"));
        // Worked numbers: at 100 points a yuan, 250 points make 2 whole yuan, shown as 2.0, and
        // the balance 10.00 + 2 becomes 12.0.
        Screens.type(exchange, R.id.points_edit, "250");
        Screens.click("确定兑换");
        Screens.text("兑250积分，获得存款2.0元。兑换后存款12.0元。");
        Screens.screenshot("points_exchange_confirm");
        Screens.click("确定");
        // A confirmed exchange finishes its screen, so the toast and the stored values are checked
        // only once that has happened.
        Screens.waitFor("the exchange", exchange::isFinishing);
        assertEquals("兑换成功，存款增加2元", ShadowToast.getTextOfLatestToast());
        // All 250 entered points are taken, 300 − 250 = 50, though only 200 of them made whole
        // yuan; the balance is stored with two decimals.
        assertEquals("50", Store.str(user, "point"));
        assertEquals("12.00", Store.str(user, "balance"));

        // Back on the list, which reloads on resume.
        exchanging.pause().stop().destroy();
        list.restart().resume();
        Screens.waitFor("the new balances", () -> Screens.texts().contains("积分余额：50"));
        Screens.text("存款余额：12.00元");
        // The history entry is part of a longer row text, so the joined texts are searched.
        Screens.waitFor("the exchange in the history", () -> Screens.texts().toString().contains("积分兑换存款：-250积分，+2元"));
        Screens.screenshot("points_detail");
    }

    @Test
    public void anEmptyAmountTooManyPointsAndLessThanOneYuanAreRefused() throws Exception {
        JsonObject user = member("300", "10.00");
        Screens.login(Store.str(user, "mobile"));
        PointsToBalanceActivity exchange = Robolectric.buildActivity(PointsToBalanceActivity.class).setup().get();
        Screens.waitFor("the balances", () -> Screens.texts().contains("当前积分余额300"));
        EditText amount = exchange.findViewById(R.id.points_edit);
        // Each case pairs an entry with its expected toast. An empty entry asks for an amount, and
        // 400 is more than the 300 held. 99 points, under the 100 that make one yuan, gets the
        // same words as too many.
        String[][] cases = {{"", "请输入积分数量"}, {"400", "积分余额不足。"}, {"99", "积分余额不足。"}};
        for (String[] c : cases) {
            amount.setText(c[0]);
            Screens.click("确定兑换");
            // The entry is passed as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            // A refused entry opens no confirmation dialog with its cancel button.
            assertFalse(Screens.texts().contains("取消"));
        }
        assertEquals("300", Store.str(user, "point"));
    }

    @Test
    public void confirmingBeforeTheRatioAndBalancesHaveComeIsRefused() throws Exception {
        JsonObject user = member("300", "10.00");
        Screens.login(Store.str(user, "mobile"));
        PointsToBalanceActivity exchange;
        // The backend answers nothing while the test holds its store.
        synchronized (Screens.server().store()) {
            // Built inside the lock, the screen has asked for the ratio and balances, but no reply
            // can arrive yet.
            exchange = Robolectric.buildActivity(PointsToBalanceActivity.class).setup().get();
            Screens.type(exchange, R.id.points_edit, "250");
            exchange.findViewById(R.id.confirm).performClick();
            assertEquals("暂时无法兑换，请稍后再试。", ShadowToast.getTextOfLatestToast());
        }
        // Once the monitor is released the pending replies come in, and the same entry of 250 is
        // then accepted as far as the confirmation text.
        Screens.waitFor("the ratio and balances", () -> Screens.texts().contains("规则：每100积分可兑换1元存款")
                && Screens.texts().contains("当前积分余额300"));
        Screens.click("确定兑换");
        Screens.text("兑250积分，获得存款2.0元。兑换后存款12.0元。");
    }
}
