/*
 * Shows the videos of one user playlist, chosen by the playlistId intent extra, and lets the user
 * clear that playlist. onCreate wires the views, DAOs and theme, registers a receiver for the
 * refresh action and starts loadVideos. loadVideos queries favoritesDao in a RotationDelayTask,
 * then updates the adapter, empty view and clear menu item. The clear menu item opens a
 * confirmation dialog, and confirming runs deleteAllVideos. Its background step removes the
 * playlist's videos, rewrites the playlist entry and broadcasts the refresh action, which
 * refreshReceiver turns back into loadVideos. The videos field is shared by item clicks, the menu
 * and both tasks, and each load replaces it rather than changing it in place.
 */
package com.zenletra.floatviewer2.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.VideoObject;

import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.ColorStyle;
import unnamed.DeviceUtils;
import unnamed.FavoritesDao;
import unnamed.PlaylistDao;
import unnamed.PlaylistEntry;
import unnamed.PlaylistVideoDao;
import unnamed.RotationDelayTask;
import unnamed.VideoListAdapter;

public class VideoDetailsOfMyPlaylistIdActivity extends BaseAppCompatActivity {
    public RecyclerView recyclerView;
    public VideoListAdapter adapter;
    public ArrayList<VideoObject> videos;
    public Activity activity;
    public AppSettings appSettings;
    public FavoritesDao favoritesDao;
    public PlaylistVideoDao playlistVideoDao;
    public Toolbar toolbar;
    public View rootView, emptyView;
    public TextView emptyText;
    public MenuItem clearMenuItem;
    public ProgressBar progressBar;
    public PlaylistDao playlistDao;
    public RotationDelayTask loadTask;
    public int playlistId = 0;

    /**
     * Reloads only for the refresh action, which deleteAllInBackground also sends, so clearing the
     * playlist reloads it here too.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.zenletra.viewer.ACTION_REFRESH_MYPLAYLIST")) {
                loadVideos();
            }
        }
    };


    /**
     * Called from onCreate and again from every onResume; onDestroy unregisters refreshReceiver.
     */
    public final void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.zenletra.viewer.ACTION_REFRESH_MYPLAYLIST");
        registerReceiver(refreshReceiver, filter);
    }

    public final void applyTheme() {
        ColorStyle theme = appSettings.getColorStyle();
        toolbar.setBackgroundColor(theme.getPrimaryColor());
        applyStatusBarColor(theme);
    }

    @Override
    public void onBackPressed() {
        // A positive player mode sends the float-show broadcast with that mode and keeps this
        // activity open; zero or below finishes it.
        if (appSettings.getPlayerMode() > 0) {
            Intent showFloat = new Intent("action.zenletra.viewer.INTENT_FLOAT_SHOW");
            showFloat.putExtra("showFloat", appSettings.getPlayerMode());
            sendBroadcast(showFloat);
        } else finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_recycleview);

        // add Toolbar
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
        // appSettings must exist before applyTheme runs, and loadPlaylistArgs must run before
        // loadVideos because the query uses playlistId.
        appSettings = new AppSettings(this);
        favoritesDao = new FavoritesDao(activity);
        playlistDao = new PlaylistDao(activity);
        playlistVideoDao = new PlaylistVideoDao(activity);
        loadPlaylistArgs();
        adapter = new VideoListAdapter(this);
        videos = new ArrayList<>();
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Reads the videos field at click time, so pos indexes whichever list loadVideos assigned
        // last.
        adapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                DeviceUtils.playVideo(activity, videos, pos);
            }
        });
        recyclerView.setAdapter(adapter);
        progressBar = findViewById(R.id.progressbar);
        // Hidden at first; loadVideos shows it until its task reaches onPostExecute.
        progressBar.setVisibility(View.GONE);
        rootView = findViewById(R.id.view_root);
        emptyView = findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = findViewById(R.id.txt_empty);
        emptyText.setText("No result");

        applyTheme();

        registerRefreshReceiver();

        loadVideos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_clear, menu);
        clearMenuItem = menu.findItem(R.id.action_menu);
        // The menu can be built before or after the first load finishes, so visibility is set here
        // and again in loadVideos' onPostExecute.
        if (videos.size() > 0) {
            if (clearMenuItem != null)
                clearMenuItem.setVisible(true);
        } else {
            if (clearMenuItem != null)
                clearMenuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(refreshReceiver);
        // The hardwareReceiver, when set, is unregistered and cleared before the base class
        // teardown.
        if (hardwareReceiver != null) {
            hardwareReceiver.unregister();
            hardwareReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {
            showDeleteConfirm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerRefreshReceiver();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void applyStatusBarColor(ColorStyle theme) {
        Window window = getWindow();
        // setStatusBarColor takes effect only when the window draws system bar backgrounds and
        // translucent status is off, so both flags change first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(theme.getStatusBarColor());
    }

    public final void deleteAllVideos() {
        RotationDelayTask deleteTask = new RotationDelayTask(this) {
            @Override
            public void doInBackground() {
                deleteAllInBackground();
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                // The list is always empty after a clear, so the else branch shows the empty view.
                // The broadcast from deleteAllInBackground then also calls loadVideos through
                // refreshReceiver.
                videos = new ArrayList<>();
                adapter.setItems(videos);
                if (videos.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else emptyView.setVisibility(View.VISIBLE);
            }
        };
        deleteTask.start();
    }

    public final void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.confirm));
        builder.setMessage(getResources().getString(R.string.message_confirm_delete_all_item_of_playlist));
        builder.setCancelable(true);
        // Cancel only dismisses the dialog; only Ok starts the delete.
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAllVideos();
            }
        });
        builder.show();
    }

    public final int loadPlaylistArgs() {
        Bundle args = getIntent().getExtras();
        // With no extras, or no playlistId key, playlistId stays 0 and the title is unchanged.
        // When the key is present, the title comes from playlistName.
        if (args != null) {
            if (args.containsKey("playlistId")) {
                playlistId = args.getInt("playlistId");
                setTitle(args.getString("playlistName"));
            }
        }
        return playlistId;
    }

    public final void loadVideos() {
        // Cancels any load still in progress before starting another, for example when a refresh
        // broadcast arrives during a load.
        if (loadTask != null) {
            loadTask.cancel();
        }
        progressBar.setVisibility(View.VISIBLE);
        // The field holds an empty list until the background query assigns its result.
        videos = new ArrayList<>();
        loadTask = new RotationDelayTask(this) {
            @Override
            public void doInBackground() {
                // Stores the query result for playlistId in the shared field, which onPostExecute
                // then reads.
                videos = favoritesDao.queryByPlaylist(playlistId);
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                progressBar.setVisibility(View.GONE);
                adapter.setItems(videos);
                if (videos.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    // Null when the load finishes before onCreateOptionsMenu has run; the menu
                    // then sets visibility itself from videos.
                    if (clearMenuItem != null)
                        clearMenuItem.setVisible(true);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    if (clearMenuItem != null)
                        clearMenuItem.setVisible(false);
                }
            }
        };
        loadTask.start();
    }

    public void deleteAllInBackground() {
        // First removes the playlist's video links, then overwrites the entry for the same id,
        // then broadcasts so refreshReceiver reloads the now-empty list.
        playlistVideoDao.deleteByPlaylistId(playlistId);
        playlistDao.save(new PlaylistEntry(playlistId, "", "", 0));
        Intent intent = new Intent("action.zenletra.viewer.ACTION_REFRESH_MYPLAYLIST");
        activity.sendBroadcast(intent);
    }
}
