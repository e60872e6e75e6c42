/*
 * Shows a list of videos for an artist name taken from the launching intent, or "top song" when
 * the intent has none. The first page loads along one of two paths picked by the settings load
 * mode. Mode 1 runs a parser search in a background task, while mode 2 fetches HTML, hands it to
 * PageLoader through handler message 1, then parses the result through message 2. Both paths fill
 * the shared videos and nextPageUrl fields, and scrolling near the end starts a VideoLoadTask that
 * appends the next page. Each loader cancels the task held in loadTask before replacing it.
 */
package com.zenletra.floatviewer2.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.VideoObject;

import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.ColorStyle;
import unnamed.ContentPacker;
import unnamed.DeviceUtils;
import unnamed.PageLoader;
import unnamed.ParamParser;
import unnamed.RotationDelayTask;
import unnamed.VideoAdapter;
import unnamed.YoutubeResultParser;

public class VideoByArtistsActivity extends BaseAppCompatActivity {

    public Toolbar toolbar;
    public ProgressBar progressBar;
    /**
     * Holds whichever background task is current, a first-page loader or a VideoLoadTask; every
     * loader cancels it before starting a new one, and onDestroy cancels it too.
     */
    public RotationDelayTask loadTask;
    public View emptyView;
    public TextView emptyText;

    /**
     * Raw HTML fetched by searchByUrl, which preparePage then replaces with PageLoader's output
     * before loadFromArtistPage parses it.
     */
    public String pageHtml;

    /**
     * Search URL built from settings and artistName; VideoLoadTask passes it to the next-page
     * parsers as well.
     */
    public String baseUrl;

    public String artistName;

    public Activity activity;

    /**
     * True while a next-page request is pending or no next page exists; the scroll listener starts
     * a load only when it is false.
     */
    public boolean isLoading;

    public AppSettings settings;

    public VideoAdapter adapter;

    /**
     * Current rows; while a next page loads, its last element is a null placeholder.
     */
    public ArrayList<VideoObject> videos;


    /**
     * Next-page value from the latest parse; a null or empty value makes loadNextPage stop paging.
     */
    public String nextPageUrl;

    /**
     * A next page is requested once the last visible row is within this many rows of the end.
     */
    public int loadThreshold = 5;

    public int lastVisibleItem, totalItemCount;

    public RecyclerView recyclerView;
    /**
     * Runs the HTML path's steps on the main thread: message 1 sends fetched HTML through
     * preparePage, and message 2 parses it in loadFromArtistPage. Other codes are ignored.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    preparePage();
                    break;
                case 2:
                    loadFromArtistPage();
                    break;
            }
            return false;
        }
    });

    /**
     * Builds baseUrl and starts the first page; settings and artistName must already be set, as
     * onCreate does before calling this.
     */
    public void loadArtistVideos() {
        baseUrl = ParamParser.buildSearchUrl(settings, artistName);
        dispatchSearch(baseUrl);
    }

