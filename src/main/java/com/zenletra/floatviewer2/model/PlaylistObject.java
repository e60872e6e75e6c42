/*
 * Holds one playlist's id, title, author, thumbnail and video count so that it can travel through
 * a Parcel to VideoByPlaylistIdActivity. writeToParcel and the Parcel constructor must stay mirror
 * images. CREATOR is how the platform rebuilds the object on the receiving side.
 */
package com.zenletra.floatviewer2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One online playlist of a search or a channel; VideoByPlaylistIdActivity gets it as "playlistObject".
 */
public class PlaylistObject implements Parcelable {

    /**
     * The defaults apply only to objects built with the empty constructor; a Parcel round trip
     * keeps a null as null.
     */
    public String id = "";
    public String title = "";
    public String author = "";
    public String thumbnail = "";
    public int videoCount;

    public PlaylistObject() {
    }

    /**
     * Four strings, then the int, in the same order writeToParcel uses. Reordering only one side
     * shifts every later field.
     */
    public PlaylistObject(Parcel in) {
        id = in.readString();
        title = in.readString();
        author = in.readString();
        thumbnail = in.readString();
        videoCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(thumbnail);
        dest.writeInt(videoCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The static CREATOR field is required by Parcelable; getParcelable calls createFromParcel.
     */
    public static final Creator<PlaylistObject> CREATOR = new Creator<PlaylistObject>() {
        @Override
        public PlaylistObject createFromParcel(Parcel in) {
            return new PlaylistObject(in);
        }

        @Override
        public PlaylistObject[] newArray(int size) {
            return new PlaylistObject[size];
        }
    };

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public int getVideoCount() { return videoCount; }
    public void setVideoCount(int videoCount) { this.videoCount = videoCount; }
}
