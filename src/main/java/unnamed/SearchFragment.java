/*
 * Builds a video list and a playlist list over the same search address and shows one at a time by
 * tab. Each search starts both loads. A query set before onCreateView is kept in query and run
 * once the lists exist. resetSearch clears both lists and the query, which canExitSearch then
 * reports as unset.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.PlaylistObject;

/**
 * The Search tab: a submitted query's videos and playlists, one sub-tab each.
 */
public class SearchFragment extends Fragment {
    public SearchVideoList videoList;
    public PagedList<PlaylistObject> playlistList;
    public TabLayout tabLayout;
    public View videosView, playlistsView;
    public String query;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.search_fragment, container, false);
        final Activity activity = getActivity();
        videosView = root.findViewById(R.id.list_videos);
        playlistsView = root.findViewById(R.id.list_playlists);
        videoList = new SearchVideoList(activity, videosView);
        // Mode 1 passes the address to the parser service; mode 2 parses the pageHtml that load
        // fetched from it.
        playlistList = new PagedList<PlaylistObject>(activity, playlistsView, new OnlinePlaylistAdapter(activity)) {
            @Override
            public void fetchFirstPage(int mode) {
                if (mode == 1) {
                    YoutubeResultParser.searchPlaylists(activity, url, this);
                } else if (mode == 2) {
                    YoutubeResultParser.parseSearchPlaylistsFromHtml(activity, url, pageHtml, this);
                }
            }

            @Override
            public void fetchNextPage(int mode, String next) {
                if (mode == 1) {
                    YoutubeResultParser.fetchNextPlaylists(activity, url, next, this);
                } else if (mode == 2) {
                    YoutubeResultParser.parsePlaylistContinuation(activity, url, next, this);
                }
            }
        };
        tabLayout = root.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Video"));
        tabLayout.addTab(tabLayout.newTab().setText("Playlist"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the Video tab and 1 the Playlist tab, in the order added above, so
                // exactly one list is visible.
                videosView.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                playlistsView.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // A search submitted before the view existed runs now.
        if (query != null) search(query);
        return root;
    }

    /** Shows the video results first for the search about to run. */
    public void prepareSearch() {
        // Selecting tab 0 when it is already selected fires only onTabReselected, which does
        // nothing, so visibility stays as it is.
        if (tabLayout != null) tabLayout.getTabAt(0).select();
    }

    public void search(String query) {
        this.query = query;
        // Before onCreateView the lists do not exist; the query is kept and run there.
        if (videoList == null) return;
        // The site's search page lists both videos and playlists.
        videoList.url = ParamParser.buildSearchUrl(videoList.settings, query);
        // Both lists use the search address; in mode 2 each load fetches the page on its own.
        playlistList.url = videoList.url;
        videoList.load();
        playlistList.load();
    }

    public void resetSearch() {
        query = null;
        if (videoList == null) return;
        videoList.clear();
        playlistList.clear();
    }

    /** True when no search is shown. */
    public boolean canExitSearch() {
        // After resetSearch query is null, so this returns true.
        return TextUtils.isEmpty(query);
    }
}
