package com.talveto.penzai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.server.BackendServer;
import com.talveto.penzai.server.Store;
import com.talveto.penzai.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.iwf.photopicker.PhotoPickerActivity;

/**
 * Test support: the backend replacement, waiting for its replies on the main looper, and what the
 * open windows (activities, dialogs, popups) show.
 */
public final class Screens {
    private Screens() {
    }

    public static BackendServer server() {
        return BackendServer.start();
    }

    /** Idles the main looper until the condition holds, for at most 10 s of real time. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Real time, not looper time: each pass idles the looper 100 ms and sleeps 20 ms, about 80
        // passes at most.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            settle();
            // The condition is checked at least once after the deadline before failing.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; on screen: " + texts());
            }
            Thread.sleep(20);
        }
    }

    /** A member of the calling test's own, copied from a seeded one (password 123456); returns the mobile. */
    public static String newMember(String seeded) {
        Store store = server().store();
        // The record is added while holding the store's monitor, so updates that lock the store do
        // not interleave with it.
        synchronized (store) {
            // id, memberId and mobile share the number, e.g. nextInt 0 gives id 10000000 and
            // mobile 13710000000.
            String number = String.valueOf(10000000 + new Random().nextInt(90000000));
            // Copied, so the seeded record stays as other tests expect it.
            JsonObject user = Store.find(store.users, "mobile", seeded).deepCopy();
            user.addProperty("id", number);
            user.addProperty("memberId", number);
            user.addProperty("mobile", "137" + number);
            // The copy has not logged in yet.
            user.remove("lastLoginDate");
            store.users.add(user);
            return "137" + number;
        }
    }

    /** The member's record on the backend, or null. */
    public static JsonObject member(String mobile) {
        return Store.find(server().store().users, "mobile", mobile);
    }

    /**
     * Opens the tabs and logs in on the Mine tab as a user does (password 123456 of the seeded
     * members, e.g. 13800138000 the buyer or 13900139000 the shop owner); returns the tab host.
     */
    public static MainActivity login(String mobile) throws Exception {
        server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click("我的");
        type(main, R.id.login_edit_username, mobile);
        type(main, R.id.login_edit_password, "123456");
        click("登录");
        // Returns only once the logged-in layout shows, so the session is set.
        waitFor("the logged-in Mine tab", () -> main.findViewById(R.id.mine_login_layout3).isShown());
        return main;
    }

    /**
     * The intent of the screen the given one started next, waited for as the replies arrive and
     * checked to be of the expected class.
     */
    public static Intent started(Activity from, Class<? extends Activity> screen) throws Exception {
        // Peeks first so the started intent is not consumed while waiting.
        waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        // Consumed here, so the next call sees the screen started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Screens built by {@link #start}, until they are closed. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Builds the screen the given one started next (see {@link #started}); screens that finished
     * meanwhile are closed first.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        Intent next = started(from, screen);
        // Finished screens go first so their windows neither show in texts() nor take clicks.
        closeFinished();
        return start(screen, next);
    }

    /** Builds the screen from this intent; {@link #closeFinished} closes it once it finishes. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Destroys the started screens that finished, as the system does, so their windows go. */
    public static void closeFinished() {
        for (Iterator<ActivityController<?>> i = opened.iterator(); i.hasNext(); ) {
            ActivityController<?> controller = i.next();
            // Robolectric gives each test a new application; screens of earlier tests are dropped
            // without being destroyed again.
            if (controller.get().getApplication() != RuntimeEnvironment.getApplication()) {
                i.remove();
            } else if (controller.get().isFinishing()) {
                // Destroying removes the screen's windows, as the system would after finish().
                controller.pause().stop().destroy();
                i.remove();
            }
        }
        // Runs what the destroy posted.
        settle();
    }

