/*
 * Drives the shop owner's back-office screens end to end under Robolectric, against an in-process
 * backend whose store the tests read and seed directly. The helpers log in and switch the Mine tab
 * to the shop menu. They follow the activity each menu row starts, answer the image cropper's
 * result request, and poll the store's file count until uploads land. Each test then works one
 * screen, checks its toast and whether it finishes, and compares the store's shop record or orders
 * with what the screen showed. The static main field is shared by open and openAlso, so openAlso
 * needs an earlier login that set it.
 */
package com.talveto.penzai;

import static com.talveto.penzai.Screens.closeFinished;
import static com.talveto.penzai.Screens.follow;
import static com.talveto.penzai.Screens.offline;
import static com.talveto.penzai.Screens.pick;
import static com.talveto.penzai.Screens.picture;
import static com.talveto.penzai.Screens.start;
import static com.talveto.penzai.Screens.type;
import static com.talveto.penzai.Screens.waitForReplies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talveto.penzai.server.Store;
import com.talveto.penzai.ui.activity.MainActivity;
import com.talveto.penzai.ui.activity.shopbg.AdChooseProductsActivity;
import com.talveto.penzai.ui.activity.shopbg.AdvertisementActivity;
import com.talveto.penzai.ui.activity.shopbg.ConsumerOrderDetailActivity;
import com.talveto.penzai.ui.activity.shopbg.ConsumerOrderListActivity;
import com.talveto.penzai.ui.activity.shopbg.OnlineDeliveryDescriptionActivity;
import com.talveto.penzai.ui.activity.shopbg.OnlineShopInfoActivity;
import com.talveto.penzai.ui.activity.shopbg.WxQrCodeActivity;
import com.talveto.penzai.view.EditTextWithScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shop back-office jobs of the shop owner 13900139000 (陈芳): the shop menu, shop info with
 * its pictures, delivery note, adverts, WeChat QR code and customer orders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopTest {

    /** The shop owner's record in the backend replacement. */
    static JsonObject shop() {
        // Reads the shop record with memberId "20002" afresh on each call, so comparing two calls'
        // toString shows whether a save changed anything in the store.
        return Store.find(Screens.server().store().shops, "memberId", "20002");
    }

    /** The tabs the shop owner logged in on, with the shop menu on the Mine tab. */
    static MainActivity main;

    /** Logs the shop owner in, switches the Mine tab to 网店管理 and opens the row's screen. */
    static <T extends Activity> T open(String row, Class<T> screen) throws Exception {
        // Sets the shared main field, which openAlso then clicks from and follows.
        main = Screens.login("13900139000");
        Screens.click("网店管理");
        return openAlso(row, screen);
    }

    /** Opens another row's screen from the shop menu. */
    static <T extends Activity> T openAlso(String row, Class<T> screen) throws Exception {
        Screens.click(row);
        // follow resolves the activity that main started after the click as the requested class.
        return follow(main, screen);
    }

    /**
     * Reads the latest toast Robolectric recorded; callers guard against null where no toast may
     * have appeared yet.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the cropper (request 200) as it does: the cropped copy's path under Durban's result key. */
    static void crop(Activity screen, File picked, File cropped) {
        // Takes the next activity started for a result, so pick must already have answered the
        // album request for this to be the crop request.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.yanzhenjie.durban.DurbanActivity", request.intent.getComponent().getClassName());
        assertEquals(200, request.requestCode);
        // The crop request must carry exactly one input path, the picked file's.
        assertEquals(Arrays.asList(picked.getPath()), request.intent.getStringArrayListExtra("AlbumCrop.KEY_INPUT_PATH_ARRAY"));
        Intent result = new Intent().putStringArrayListExtra("AlbumCrop.KEY_OUTPUT_IMAGE_LIST", new ArrayList<>(Arrays.asList(cropped.getPath())));
        // Returning RESULT_OK with the cropped path lets the screen carry on as after a real crop,
        // leading to the compression and upload that waitForUploads counts.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /** Backs out of the cropper the screen opened last, as the back key does: no result intent. */
    static void backOutOfCrop(Activity screen) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Consumes the pending crop request and answers RESULT_CANCELED with no data, so the next
        // crop call sees the next request.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
    }

    /** Files the backend keeps. */
    static int uploaded() {
        // Counts every file in the store, including those from earlier tests, so callers compare
        // against a count taken before acting.
        return Screens.server().store().files.size();
    }

    /** Waits until the backend keeps that many files and the screen has its replies. */
    static void waitForUploads(int until) throws Exception {
        // Uses >= so the wait ends once at least that many files exist; waitForReplies then lets
        // the screen handle the upload answers.
        Screens.waitFor("the uploads", () -> uploaded() >= until);
        waitForReplies();
    }

    @Test
    public void theShopMenuOpensEachJobAndShowsTheUnreadOrders() throws Exception {
        Store store = Screens.server().store();
        int unread = 0;
        // Holds the store's monitor while seeding and counting, so the expected badge count
        // matches the list as it stood.
        synchronized (store) {
            // Order 9901 is added only if absent, so running this test again on the same store
            // adds no duplicate.
            if (Store.find(store.consumerOrders, "id", "9901") == null) {
                store.consumerOrders.add(new JsonParser().parse("{id: '9901', shop: '20002', read: '0', order_no: 'PZ240201901',"
                        + " ordertime: '2024-02-01 09:00:00', freight: '0.00', lines: []}").getAsJsonObject());
            }
            for (JsonObject order : store.consumerOrders) {
                // Counts the orders of shop 20002 still marked read "0"; with 9901 and one other
                // unread order, the badge must read "2".
                unread += Store.str(order, "shop").equals("20002") && Store.str(order, "read").equals("0") ? 1 : 0;
            }
        }
        MainActivity main = Screens.login("13900139000");
        Screens.click("网店管理");
        // The Mine tab now shows the shop menu (OnlineShopFragment) instead of the personal page.
        assertTrue(main.findViewById(R.id.base_info_layout).isShown());
        // The badge is polled for because the count arrives asynchronously after the menu shows.
        Screens.waitFor("the unread order badge", () -> main.findViewById(R.id.consumer_order_count).isShown());
        assertEquals(String.valueOf(unread), ((TextView) main.findViewById(R.id.consumer_order_count)).getText().toString());
        Screens.screenshot("shop_menu");
        String[][] rows = {{"网店信息", "OnlineShopInfoActivity"}, {"广告", "AdvertisementActivity"}, {"微信二维码", "WxQrCodeActivity"},
                {"发布商品", "FirstClassActivity"}, {"管理商品", "ManageProductsActivity"}, {"平台商品", "ManagePlatformProductsActivity"},
                {"价格管理", "ManagePriceActivity"}, {"绑定小程序", "BindWxActivity"}, {"客户订单", "ConsumerOrderListActivity"},
                {"配送说明", "OnlineDeliveryDescriptionActivity"}};
        // Each row must start the named class in the shopbg package; getNextStartedActivity
        // consumes that start, so each pass checks only its own click.
        for (String[] row : rows) {
            Screens.click(row[0]);
            assertEquals("com.talveto.penzai.ui.activity.shopbg." + row[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void shopInfoTakesCroppedUploadedPicturesAndReopensAsSaved() throws Exception {
        OnlineShopInfoActivity info = open("网店信息", OnlineShopInfoActivity.class);
        EditText mobile = info.findViewById(R.id.shop_mobile1);
        Screens.waitFor("the shop", () -> mobile.getText().toString().equals("13900139000"));
        RecyclerView pictures = info.findViewById(R.id.rv_photo_list);
        // The adapter holds one item beyond the saved pictures, the add tile clicked below at
        // position shown; two pictures give a count of 3, so shown is 2.
        int shown = pictures.getAdapter().getItemCount() - 1;

        // The logo and the QR code are picked, cropped square, compressed and uploaded.
        int uploads = uploaded();
        // The logo is picked and backed out of first, then picked again and cropped, so only one
        // upload is awaited for it.
        File logo = picture("logo", Color.RED);
        // Backing out of the cropper uploads nothing.
        info.findViewById(R.id.shop_logo).performClick();
        pick(info, logo);
        backOutOfCrop(info);
        info.findViewById(R.id.shop_logo).performClick();
        pick(info, logo);
        crop(info, logo, picture("logo_cropped", Color.MAGENTA));
        // One upload for the cropped logo.
        waitForUploads(uploads + 1);
        File qrCode = picture("qrcode", Color.BLACK);
        info.findViewById(R.id.shop_wx_qrcode).performClick();
        pick(info, qrCode);
        crop(info, qrCode, picture("qrcode_cropped", Color.DKGRAY));
        // A second upload for the cropped QR code.
        waitForUploads(uploads + 2);
        // Shop pictures go straight to compression and upload, one request each.
        pictures.findViewHolderForAdapterPosition(shown).itemView.performClick();
        // Two pictures are picked at once with no crop step, giving two more uploads, four in all.
        pick(info, picture("shop_a", Color.YELLOW), picture("shop_b", Color.GREEN));
        waitForUploads(uploads + 4);
        Screens.settle();
        // The list grows by the two new pictures, keeping the add tile at the end.
        assertEquals(shown + 3, pictures.getAdapter().getItemCount());

        type(info, R.id.shop_contact, "陈芳芳");
        type(info, R.id.shop_mobile2, "13900139001");
        Screens.screenshot("shop_info_edited");
        Screens.click("保存");
        waitForReplies();
        assertEquals("保存成功！", toast());
        // A successful save closes the screen.
        assertTrue(info.isFinishing());

        JsonObject shop = shop();
        // Saved picture fields hold server-relative paths under the upload folder, not full URLs.
        assertTrue(Store.str(shop, "logo").startsWith("/uploadImage/product/"));
        assertTrue(Store.str(shop, "wxcpics").startsWith("/uploadImage/product/"));
        // The img array holds the earlier pictures plus the two new ones, without the add tile.
        assertEquals(shown + 2, shop.getAsJsonArray("img").size());
        // Keeps the whole record as text, to check that a second, unchanged save leaves it
        // identical.
        String saved = shop.toString();

        // Reopened, the shop shows what was saved; saving it unchanged cuts the URLs back to the same paths.
        closeFinished();
        // Reopens with the first screen's own intent, so it loads the same shop.
        OnlineShopInfoActivity again = start(OnlineShopInfoActivity.class, info.getIntent());
        EditText contact = again.findViewById(R.id.shop_contact);
        Screens.waitFor("the saved shop", () -> contact.getText().toString().equals("陈芳芳"));
        assertEquals("13900139001", ((EditText) again.findViewById(R.id.shop_mobile2)).getText().toString());
        RecyclerView shownAgain = again.findViewById(R.id.rv_photo_list);
        assertEquals(shown + 3, shownAgain.getAdapter().getItemCount());
        ImageView logoShown = again.findViewById(R.id.shop_logo);
        // The logo is loaded by Glide asynchronously, so its drawable type is polled for.
        Screens.waitFor("the saved logo", () -> logoShown.getDrawable() instanceof GlideDrawable);
        ((View) shownAgain.getParent().getParent()).scrollBy(0, 2000);
        Screens.screenshot("shop_info_reopened");
        Screens.click("保存");
        waitForReplies();
        assertTrue(again.isFinishing());
        // An identical record shows that the reopened screen sent back the same relative paths
        // that it loaded as URLs.
        assertEquals(saved, shop().toString());
    }

    @Test
    public void aShopThatFailedToLoadIsNotSaved() throws Exception {
        main = Screens.login("13900139000");
        Screens.click("网店管理");
        // Opening the screen while offline makes the shop load fail, so the form has no loaded
        // shop behind it.
        OnlineShopInfoActivity info = offline(() -> openAlso("网店信息", OnlineShopInfoActivity.class));
        String before = shop().toString();
        type(info, R.id.shop_mobile1, "13900139000");
        Screens.click("保存");
        // The failure toast is checked right after the click, without waiting for replies.
        assertEquals("保存失败！", toast());
        assertFalse(info.isFinishing());
        // The store record is unchanged by the refused save.
        assertEquals(before, shop().toString());
    }

    @Test
    public void theDeliveryNoteIsEditedAndSaved() throws Exception {
        OnlineDeliveryDescriptionActivity screen = open("配送说明", OnlineDeliveryDescriptionActivity.class);
        EditTextWithScrollView note = screen.findViewById(R.id.delivery_depiction);
        // The expected note is read from the store, so the check holds whatever an earlier test
        // saved.
        String before = Store.str(shop(), "shipDesc");
        Screens.waitFor("the note", () -> note.getText().toString().equals(before));
        note.setText("");
        Screens.click("保存");
        // An empty note is refused with this toast before the valid note is tried.
        assertEquals("请填写具体的内容！", toast());
        note.setText("杭州市区满99元免运费，下午三点前下单当日送达。");
        Screens.screenshot("delivery_note");
        Screens.click("保存");
        waitForReplies();
        assertEquals("保存成功！", toast());
        assertTrue(screen.isFinishing());
        // The store keeps the note exactly as typed.
        assertEquals("杭州市区满99元免运费，下午三点前下单当日送达。", Store.str(shop(), "shipDesc"));
    }

    @Test
    public void theWeChatQrCodeIsShownAndSavedToPictures() throws Exception {
        WxQrCodeActivity screen = open("微信二维码", WxQrCodeActivity.class);
        ImageView code = screen.findViewById(R.id.qr_code_iv);
        // The QR picture is loaded by Glide asynchronously, so its drawable type is polled for.
        Screens.waitFor("the QR code picture", () -> code.getDrawable() instanceof GlideDrawable);
        Screens.click("保存二维码");
        Screens.waitFor("the saved picture", () -> toast() != null && toast().startsWith("图片已保存至"));
        // The saved file's path is whatever follows the toast's prefix.
        File saved = new File(toast().substring("图片已保存至".length()));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        // The file name ends with the shop's member id and a png extension.
        assertTrue(saved.getName().endsWith("_20002.png"));
        assertTrue(saved.length() > 0);
        Screens.screenshot("wx_qrcode");
    }

    @Test
    public void advertSlotsTakeACroppedPictureAndAShopProductAndAreSaved() throws Exception {
        AdvertisementActivity screen = open("广告", AdvertisementActivity.class);
        RecyclerView slots = screen.findViewById(R.id.advertisement_rv);
        CheckBox top = screen.findViewById(R.id.ad_check);
        // An is_top of "1" means the top box starts checked, and anything else means unchecked.
        boolean wasTop = "1".equals(Store.str(shop(), "is_top"));
        // Waits for the three advert slots and for the box to match the store before touching
        // either.
        Screens.waitFor("the adverts", () -> top.isChecked() == wasTop && slots.getAdapter().getItemCount() == 3);
        Screens.settle();
        // Works on the second slot, at adapter position 1.
        View second = slots.findViewHolderForAdapterPosition(1).itemView;

        int uploads = uploaded();
        File picked = picture("advert", Color.CYAN);
        second.findViewById(R.id.item_advertisement).performClick();
        pick(screen, picked);
        backOutOfCrop(screen);
        second.findViewById(R.id.item_advertisement).performClick();
        pick(screen, picked);
        crop(screen, picked, picture("advert_cropped", Color.BLUE));
        waitForUploads(uploads + 1);
        // The slot's delete icon shows once the slot holds an uploaded picture.
        Screens.waitFor("the advert picture", () -> slots.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_delete_ad).isShown());

        slots.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_ad_product).performClick();
        AdChooseProductsActivity choose = follow(screen, AdChooseProductsActivity.class);
        // Products are listed as a number and a name, and the test picks the entry shown as number
        // 1.
        Screens.waitFor("the shop's products on sale", () -> Screens.texts().contains("1  迷你多肉盆栽"));
        Screens.screenshot("advert_choose_product");
        Screens.click("1  迷你多肉盆栽");
        assertTrue(choose.isFinishing());
        // Clears the finished chooser so the advert screen is current again.
        closeFinished();
        // The second advert moves up to be the first one; the top mark is flipped.
        slots.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.move_up).performClick();
        screen.findViewById(R.id.ad_check_layout).performClick();
        Screens.screenshot("adverts");
        Screens.click("保存");
        waitForReplies();
        assertEquals("保存成功！", toast());
        JsonObject first = shop().getAsJsonArray("ads").get(0).getAsJsonObject();
        assertTrue(Store.str(first, "image").startsWith("/uploadImage/ad/"));
        // 5001 is the product id expected for the entry chosen in the list.
        assertEquals("5001", Store.str(first, "product_id"));
        // Clicking the layout around the box flips the stored top mark.
        assertEquals(wasTop ? "0" : "1", Store.str(shop(), "is_top"));
    }

    @Test
    public void customerOrdersAreGroupedByDayAndOpenWithTheirTwoProductLists() throws Exception {
        ConsumerOrderListActivity list = open("客户订单", ConsumerOrderListActivity.class);
        Screens.waitFor("the orders", () -> Screens.texts().contains("2024-03-15    合计：458.00元"));
        List<String> texts = Screens.texts();
        // Each day's subtotal is followed by that day's orders: total with freight, own and cloud goods, profit share.
        int day = texts.indexOf("2024-03-15    合计：458.00元");
        assertEquals("2024-03-15  杭州市西湖区天目山路66号  孙丽  女  62.00元", texts.get(day + 1));
        assertEquals("本店自营产品：54.00元", texts.get(day + 2));
        assertEquals("2024-03-15  杭州市拱墅区湖墅南路88号  李明  男  396.00元", texts.get(day + 4));
        assertEquals("本市云仓产品：258.00元  利润分成：25.80元", texts.get(day + 6));
        // A pickup order shows its way of delivery three lines below its day's subtotal.
        assertEquals("到店自提", texts.get(texts.indexOf("2024-03-12    合计：88.00元") + 3));
        Screens.screenshot("customer_orders");

        Screens.click("2024-03-15  杭州市拱墅区湖墅南路88号  李明  男  396.00元");
        ConsumerOrderDetailActivity detail = follow(list, ConsumerOrderDetailActivity.class);
        Screens.waitFor("the order", () -> Screens.texts().contains("订单号：PZ240315001"));
        // The amount of 396.00 includes the 10.00 freight listed below it.
        for (String text : new String[] {"金额：396.00元", "2024-03-15 10:20", "下单人：李明  性别：男  13700137000", "收货人：李明  13700137000",
                "收货地址：杭州市拱墅区湖墅南路88号", "物流费用：10.00元", "手绑花束", "单价：128.00元/束", "发财树", "虎皮兰", "单价：45.00/盆"}) {
            Screens.text(text);
        }
        // Opening an order marks it read in the store, which lowers the menu badge.
        assertEquals("1", Store.str(Store.find(Screens.server().store().consumerOrders, "id", "9001"), "read"));
        Screens.screenshot("customer_order");
        // Finishing and clearing the detail screen puts the list back on top for the next click.
        detail.finish();
        closeFinished();

        Screens.click("2024-03-12  杭州市拱墅区莫干山路20号  赵敏  女  88.00元");
        ConsumerOrderDetailActivity pickup = follow(list, ConsumerOrderDetailActivity.class);
        Screens.waitFor("the pickup order", () -> Screens.texts().contains("提货花店：芳草花艺莫干山路店"));
        Screens.text("提货人：赵敏  13600136000");
        Screens.text("提货地址：杭州市拱墅区莫干山路20号");
        // A pickup order hides the own-products section title.
        assertFalse(pickup.findViewById(R.id.my_product_title).isShown());

        // An order time of the day alone is shown as it is, and the rest of the order with it.
        Store store = Screens.server().store();
        synchronized (store) {
            // Order 9904 has an order time of the date alone, and it is added only if absent.
            if (Store.find(store.consumerOrders, "id", "9904") == null) {
                store.consumerOrders.add(new JsonParser().parse("{id: '9904', shop: '20002', read: '1', order_no: 'PZ240201904', ordertime: '2024-02-01',"
                        + " placeOrder: '周杰', placeSex: '1', placeTel: '13300133000', takeProductWay: '0', consignee: '周杰', consigneeTel: '13300133000',"
                        + " consigneeAdds: '杭州市上城区解放路1号', takeFlowerShop: '', freight: '0.00', lines: []}").getAsJsonObject());
            }
        }
        // Opens the detail screen directly with the order id extra, bypassing the list.
        start(ConsumerOrderDetailActivity.class, new Intent(list, ConsumerOrderDetailActivity.class).putExtra("id", "9904"));
        Screens.waitFor("the order", () -> Screens.texts().contains("下单人：周杰  性别：男  13300133000"));
        // A date-only time is shown unchanged, with the rest of the order still filled in.
        Screens.text("2024-02-01");
    }
}
