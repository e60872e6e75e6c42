/*
 * A channel screen tab whose channel arrives in the fragment arguments and whose list is an
 * anonymous PagedList of playlists. The list asks the parser service in mode 1 and parses on the
 * device in mode 2, and starts loading as soon as the view is made.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.ChannelObject;
import com.zenletra.floatviewer2.model.PlaylistObject;

/**
 * The channel screen's Playlist tab; a tapped playlist opens VideoByPlaylistIdActivity.
 */
public class PlaylistFragment extends Fragment {

    public static PlaylistFragment newInstance(ChannelObject channel) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreateView reads back.
        args.putParcelable("channelObject", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        final Activity activity = getActivity();
        final ChannelObject channel = getArguments().getParcelable("channelObject");
        // The list is not stored anywhere; the RecyclerView holds it as a scroll listener.
        new PagedList<PlaylistObject>(activity, root, new OnlinePlaylistAdapter(activity)) {
            @Override
            public void fetchFirstPage(int mode) {
                if (mode == 1) {
                    // This list never sets url, so in mode 2 load skips the page fetch and the
                    // parser gets only the channel id.
                    YoutubeResultParser.fetchChannelPlaylists(activity, channel.getId(), this);
                } else if (mode == 2) {
                    YoutubeResultParser.parseChannelPlaylistsFromHtml(activity, channel.getId(), this);
                }
            }

            @Override
            public void fetchNextPage(int mode, String next) {
                if (mode == 1) {
                    YoutubeResultParser.fetchNextChannelPlaylists(activity, next, this);
                } else if (mode == 2) {
                    // In mode 2, next pages come from the grid playlist continuation at next.
                    YoutubeResultParser.parseGridPlaylistContinuation(activity, next, this);
                }
            }
        }.load();
        return root;
    }
}
