package com.zenletra.floatviewer2.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;
import com.zenletra.floatviewer2.MainActivity;
import com.zenletra.floatviewer2.model.ChannelObject;
import com.zenletra.floatviewer2.model.PlaylistObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubs.StubServer;
import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzListsShotsTest {
    static void idle(int n) throws Exception {
        for (int i = 0; i < n; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); }
    }
    static void shot(Activity a, String name) throws Exception {
        idle(100);
        View d = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/lists-scratch/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test public void shots() throws Exception {
        StubServer s = StubServer.start(0);
        System.setProperty("floatviewer.server", s.address());
        Robolectric.setupContentProvider(PicassoProvider.class);
        android.app.Application app = RuntimeEnvironment.getApplication();
        new AppSettings(app).setIsParserOnlineGD(1); new AppSettings(app).setColorStyle(unnamed.DefaultStyles.getDefaultStyle());
        shot(Robolectric.buildActivity(VideoByArtistsActivity.class, new Intent(app, VideoByArtistsActivity.class).putExtra("artists", "Piano Corner")).setup().get(), "artists");
        shot(Robolectric.buildActivity(VideoByArtistsActivity.class, new Intent(app, VideoByArtistsActivity.class).putExtra("artists", "zzz")).setup().get(), "artists_empty");
        PlaylistObject p = new PlaylistObject(); p.setId("PLpianobasics01"); p.setTitle("Piano Basics");
        shot(Robolectric.buildActivity(VideoByPlaylistIdActivity.class, new Intent(app, VideoByPlaylistIdActivity.class).putExtra("playlistObject", p)).setup().get(), "playlist");
        ChannelObject c = new ChannelObject(); c.setId("Guitar Hub"); c.setName("Guitar Hub"); c.setSubscribed("1.2K subscribers"); c.setVideoCount(12);
        DetailChannelActivity ch = Robolectric.buildActivity(DetailChannelActivity.class, new Intent(app, DetailChannelActivity.class).putExtra("channelObject", c)).setup().get();
        shot(ch, "channel_videos");
        ((androidx.viewpager.widget.ViewPager) ch.findViewById(com.zenletra.floatviewer2.R.id.viewpager)).setCurrentItem(1, false);
        shot(ch, "channel_playlists");
        MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("strVersionApp", "0")).setup().get();
        shot(m, "main_top");
        m.viewPager.setCurrentItem(1, false);
        m.performSearch("guitar");
        shot(m, "main_search");
        int[] loc = new int[2];
        for (View v : new View[]{m.viewPager, m.searchFragment.tabLayout, m.searchFragment.getView(), m.searchFragment.videosView, m.findViewById(com.zenletra.floatviewer2.R.id.floating_search_view), m.findViewById(com.zenletra.floatviewer2.R.id.toolbar)}) {
            v.getLocationOnScreen(loc);
            System.out.println("GEOM " + v.getClass().getSimpleName() + " y=" + loc[1] + " h=" + v.getHeight() + " vis=" + v.getVisibility() + " shown=" + v.isShown());
        }
        m.searchFragment.tabLayout.getTabAt(1).select();
        shot(m, "main_search_playlists");
        s.stop();
    }
}
