/*
 * Loads the favorite videos from FavoritesDao into a VideoAdapter and shows a placeholder when
 * there are none. A broadcast receiver registered when the view is created reloads the list
 * whenever the refresh action arrives, and is unregistered when the view is destroyed, so the
 * receiver lives exactly as long as the view.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.VideoObject;

import java.util.ArrayList;

/**
 * Lists the favorites (added by PlaylistDialogs.addToFavorites), newest first, and reloads them on
 * ACTION_REFESH_BOOKMARKS. A row tap hands the list to the player.
 */
public class FavoritesFragment extends Fragment {
    public VideoAdapter adapter;
    public View emptyView;

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadVideos();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.history_fragment, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new VideoAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Passes the whole current list with the tapped index, not just the one video.
                DeviceUtils.playVideo(getActivity(), adapter.getItems(), position);
            }
        });
        emptyView = rootView.findViewById(R.id.view_empty);
        ((TextView) rootView.findViewById(R.id.txt_empty)).setText("No Video");
        // Must run after adapter and emptyView are set, since loadVideos uses both.
        loadVideos();
        // Each registration here is matched by the unregister in onDestroyView, so a recreated
        // view registers again without leaving a second receiver.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("action.zenletra.viewer.ACTION_REFESH_BOOKMARKS"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    public final void loadVideos() {
        // Queries the database on the calling thread, which is the main thread both in
        // onCreateView and in the receiver's onReceive.
        ArrayList<VideoObject> videos = new FavoritesDao(getActivity()).getFavorites();
        adapter.setItems(videos);
        // The placeholder follows the loaded list, so it also appears or disappears on each
        // refresh.
        emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
