/*
 * Receives a mode 1 next-page result for VideoLoadTask: the rows go into the task for appending,
 * and the activity's nextPageUrl is overwritten, so a null or empty value ends further paging.
 */
package com.zenletra.floatviewer2.ui;

import com.zenletra.floatviewer2.model.VideoObject;

import java.util.ArrayList;

import unnamed.YoutubeResultParser;

public class NextSearchCallback implements YoutubeResultParser.VideoCallback {
    private final VideoLoadTask loadTask;

    public NextSearchCallback(VideoLoadTask videoLoadTask) {
        this.loadTask = videoLoadTask;
    }

    @Override
    public void onVideosLoaded(ArrayList<VideoObject> videos, String nextPage) {
        this.loadTask.videos = videos;
        VideoByArtistsActivity.setNextPageUrl(this.loadTask.owner, nextPage);
    }
}