    /**
     * Appends a null placeholder row and starts loading the page at nextPageUrl.
     * VideoLoadTask.onPostExecute removes the last element, so the placeholder must stay at the end
     * until then.
     */
    public final void loadNextPage() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        // With no next page, isLoading is left true so the scroll listener makes no further
        // requests, and no placeholder row is added.
        if (TextUtils.isEmpty(nextPageUrl)) {
            isLoading = true;
            return;
        }
        // placeholder row shown while the next page loads
        videos.add(null);
        // Posted so the insertion notice reaches the adapter after the current scroll callback
        // rather than during it; the position is the placeholder's index.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(videos.size() - 1);
            }
        });
        // The task reads nextPageUrl and baseUrl from this activity, and its onPostExecute clears
        // isLoading.
        loadTask = new VideoLoadTask(this, activity);
        loadTask.start();
    }

    public void searchByUrl(final String url) {
        if (loadTask != null) {
            loadTask.cancel();
        }
        // A fresh list drops earlier results, and clearing isLoading lets the scroll listener page
        // again.
        videos = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        isLoading = false;

        loadTask = new RotationDelayTask(activity) {
            @Override
            public void doInBackground() {
                // Runs off the main thread; the HTML is kept in pageHtml for preparePage.
                String html = ContentPacker.fetchPage(activity, url);
                pageHtml = html;

                Log.e("urlSearch = ", url);
                Log.e("htmlDecode = ", html);
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                // Hands off to preparePage on the main looper through message 1.
                handler.sendEmptyMessage(1);
            }
        };
        loadTask.start();
    }

    public void dispatchSearch(String url) {
        // Mode 1 uses the parser's search, mode 2 fetches the page HTML itself, and any other mode
        // starts no load here.
        if (settings.getLoadMode() == 1) {
            loadFromApi(url);
        } else if (settings.getLoadMode() == 2) {
            searchByUrl(url);
            Log.e("searchWithClient = ", "yes");
        }
    }

    public void loadFromApi(final String url) {
        if (loadTask != null) {
            loadTask.cancel();
        }
        // The new empty list keeps videos non-null for onPostExecute even if the callback never
        // assigns it.
        videos = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        isLoading = false;

        loadTask = new RotationDelayTask(activity) {
            @Override
            public void doInBackground() {
                // onPostExecute reads videos, so results appear only if this callback has run by
                // the time doInBackground returns.
                YoutubeResultParser.searchVideos(activity, url, new YoutubeResultParser.VideoCallback() {
                    @Override
                    public void onVideosLoaded(ArrayList<VideoObject> loadedVideos, String newNextPageUrl) {
                        videos = loadedVideos;
                        nextPageUrl = newNextPageUrl;
                    }
                });
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                // Rechecks the mode, so nothing is shown if the setting changed to another value
                // during the load.
                if (settings.getLoadMode() == 1) {
                    progressBar.setVisibility(View.GONE);
                    adapter.setItems(videos);
                    // An empty result shows the "No result" view, and any rows hide it.
                    if (videos.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        loadTask.start();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void applyStatusBarColor(ColorStyle colorStyle) {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and translucent status cleared for
        // setStatusBarColor to take effect.
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.setStatusBarColor(colorStyle.getStatusBarColor());
    }

    @Override
    public void onBackPressed() {
        // With a player mode above zero, back broadcasts the float-show action carrying that mode
        // and keeps the activity open. A mode of zero or less finishes with a slide-out.
        if (settings.getPlayerMode() > 0) {
            Intent intent = new Intent("action.zenletra.viewer.INTENT_FLOAT_SHOW");
            intent.putExtra("showFloat", settings.getPlayerMode());
            sendBroadcast(intent);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_recycleview);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        activity = this;
        // Without an "artists" extra, the search term is "top song".
        if (getIntent().hasExtra("artists")) {
            artistName = getIntent().getStringExtra("artists");
        } else {
            artistName = "top song";
        }
        setTitle(artistName);
        settings = new AppSettings(activity);
        adapter = new VideoAdapter(this);

        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // With 20 rows and the last visible row at position 15, 20 <= 15 + 5 triggers a load,
        // while at position 14 it does not. isLoading is set before the call so later scroll
        // events cannot start a second load.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= (lastVisibleItem + loadThreshold)) {
                    isLoading = true;
                    loadNextPage();
                }
            }
        });
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DeviceUtils.playVideo(activity, adapter.getItems(), position);
            }
        });
        recyclerView.setAdapter(adapter);

        // Progress and empty views are looked up before loadArtistVideos, because its loaders
        // change their visibility.
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        emptyView = findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = findViewById(R.id.txt_empty);
        emptyText.setText("No result");

        // applyTheme needs settings and toolbar, both set above, and the load starts last so every
        // view it touches already exists.
        applyTheme();
        loadArtistVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending task and drops queued handler messages, so preparePage and
        // loadFromArtistPage cannot run after destroy.
        if (loadTask != null) loadTask.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    public final void applyTheme() {
        ColorStyle colorStyle = settings.getColorStyle();
        toolbar.setBackgroundColor(colorStyle.getPrimaryColor());
        applyStatusBarColor(colorStyle);

    }

    /**
     * PageLoader processes the fetched HTML. Its result replaces pageHtml, and message 2 then runs
     * loadFromArtistPage on the main looper.
     */
    public void preparePage() {
        PageLoader pageLoader = new PageLoader(activity);
        pageLoader.loadPage(pageHtml, new YoutubeResultParser.UrlCallback() {
            @Override
            public void onPageLoaded(String pageHtml) {
                VideoByArtistsActivity.this.pageHtml = pageHtml;
                handler.sendEmptyMessage(2);
            }

        });

    }

    /**
     * Parses pageHtml against baseUrl in the background and always shows the result, unlike
     * loadFromApi, which rechecks the mode first.
     */
    public void loadFromArtistPage() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        videos = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        isLoading = false;

        loadTask = new RotationDelayTask(activity) {
            @Override
            public void doInBackground() {
                // As in loadFromApi, onPostExecute shows only what this callback assigned before
                // doInBackground returned.
                YoutubeResultParser.parseSearchVideosFromHtml(activity, baseUrl, pageHtml, new YoutubeResultParser.VideoCallback() {
                    @Override
                    public void onVideosLoaded(ArrayList<VideoObject> loadedVideos, String newNextPageUrl) {
                        videos = loadedVideos;
                        nextPageUrl = newNextPageUrl;
                    }
                });
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                progressBar.setVisibility(View.GONE);
                adapter.setItems(videos);
                if (videos.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.start();
    }

    /**
     * Static getters and setters over the activity's fields; VideoLoadTask and both page callbacks
     * go through them to read settings and nextPageUrl and to update videos, loading state and the
     * adapter.
     */
    public static String getPageHtml(VideoByArtistsActivity activity) {
        return activity.pageHtml;
    }

    public static boolean isLoading(VideoByArtistsActivity activity) {
        return activity.isLoading;
    }

    public static int getLastVisibleItem(VideoByArtistsActivity activity) {
        return activity.lastVisibleItem;
    }

    public static ArrayList getVideos(VideoByArtistsActivity activity) {
        return activity.videos;
    }

    public static AppSettings getSettings(VideoByArtistsActivity activity) {
        return activity.settings;
    }

    public static String getNextPageUrl(VideoByArtistsActivity activity) {
        return activity.nextPageUrl;
    }

    public static ProgressBar getProgressBar(VideoByArtistsActivity activity) {
        return activity.progressBar;
    }

    public static int getTotalItemCount(VideoByArtistsActivity activity) {
        return activity.totalItemCount;
    }

    public static VideoAdapter getAdapter(VideoByArtistsActivity activity) {
        return activity.adapter;
    }

    public static View getEmptyView(VideoByArtistsActivity activity) {
        return activity.emptyView;
    }

    public static int getLoadThreshold(VideoByArtistsActivity activity) {
        return activity.loadThreshold;
    }

    public static void setPageHtml(VideoByArtistsActivity activity, String pageHtml) {
        activity.pageHtml = pageHtml;
    }

    public static void setLoading(VideoByArtistsActivity activity, boolean loading) {
        activity.isLoading = loading;
    }

    public static void setLastVisibleItem(VideoByArtistsActivity activity, int lastVisibleItem) {
        activity.lastVisibleItem = lastVisibleItem;
    }

    public static void setVideos(VideoByArtistsActivity activity, ArrayList videos) {
        activity.videos = videos;
    }

    /**
     * Called by both page callbacks; a null or empty value ends paging at the next loadNextPage.
     */
    public static void setNextPageUrl(VideoByArtistsActivity activity, String nextPageUrl) {
        activity.nextPageUrl = nextPageUrl;
    }

    public static void setTotalItemCount(VideoByArtistsActivity activity, int totalItemCount) {
        activity.totalItemCount = totalItemCount;
    }

    /**
     * Runs loadNextPage directly; the scroll listener sets isLoading before its own call, but this
     * method sets no such guard.
     */
    public static void requestNextPage(VideoByArtistsActivity activity) {
        activity.loadNextPage();
    }
}
