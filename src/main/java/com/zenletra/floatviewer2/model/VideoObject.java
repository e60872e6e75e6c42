/*
 * Holds one video's id, texts, duration, view count and three integer fields for playlist,
 * favourite and history ordering. It travels as a Parcel, for example when DeviceUtils.playVideo
 * puts a whole list into an intent extra, so every video in that list is written through
 * writeToParcel. The Parcel constructor must read back the five strings and five ints in the order
 * they were written.
 */
package com.zenletra.floatviewer2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of a list, a queue, the history or a local playlist.
 */
public class VideoObject implements Parcelable {

    /**
     * Empty strings here cover videos built with the empty constructor; a null set later survives
     * a Parcel round trip as null.
     */
    public String videoId = "";
    public String title = "";
    public String thumbnail = "";
    public String author = "";
    public String date = "";
    /**
     * The int fields default to 0 when unset.
     */
    public int duration;
    public int views;
    public int playlistId;
    public int favoriteOrder;
    public int historyOrder;

    public VideoObject() {
    }

    /**
     * Mirrors writeToParcel exactly: videoId, title, thumbnail, author, date, then duration,
     * views, playlistId, favoriteOrder, historyOrder. Adding or moving a field in only one of the
     * two methods misreads every field after it.
     */
    public VideoObject(Parcel in) {
        videoId = in.readString();
        title = in.readString();
        thumbnail = in.readString();
        author = in.readString();
        date = in.readString();
        duration = in.readInt();
        views = in.readInt();
        playlistId = in.readInt();
        favoriteOrder = in.readInt();
        historyOrder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(author);
        dest.writeString(date);
        dest.writeInt(duration);
        dest.writeInt(views);
        dest.writeInt(playlistId);
        dest.writeInt(favoriteOrder);
        dest.writeInt(historyOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The static CREATOR is what getParcelableArrayListExtra and getParcelable use to rebuild each
     * video.
     */
    public static final Creator<VideoObject> CREATOR = new Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel in) {
            return new VideoObject(in);
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };

    public String getVideoId() { return videoId; }
    public void setVideoId(String videoId) { this.videoId = videoId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    /**
     * The accessor name differs from the field: getViewCount and setViewCount read and write
     * views.
     */
    public int getViewCount() { return views; }
    public void setViewCount(int views) { this.views = views; }
    public int getPlaylistId() { return playlistId; }
    public void setPlaylistId(int playlistId) { this.playlistId = playlistId; }
    public int getFavoriteOrder() { return favoriteOrder; }
    public void setFavoriteOrder(int favoriteOrder) { this.favoriteOrder = favoriteOrder; }
    public int getHistoryOrder() { return historyOrder; }
    public void setHistoryOrder(int historyOrder) { this.historyOrder = historyOrder; }
}
