/*
 * Shows one channel's videos as a paged list. newInstance stores the channel in the fragment
 * arguments. onCreateView reads it back, builds a PagedList on a VideoAdapter and starts it with
 * load(). The anonymous subclass only chooses the YoutubeResultParser call for each page based on
 * mode.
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
import com.zenletra.floatviewer2.model.VideoObject;

/**
 * The channel screen's Video tab.
 */
public class ChannelVideoFragment extends Fragment {

    /**
     * Fragment arguments are kept when the system recreates the fragment, so the channel is still
     * there after a configuration change.
     */
    public static ChannelVideoFragment newInstance(ChannelObject channel) {
        ChannelVideoFragment fragment = new ChannelVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("channelObject", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        final Activity activity = getActivity();
        final ChannelObject channel = getArguments().getParcelable("channelObject");
        // Mode 1 calls the fetch methods and mode 2 calls the HTML parsing methods; any other mode
        // starts no request at all.
        new PagedList<VideoObject>(activity, root, new VideoAdapter(activity)) {
            @Override
            public void fetchFirstPage(int mode) {
                if (mode == 1) {
                    YoutubeResultParser.fetchChannelVideos(activity, channel.getId(), this);
                } else if (mode == 2) {
                    YoutubeResultParser.parseChannelVideosFromHtml(activity, channel.getId(), this);
                }
            }

            @Override
            public void fetchNextPage(int mode, String next) {
                if (mode == 1) {
                    YoutubeResultParser.fetchNextChannelVideos(activity, next, this);
                } else if (mode == 2) {
                    YoutubeResultParser.parseGridVideoContinuation(activity, next, this);
                }
            }
        }.load();
        // The list keeps working through the PagedList instance, which holds the views and the
        // adapter; only the root view is returned.
        return root;
    }
}