    /** Types the text into the screen's field. */
    public static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Waits for the latest toast to be this text. */
    public static void waitForToast(String text) throws Exception {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the progress dialogs of the requests in flight are gone. */
    public static void waitForReplies() throws Exception {
        waitFor("the replies", () -> !texts().contains("加载中..."));
    }

    /** Runs the step with the backend out of reach, as on a network error, and waits for its replies. */
    public static <T> T offline(Callable<T> step) throws Exception {
        String root = GlobalVariableBean.APIRoot;
        // Nothing listens on port 1, so requests fail at once.
        GlobalVariableBean.APIRoot = "http://localhost:1/api";
        try {
            T result = step.call();
            // Waits while still offline, so every request made by the step fails too.
            waitForReplies();
            return result;
        } finally {
            // Restored even when the step throws, so later tests reach the backend.
            GlobalVariableBean.APIRoot = root;
        }
    }

    /** Runs what is due on the main looper and lets 100 ms pass, so new windows are laid out. */
    public static void settle() {
        // The main looper is paused: nothing runs until it is idled, and its clock moves by the
        // 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** Root views of the open windows, bottom first. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() throws Exception {
        // Reads the private list of window roots, in the order the windows were added.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        // A copy, so windows opening or closing later do not change the list being walked.
        return new ArrayList<>((List<View>) views.get(instance));
    }

    /** Texts of the TextViews on screen (buttons and edit texts included) in every open window. */
    public static List<String> texts() throws Exception {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            collect(root, texts);
        }
        return texts;
    }

    /** Shown and at least partly inside its window (pages a pager keeps aside are not). */
    private static boolean onScreen(View view) {
        // getGlobalVisibleRect is false when the view is clipped away entirely.
        return view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so no child is visited.
        if (!onScreen(view)) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The on-screen TextView with exactly this text, in the topmost window that has one; waits for it as waitFor does. */
    public static TextView text(String text) throws Exception {
        // An array, so the lambda can hand the match out.
        final TextView[] found = new TextView[1];
        waitFor("\"" + text + "\"", () -> (found[0] = topmost(text)) != null);
        return found[0];
    }

    private static TextView topmost(String text) throws Exception {
        List<View> roots = windows();
        // The last root is the topmost, so a dialog's text wins over the same text behind it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            TextView found = find(roots.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (!onScreen(view)) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown view with this text (or its clickable parent) and runs what it posted. */
    public static void click(String text) throws Exception {
        View view = text(text);
        // Stops at the window root, whose parent is not a View; a root is clicked even when not
        // clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** Taps the list row that shows this text, as a user taps an item of a list. */
    public static void clickItem(String text) throws Exception {
        View row = text(text);
        // Climbs to the row the list holds, since only that one has a position in it.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // The item id is taken from the adapter, as a real tap supplies it.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** A one-colour PNG in the public Pictures folder, where the picker looks. */
    public static File picture(String name, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the picker the screen opened last: the files ticked on its grid, then 完成. */
    public static void pick(Activity screen, File... files) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), request.intent.getComponent().getClassName());
        PhotoPickerActivity picker = start(PhotoPickerActivity.class, request.intent);
        // Reaches the grid by its place in the picker's layout; a change there moves it.
        ViewGroup page = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
        for (File file : files) {
            for (int i = 0; i < grid.getCount(); i++) {
                if (file.equals(grid.getItemAtPosition(i))) {
                    // The item id is the position.
                    grid.performItemClick(null, i, i);
                }
            }
        }
        for (String text : texts()) {
            // The done button shows the number ticked, e.g. two files give "完成(2/"; if the count
            // differs no button is clicked and the assertion below fails.
            if (text.startsWith("完成(" + files.length + "/")) {
                click(text);
                break;
            }
        }
        assertTrue(picker.isFinishing());
        // The picker was built apart from the screen, so its result is handed back by hand.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        closeFinished();
    }

    /** Draws every open window, bottom first, into target/screens/NAME.png. */
    public static File screenshot(String name) throws Exception {
        settle();
        List<View> roots = windows();
        // The bottom window sets the picture's size.
        View bottom = roots.get(0);
        int w = bottom.getWidth(), h = bottom.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            // Windows not laid out yet or hidden would draw nothing.
            if (root.getWidth() == 0 || !root.isShown()) {
                continue;
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            canvas.save();
            // Windows not filling the screen are centred, e.g. a 300×200 dialog on 720×1280
            // (360×640 dp at xhdpi) moves by 210, 540.
            canvas.translate(params.width == ViewGroup.LayoutParams.MATCH_PARENT ? 0 : (w - root.getWidth()) / 2f,
                    params.height == ViewGroup.LayoutParams.MATCH_PARENT ? 0 : (h - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        // Relative to the working directory of the test run.
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
