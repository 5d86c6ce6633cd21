package com.talveto.penzai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README (`mvn -B test -Dtest=StartApp`): starts the backend
 * replacement, launches the activity the manifest marks MAIN/LAUNCHER with the app's own
 * Application, prints the texts on screen and writes target/screens/start.png. Not named like a
 * test, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The backend is started before the launch so requests made while the launcher starts have
        // somewhere to go.
        Screens.server();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // If the manifest has no launcher activity, launch is null and this throws.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup().windowFocusChanged(true);
        // 20 rounds of settling with 50 ms sleeps give background replies about one second to
        // arrive and be shown.
        for (int i = 0; i < 20; i++) {
            Screens.settle();
            Thread.sleep(50);
        }
        System.out.println("On screen (" + launcher.getSimpleName() + "):");
        for (String text : Screens.texts()) {
            System.out.println("  " + text);
        }
        System.out.println("Picture: " + Screens.screenshot("start").getAbsolutePath());
    }
}
