/*
 * Loads the page after the current one for VideoByArtistsActivity in the background.
 * doInBackground calls the parser that matches the load mode, and its callback stores the rows in
 * videos and updates the owner's nextPageUrl. onPostExecute then swaps the owner's trailing
 * placeholder for those rows.
 */
package com.zenletra.floatviewer2.ui;

import android.app.Activity;

import com.zenletra.floatviewer2.model.VideoObject;

import java.util.ArrayList;

import unnamed.RotationDelayTask;
import unnamed.YoutubeResultParser;

public class VideoLoadTask extends RotationDelayTask {
    public final VideoByArtistsActivity owner;
    /**
     * Starts empty, so an unknown mode appends nothing.
     */
    public ArrayList<VideoObject> videos = new ArrayList<>();

    public VideoLoadTask(VideoByArtistsActivity owner, Activity activity) {
        super(activity);
        this.owner = owner;
    }


    @Override
    public void doInBackground() {
        if (VideoByArtistsActivity.getSettings(owner).getLoadMode() == 1) {
            YoutubeResultParser.fetchNextVideos(owner.activity, owner.baseUrl, VideoByArtistsActivity.getNextPageUrl(owner),new NextSearchCallback(this));
        } else if (VideoByArtistsActivity.getSettings(owner).getLoadMode() == 2) {
            YoutubeResultParser.parseVideoContinuation(owner.activity, owner.baseUrl, VideoByArtistsActivity.getNextPageUrl(owner), new ContinuationCallback(this));
        }
    }

    @Override
    public void onPostExecute() {
        super.onPostExecute();

        VideoByArtistsActivity.setLoading(owner, false);
        // drop the loading placeholder row
        VideoByArtistsActivity.getVideos(owner).remove(VideoByArtistsActivity.getVideos(owner).size() - 1);
        // The size after removal equals the placeholder's old index: 21 rows with it at position
        // 20 leave 20, so row 20 is reported removed.
        VideoByArtistsActivity.getAdapter(owner).notifyItemRemoved(VideoByArtistsActivity.getVideos(owner).size());
        VideoByArtistsActivity.getAdapter(owner).appendItems(videos);
    }

}
