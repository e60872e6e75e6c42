/*
 * Receives a mode 2 continuation result for VideoLoadTask: the parsed rows go into the task for
 * its onPostExecute to append, and the next-page value replaces the activity's nextPageUrl.
 */
package com.zenletra.floatviewer2.ui;

import com.zenletra.floatviewer2.model.VideoObject;

import java.util.ArrayList;

import unnamed.YoutubeResultParser;

public class ContinuationCallback implements YoutubeResultParser.VideoCallback {
    private final VideoLoadTask loadTask;

    public ContinuationCallback(VideoLoadTask videoLoadTask) {
        this.loadTask = videoLoadTask;
    }

    @Override
    public void onVideosLoaded(ArrayList<VideoObject> videos, String nextPage) {
        this.loadTask.videos = videos;
        VideoByArtistsActivity.setNextPageUrl(this.loadTask.owner, nextPage);
    }
}
