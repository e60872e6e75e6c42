/*
 * The app's start, not a test (asserts nothing; CI does not run it): starts the stand-in server from stubs/server,
 * opens the launcher activity under Robolectric, taps Start, goes on into the main screen, drawer and tabs, plays a video in the floating player, and
 * writes a PNG of each screen it reaches to target/screens/. Command: see README, "Start".
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.MainActivity;
import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.helper.PlayerServiceOnline;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.StubServer;
import unnamed.PagedList;

import static org.robolectric.Shadows.shadowOf;

public class AppStart {

    /**
     * The server and its property must exist before JUnitCore runs Screens, and the server is
     * stopped only after all results are in; the exit code is 0 only if every test passed.
     */
    public static void main(String[] args) throws Exception {
        // Set before Robolectric loads, so it instruments the Android classes itself instead of
        // using preinstrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        StubServer server = StubServer.start(0);
        System.setProperty("floatviewer.server", server.address());
        Result result = JUnitCore.runClasses(Screens.class);
        // runClasses reports nothing by itself, so each failure's trace is printed here.
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics make drawing into a Bitmap produce real pixels, and the qualifiers fix the
     * screen at 360 by 640 dp at xhdpi, so a full-window shot is 720 by 1280 pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Screens {
        /**
         * Relative to the working directory the run starts in.
         */
        final File dir = new File("target/screens");
        final Application app = RuntimeEnvironment.getApplication();
        /**
         * shot() increments this before use, so the first file is 01-splash.png and the rest
         * follow in the order taken.
         */
        int count;

        @Test
        public void run() throws Exception {
            dir.mkdirs();
            // Makes overlay permission checks report granted, so the floating player can be shown.
            ShadowSettings.setCanDrawOverlays(true);
            // The manifest's providers (Picasso's), created at process start as the system does.
            PackageManager pm = app.getPackageManager();
            // Reads the providers declared in the package and creates each one under its declared
            // authority.
            for (ProviderInfo p : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
                Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
            // The launcher activity comes from the manifest, not from a class named here.
            Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
            Activity home = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            View start = home.findViewById(R.id.btn_start_app);
            Intent[] next = new Intent[1];
            // The splash either shows the start button or moves on by itself; in the second case
            // the lambda stores the started intent in next[0], and the tap is skipped.
            waitFor(() -> start.getVisibility() == View.VISIBLE || (next[0] = nextStarted()) != null);
            shot(home, "splash");
            if (next[0] == null) {
                start.performClick();
                next[0] = nextStarted();
            }
            // Built from the intent the launcher started, so its extras carry over.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            // Robolectric only records the services the main screen asks for; startServices
            // creates and starts them.
            startServices();
            waitFor(() -> loaded(main.discoverFragment.list));
            shot(main, "main-top");

            DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
            drawer.openDrawer(GravityCompat.START);
            settle(drawer);
            shot(main, "drawer");
            RecyclerView categories = main.findViewById(R.id.recycle_view_cate);
            // Row 2 of the drawer's category list; its load is awaited the same way as the first
            // list.
            categories.findViewHolderForAdapterPosition(2).itemView.performClick();
            settle(drawer);
            waitFor(() -> loaded(main.discoverFragment.list));
            shot(main, "category");

            main.findViewById(R.id.ll_bottom_search).performClick();
            EditText bar = main.findViewById(R.id.search_bar_text);
            bar.requestFocus();
            // Three letters are typed with focus held, and the suggestions adapter must fill
            // before the search action is sent.
            bar.setText("pia");
            waitFor(() -> main.suggestionsAdapter.getItemCount() > 0);
            shot(main, "suggestions");
            bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> loaded(main.searchFragment.videoList));
            shot(main, "search");

            main.findViewById(R.id.ll_bottom_more).performClick();
            // Here idle only advances the looper clock, with no real sleep.
            idle(600);
            shot(main, "more");

            main.findViewById(R.id.ll_bottom_discover).performClick();
            idle(600);
            main.discoverFragment.list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
            idle(1600);
            // The player comes from the services map, which only startServices fills, so it must
            // already have been started there.
            PlayerServiceOnline player = (PlayerServiceOnline) services.get(PlayerServiceOnline.class.getName()).get();
            shot(player.floatingLayout, "player-float");
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) // a tap goes full
                player.touchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 100, 0));
            idle(1600);
            shot(player.floatingLayout, "player-full");
            main.onBackPressed(); // the full player goes back to float
            idle(600);

            // A second back on the main screen brings up a dialog; the newest dialog recorded by
            // ShadowDialog is the one captured.
            main.onBackPressed();
            idle(300);
            shot(ShadowDialog.getLatestDialog(), "exit-dialog");
        }

        /**
         * Keyed by service class name, so a later start for the same service reuses its existing
         * controller.
         */
        final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

        /** Runs the services the app started as the system would: created once, each start delivered. */
        void startServices() throws Exception {
            // Each loop step takes one recorded start and creates the service only on its first
            // start. It delivers the intent with the current number of known services as start id,
            // then idles 1600 ms so starts made meanwhile are picked up too.
            idle(1600);
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle(1600)) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) services.put(name, service =
                        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                service.withIntent(intent).startCommand(0, services.size());
            }
        }

        /**
         * Forty 20 ms steps, 800 ms in all, calling computeScroll on each step to move the
         * drawer's open or close animation along.
         */
        static void settle(DrawerLayout drawer) {
            for (int i = 0; i < 40; i++) {
                idle(20);
                drawer.computeScroll();
            }
        }

        static Intent nextStarted() {
            return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        /**
         * True once the list is not loading and holds at least one row.
         */
        static boolean loaded(PagedList<?> list) {
            return !list.isLoading && list.adapter.getItemCount() > 0;
        }

        static void idle(long ms) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }

        /**
         * Up to 300 rounds, each of 50 ms looper time plus 50 ms real sleep, so about 30 s; a met
         * condition gets 500 ms more to settle, and a time-out just returns false.
         */
        static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
            for (int i = 0; i < 300; i++) {
                idle(50);
                if (condition.getAsBoolean()) {
                    idle(500);
                    return true;
                }
                Thread.sleep(50);
            }
            return false;
        }

        void shot(Object screen, String name) throws Exception {
            // A View is drawn as it is, while an Activity or a Dialog has its window's decor view
            // drawn; any other object is cast to Dialog and throws.
            View root = screen instanceof View ? (View) screen : (screen instanceof Activity
                    ? ((Activity) screen).getWindow() : ((Dialog) screen).getWindow()).getDecorView();
            // createBitmap rejects a width or height of 0, so the view must have been laid out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Two-digit counter then name, for example 03-drawer.png, so the files sort in the
            // order the shots were taken.
            File file = new File(dir, String.format("%02d-%s.png", ++count, name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + file);
        }
    }
}
