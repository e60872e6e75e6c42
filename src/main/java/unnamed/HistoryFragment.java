/*
 * Shows a list of history videos read from FavoritesDao, with a progress bar while loading and an
 * empty view when nothing comes back. onCreateView builds the views, starts a load and then
 * registers a receiver, in that order. The order matters because loadVideos reads progressBar, and
 * its completion step writes to adapter and emptyView, all of which initViews sets. Each load is a
 * RotationDelayTask whose doInBackground fills the videos field and whose onPostExecute pushes
 * that field into the adapter. A refresh broadcast calls loadVideos again, which replaces any task
 * still held.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.VideoObject;

import java.util.ArrayList;

public class HistoryFragment extends Fragment {
    public VideoAdapter adapter;
    public ArrayList<VideoObject> videos;

    public RecyclerView recyclerView;
    public Activity activity;
    public View emptyView;
    public RotationDelayTask loadTask;
    public ProgressBar progressBar;
    public TextView emptyText;
    public ItemTouchHelper itemTouchHelper;
    public FavoritesDao historyStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.history_fragment, container, false);
        // Cached once here and shared by the DAO, layout manager, adapter, click handler and load
        // task.
        activity = getActivity();
        historyStore = new FavoritesDao(activity);

        initViews(rootView);

        loadVideos();

        // The matching unregister is in onDestroyView.
        registerRefreshReceiver();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        try {
            // Unregistering a receiver that was never registered throws; the exception is only
            // logged, so super.onDestroyView() still runs.
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        super.onDestroyView();
    }

    /**
     * Runs from onCreateView and again from the refresh receiver; a held task is cancelled and
     * released before a new one is created, so at most one task is referenced at a time.
     */
    public final void loadVideos() {
        if(loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }

        videos = new ArrayList<>();

        progressBar.setVisibility(View.VISIBLE);

        loadTask = new RotationDelayTask(activity) {
            @Override
            public void doInBackground() {
                // This assigns the field, not a local, so onPostExecute reads the result through the
                // same field.
                videos = historyStore.getAll();
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();

                progressBar.setVisibility(View.GONE);
                adapter.setItems(videos);

                // The empty view is shown only when the loaded list has no items; for example,
                // three history entries hide it and zero entries show it.
                if (videos.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.start();
    }

    public final void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new VideoAdapter(activity);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Passes the adapter's current list rather than the videos field, together with
                // the clicked index.
                DeviceUtils.playVideo(activity, adapter.getItems(), position);
            }
        });

        // The callback is built around the same adapter instance that the RecyclerView displays.
        itemTouchHelper = new ItemTouchHelper(new HistoryItemTouchCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        progressBar = rootView.findViewById(R.id.progressbar);
        emptyView = rootView.findViewById(R.id.view_empty);
        emptyText = rootView.findViewById(R.id.txt_empty);

        emptyText.setText("No Video");
    }

    public final void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one checked in onReceive, or refresh broadcasts are
        // ignored.
        intentFilter.addAction("action.zenletra.viewer.ACTION_REFRESH_HISTORY");
        getActivity().registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * Created along with the fragment, so the same receiver instance is both registered and later
     * unregistered in onDestroyView.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.zenletra.viewer.ACTION_REFRESH_HISTORY"))
                loadVideos();
        }
    };
}
