/*
 * Fills the list from the search address in url. Mode 1 passes the address to the parser service,
 * and mode 2 parses the pageHtml that load fetched from it. Next pages use the same address plus
 * the next token, and any other mode leaves the page empty.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.zenletra.floatviewer2.model.VideoObject;

/**
 * Videos of a site search address (a search, a category).
 */
public class SearchVideoList extends PagedList<VideoObject> {

    public SearchVideoList(Activity activity, View root) {
        super(activity, root, new VideoAdapter(activity));
    }

    @Override
    public void fetchFirstPage(int mode) {
        if (mode == 1) {
            YoutubeResultParser.searchVideos(activity, url, this);
        } else if (mode == 2) {
            YoutubeResultParser.parseSearchVideosFromHtml(activity, url, pageHtml, this);
        }
    }

    @Override
    public void fetchNextPage(int mode, String next) {
        if (mode == 1) {
            YoutubeResultParser.fetchNextVideos(activity, url, next, this);
        } else if (mode == 2) {
            YoutubeResultParser.parseVideoContinuation(activity, url, next, this);
        }
    }
}
