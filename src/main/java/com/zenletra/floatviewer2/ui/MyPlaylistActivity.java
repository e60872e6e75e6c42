/*
 * Lists the user's saved playlists. loadPlaylists reads them from PlaylistDao in a
 * RotationDelayTask and hands the result to PlaylistAdapter, switching a spinner and an empty
 * view. A broadcast receiver registered in onCreate and removed in onDestroy reloads the list when
 * the refresh action arrives. The toolbar's add item opens the new-playlist dialog. Tapping a
 * playlist opens its videos only for local entries, and Back either asks the floating player to
 * show itself or closes the screen.
 */
package com.zenletra.floatviewer2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.R;

import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.ColorStyle;
import unnamed.PlaylistAdapter;
import unnamed.PlaylistDao;
import unnamed.PlaylistDialogs;
import unnamed.PlaylistEntry;
import unnamed.RotationDelayTask;

public class MyPlaylistActivity extends BaseAppCompatActivity {

    public Toolbar toolbar;
    public View rootView;
    public RecyclerView recyclerView;
    public View emptyView;
    public TextView emptyText;
    public ProgressBar progressBar;
    public PlaylistDao loader;
    public PlaylistAdapter adapter;
    public RotationDelayTask loadTask;
    /**
     * Each load replaces this list entirely, and the adapter is given this reference after the
     * background read.
     */
    public ArrayList<PlaylistEntry> playlists;
    public AppSettings appSettings;
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter also includes the hidden-ads action, but only the refresh action triggers
            // a reload; other actions are ignored.
            if (action.equals("action.zenletra.viewer.ACTION_REFRESH_MYPLAYLIST")) loadPlaylists();
        }
    };

    public final void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.zenletra.viewer.ACTION_REFRESH_MYPLAYLIST");
        intentFilter.addAction("action.zenletra.viewer.INTENT_HIDDEN_ADS_WHEN_PLAYING");
        registerReceiver(this.refreshReceiver, intentFilter);
    }

    public final void applyToolbarTheme() {
        ColorStyle colorStyle = appSettings.getColorStyle();
        toolbar.setBackgroundColor(colorStyle.getToolbarColor());
        applyStatusBarTheme(colorStyle);
    }

    public final void loadPlaylists() {
        // Any running load is cancelled first, so loadTask always refers to the newest task.
        if (this.loadTask != null) this.loadTask.cancel();

        this.playlists = (new ArrayList<PlaylistEntry>());
        this.progressBar.setVisibility(View.VISIBLE);

        this.loadTask = new RotationDelayTask(this) {
            @Override
            public void doInBackground() {
                MyPlaylistActivity.this.playlists = loader.getPlaylists();
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                MyPlaylistActivity.this.progressBar.setVisibility(View.GONE);
                MyPlaylistActivity.this.adapter.setItems(MyPlaylistActivity.this.playlists);
                // The empty view shows when the DAO returned null or no entries, and hides
                // otherwise.
                MyPlaylistActivity.this.emptyView.setVisibility((MyPlaylistActivity.this.playlists == null || MyPlaylistActivity.this.playlists.size() <= 0) ? View.VISIBLE : View.GONE);
            }
        };
        this.loadTask.start();
    }

    @Override
    public void onBackPressed() {
        // A positive player mode makes this broadcast the mode so the floating player can show
        // again, and this activity is not finished in that case.
        if (appSettings.getPlayerMode() > 0) {
            Intent intent = new Intent("action.zenletra.viewer.INTENT_FLOAT_SHOW");
            intent.putExtra("showFloat", appSettings.getPlayerMode());
            sendBroadcast(intent);
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_recycleview);

        // Recall toolbar layout then hook toolbar to the activity
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The up arrow goes through onBackPressed, so it follows the same player-mode rule as the
        // Back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
	setTitle("My Playlist");

        this.appSettings = new AppSettings(this);
        this.loader = new PlaylistDao(this);
        this.rootView = findViewById(R.id.view_root);
        this.emptyView = findViewById(R.id.view_empty);
        this.emptyText = findViewById(R.id.txt_empty);
        this.progressBar = findViewById(R.id.progressbar);

        this.adapter = new PlaylistAdapter(this);
        this.recyclerView = findViewById(R.id.recycle_view);
        this.recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);

	this.adapter.setOnItemClickListener(new PlaylistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                openPlaylist(adapter.getItems().get(index));
            }
        });

        // This needs toolbar and appSettings to be set first.
        applyToolbarTheme();
        loadPlaylists();
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two must stay balanced.
        registerRefreshReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_add) {
            PlaylistDialogs.showNewPlaylistDialog(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void openPlaylist(PlaylistEntry playlist) {
        // Entries with a remote id are ignored here; only local playlists open the detail screen,
        // which receives the playlist's id and name as extras.
        if (TextUtils.isEmpty(playlist.getRemoteId())) {
            Intent intent = new Intent(MyPlaylistActivity.this, VideoDetailsOfMyPlaylistIdActivity.class);
            intent.putExtra("playlistId", playlist.getId());
            intent.putExtra("playlistName", playlist.getName());
            startActivity(intent);
        }
    }

    public final void applyStatusBarTheme(ColorStyle theme) {
        // Same status-bar sequence as the home screen: the window draws bar backgrounds,
        // translucency is cleared, then the theme's status bar color is applied.
        final Window window = getWindow();
	window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	window.setStatusBarColor(theme.getStatusBarColor());
    }
}
