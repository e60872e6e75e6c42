package com.zenletra.floatviewer2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenletra.floatviewer2.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;
import unnamed.AppSettings;

/** The splash loads the remote config from the stand-in and opens the main screen in both start modes. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("floatviewer.server", server.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static HomeActivity openAndLoad() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int i = 0; i < 400 && home.progressBar.getVisibility() == View.VISIBLE && !home.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home;
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void autoStartOpensMainScreenWithTheStoredConfig() throws Exception {
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        settings.setAutoStartMode(1);
        HomeActivity home = openAndLoad();
        assertTrue(home.isFinishing());
        Intent intent = started();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("strVersionApp"));
        assertEquals(1, settings.getInterstitialType());
        assertEquals(1, settings.getBannerType());
        assertEquals(1, settings.getSearchMode());
        assertEquals("Stand-in Developer", settings.getDeveloperId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals("Top Songs", main.getTitle().toString());
    }

    @Test
    public void otherModeWaitsForTheButtonOrATouch() throws Exception {
        HomeActivity home = openAndLoad();
        assertEquals(View.VISIBLE, home.startButton.getVisibility());
        assertFalse(home.isFinishing());
        assertNull(started());
        home.mainView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        HomeActivity again = openAndLoad();
        again.startButton.performClick();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }
}
