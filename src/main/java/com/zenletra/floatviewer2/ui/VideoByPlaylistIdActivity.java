/*
 * Shows the videos of one playlist, passed in the intent, in a RecyclerView and loads more as the
 * user scrolls near the end. The load mode setting picks how the first page is fetched. Mode 1
 * fetches through YoutubeResultParser directly. Mode 2 downloads the playlist page, normalises it
 * with PageLoader and parses the result, moving between steps through handler messages 1 and 2 on
 * the main looper. Both paths store the videos and a next-page token in fields, which the scroll
 * listener hands to PagedLoadTask while a null placeholder row is shown. The running task is kept
 * in loadTask, and each new load cancels the previous one.
 */
package com.zenletra.floatviewer2.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.PlaylistObject;
import com.zenletra.floatviewer2.model.VideoObject;

import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.ColorStyle;
import unnamed.ContentPacker;
import unnamed.DeviceUtils;
import unnamed.ParamParser;
import unnamed.RotationDelayTask;
import unnamed.PageLoader;
import unnamed.VideoAdapter;
import unnamed.YoutubeResultParser;

/**
 * Paging state: isLoading is the in-flight flag. It is set before a page request and cleared
 * only when that page finishes, or when a fresh first-page load starts.
 */
public class VideoByPlaylistIdActivity extends BaseAppCompatActivity {
    /**
     * Always this activity; used as the context for settings, tasks, parsers and playback.
     */
    public Activity activity4;
    public RecyclerView recyclerView;
    public VideoAdapter adapter;
    public ArrayList<VideoObject> videos;
    public ProgressBar progressBar;
    public PlaylistObject playlist;
    public RotationDelayTask loadTask;
    public AppSettings appSettings;
    public boolean isLoading;
    /**
     * Shared by the link path: loadFromLink fills it, preparePage passes it to PageLoader, and
     * reloadVideos parses it.
     */
    public String pageHtml;
    public Toolbar toolbar;
    public int totalItemCount, lastVisible;
    /**
     * Number of rows before the end at which the next page is requested; see onScrolled.
     */
    public int prefetchThreshold = 5;
    public View emptyView;
    public TextView emptyTextView;
    /**
     * Set by each first-page load and replaced by every PagedLoadTask; an empty value ends paging
     * in loadNextPage.
     */
    public String nextPageToken;
    /**
     * Registered for the hidden-ads action by registerBroadcastReceiver in onCreate and
     * unregistered in onDestroy, so the two calls must stay paired.
     */
    public BroadcastReceiver adsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            "action.zenletra.viewer.INTENT_HIDDEN_ADS_WHEN_PLAYING".equals(intent.getAction());
        }
    };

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
        activity4 = this;
        // Without the extra, the playlist is an empty object, and loadVideos then returns without
        // loading anything.
        if (getIntent().hasExtra("playlistObject"))
            playlist = getIntent().getParcelableExtra("playlistObject");
        else playlist = new PlaylistObject();
        setTitle(!TextUtils.isEmpty(playlist.getTitle()) ? playlist.getTitle() : "PlayLists");
        appSettings = new AppSettings(activity4);
        adapter = new VideoAdapter(this);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                // For example, with 20 items and row 15 last visible, 20 <= 15 + 5 holds and a
                // page is requested; with row 14 last visible, 20 <= 19 fails.
                boolean shouldPrefetch = (totalItemCount <= lastVisible + prefetchThreshold);
                if (!isLoading && shouldPrefetch) {
                    // Set before the request so further scroll events do nothing until
                    // PagedLoadTask clears the flag.
                    isLoading = true;
                    loadNextPage();
                }
            }
        });
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Passes the whole adapter list and the tapped index, so playback can continue
                // through the playlist.
                DeviceUtils.playVideo(activity4, adapter.getItems(), pos);
            }
        });
        recyclerView.setAdapter(adapter);
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        emptyView = findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyTextView = findViewById(R.id.txt_empty);
        emptyTextView.setText("No result");
        // Runs after the toolbar is found, because applyTheme colours it.
        applyTheme();
        loadVideos();
        registerBroadcastReceiver();
    }

    public void loadVideos() {
        // With no playlist id, no first load starts and the progress bar stays hidden.
        if (TextUtils.isEmpty(playlist.getId())) return;
        loadByMode();
    }

    /**
     * Runs on the main thread, so both link-path steps can touch views. Message 1 follows the page
     * download, and message 2 follows normalisation.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    preparePage();
                    break;
                case 2:
                    reloadVideos();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    public void loadByMode() {
        // The mode is read again here; any value other than 1 or 2 starts no load.
        if (appSettings.getLoadMode() == 1) {
            loadFromApi();
        } else if (appSettings.getLoadMode() == 2) {
            loadFromLink();
        }
    }

    public void loadFromLink() {
        // Each fresh first-page load cancels the previous task, starts a new list, shows the
        // progress bar and reopens paging.
        if (loadTask != null) loadTask.cancel();
        videos = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        isLoading = false;
        final String link = ParamParser.buildPlaylistUrl(appSettings,playlist.getId());
        loadTask = new RotationDelayTask(activity4) {

            @Override
            public void doInBackground() {
                // pageHtml holds the fetched page here. preparePage then replaces it with the
                // normalised page.
                pageHtml = ContentPacker.fetchPage(activity4,link);
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                // Hands off to preparePage through the handler instead of calling it directly.
                handler.sendEmptyMessage(1);
            }
        };
        loadTask.start();
    }

    public void preparePage() {
        PageLoader pageLoader = new PageLoader(activity4);
        // The callback overwrites pageHtml with the normalised page and then posts message 2, so
        // reloadVideos parses the new text.
        pageLoader.loadPage(pageHtml, new YoutubeResultParser.UrlCallback() {
            @Override
            public void onPageLoaded(String html) {
                pageHtml = html;
                handler.sendEmptyMessage(2);
            }
        });
    }

    public void reloadVideos() {
        if (loadTask != null) loadTask.cancel();
        videos = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        isLoading = false;
        loadTask = new RotationDelayTask(activity4) {

            @Override
            public void doInBackground() {
                // Parses the normalised page for this playlist; the callback supplies both the
                // first page of videos and the continuation token used by PagedLoadTask in mode 2.
                YoutubeResultParser.parsePlaylistVideosFromHtml(activity4,
                        pageHtml,
                        playlist.getId(),
                        new YoutubeResultParser.VideoCallback() {
                            @Override
                            public void onVideosLoaded(ArrayList<VideoObject> videoObjects, String token) {
                                videos = videoObjects;
                                nextPageToken = token;
                            }
                        });
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                // Hides the spinner and shows the list, or shows the "No result" view when the
                // parse gave no videos.
                progressBar.setVisibility(View.GONE);
                adapter.setItems(videos);
                if (videos.size() > 0)
                    emptyView.setVisibility(View.GONE);
                else
                    emptyView.setVisibility(View.VISIBLE);
            }
        };
        loadTask.start();
    }

    public void loadFromApi() {
        if (loadTask != null) loadTask.cancel();
        videos = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        isLoading = false;
        loadTask = new RotationDelayTask(activity4) {

            @Override
            public void doInBackground() {
                // Fetches the first page by playlist id; the token it returns drives
                // fetchNextPlaylistVideos in PagedLoadTask.
                YoutubeResultParser.fetchPlaylistVideos(activity4,
                        playlist.getId(),
                        new YoutubeResultParser.VideoCallback() {
                            @Override
                            public void onVideosLoaded(ArrayList<VideoObject> videoObjects, String token) {
                                videos = videoObjects;
                                nextPageToken = token;
                            }
                        });
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                // The list is shown only if the mode is still 1 when the task ends. Otherwise the
                // views are left as they are, including the visible progress bar.
                if (appSettings.getLoadMode() == 1) {
                    progressBar.setVisibility(View.GONE);
                    adapter.setItems(videos);
                    if (videos.size() > 0)
                        emptyView.setVisibility(View.GONE);
                    else
                        emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.start();
    }

    public final void loadNextPage() {
        // Cancels whatever task is running before either returning or starting a new page task.
        if (loadTask != null) loadTask.cancel();
        // Without a token there are no more pages. isLoading stays true, so scrolling never
        // requests again.
        if (TextUtils.isEmpty(nextPageToken)) {
            isLoading = true;
            return;
        }
        // placeholder item shown as the loading row
        videos.add(null);
        // Posted so the adapter change runs after the current scroll callback instead of inside
        // it; the index is the placeholder's position at the end of videos.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(videos.size() - 1);
            }
        });
        // Reads nextPageToken and the load mode when it runs, not when it is created.
        loadTask = new PagedLoadTask(this, activity4);
        loadTask.start();
    }

    @Override
    public void onBackPressed() {
        // A positive player mode broadcasts a request to show the floating player with that mode
        // and keeps the activity open. Only mode 0 closes it with the slide animation.
        if (appSettings.getPlayerMode() > 0) {
            Intent intent = new Intent("action.zenletra.viewer.INTENT_FLOAT_SHOW");
            intent.putExtra("showFloat", appSettings.getPlayerMode());
            sendBroadcast(intent);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(adsReceiver);
        // Cancels any load and drops queued handler messages, so preparePage and reloadVideos
        // cannot run after destroy.
        if (loadTask != null) loadTask.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    public final void applyTheme() {
        ColorStyle colorStyle = appSettings.getColorStyle();
        toolbar.setBackgroundColor(colorStyle.getBackgroundColor());
        applyStatusBarColor(colorStyle);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void applyStatusBarColor(ColorStyle colorStyle) {
        Window window = this.getWindow();
        // setStatusBarColor takes effect only when the window draws system bar backgrounds and the
        // translucent status flag is cleared, hence both flag changes first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(colorStyle.getStatusBarColor());
    }

    public final void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.zenletra.viewer.INTENT_HIDDEN_ADS_WHEN_PLAYING");
        registerReceiver(adsReceiver, filter);
    }

    /**
     * Loads one further page using the owner's nextPageToken, then swaps the placeholder row for
     * the new videos and reopens paging.
     */
    public class PagedLoadTask extends RotationDelayTask {
        /**
         * Starts empty, so if no callback arrives (for example, a load mode other than 1 or 2)
         * nothing is appended and the token is unchanged.
         */
        public ArrayList<VideoObject> pageVideos = new ArrayList<>();
        public final VideoByPlaylistIdActivity owner;

        public PagedLoadTask(final VideoByPlaylistIdActivity owner, final Activity activity) {
            super(activity);
            this.owner = owner;
        }

        @Override
        public void doInBackground() {
            // Mode 1 asks for the next page by API token. Mode 2 parses a continuation, matching
            // the way the first page was loaded.
            if (appSettings.getLoadMode() == 1) {
                YoutubeResultParser.fetchNextPlaylistVideos(activity4,
                        owner.nextPageToken,
                        new YoutubeResultParser.VideoCallback() {
                            @Override
                            public void onVideosLoaded(ArrayList<VideoObject> loadedVideos, String nextToken) {
                                pageVideos = loadedVideos;
                                // Replacing the token here is what ends paging: when it comes back
                                // empty, the next loadNextPage keeps isLoading true.
                                owner.nextPageToken = nextToken;
                            }
                        });
            } else if (appSettings.getLoadMode() == 2) {
                YoutubeResultParser.parsePlaylistVideoContinuation(activity4,
                        owner.nextPageToken,
                        new YoutubeResultParser.VideoCallback() {
                            @Override
                            public void onVideosLoaded(ArrayList<VideoObject> loadedVideos, String nextToken) {
                                pageVideos = loadedVideos;
                                owner.nextPageToken = nextToken;
                            }
                        });
            }
        }

        @Override
        public void onPostExecute() {
            super.onPostExecute();
            isLoading = false;
            // Drops the null placeholder added by loadNextPage. With 20 videos plus the
            // placeholder, index 20 is removed, the size falls to 20, and notifyItemRemoved(20)
            // names the old placeholder row.
            videos.remove(videos.size() - 1);
            adapter.notifyItemRemoved(videos.size());
            // Appends after the removal, so the new rows follow the last real video.
            adapter.appendItems(pageVideos);
        }

    }
}
