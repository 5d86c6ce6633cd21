package com.talveto.penzai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talveto.penzai.ui.activity.StartPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    @Test
    public void firstLaunchShowsThePrivacyPopup() throws Exception {
        Screens.server();
        Robolectric.buildActivity(StartPageActivity.class).setup().windowFocusChanged(true);
        assertTrue(RuntimeEnvironment.getApplication() instanceof PenzaiApplication);
        assertEquals("同意", Screens.text("同意").getText().toString());
        Screens.text("不同意");
    }
}
