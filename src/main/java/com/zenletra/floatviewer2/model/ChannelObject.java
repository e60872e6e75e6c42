/*
 * Holds one channel's id, name, subscriber text, image addresses and video count, and carries it
 * between components inside a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. CREATOR is what Bundle.getParcelable uses to rebuild the object, as
 * when ChannelVideoFragment reads its "channelObject" argument.
 */
package com.zenletra.floatviewer2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One channel; DetailChannelActivity gets it as "channelObject".
 */
public class ChannelObject implements Parcelable {

    /**
     * The string fields start non-null, but a null set later is written as null and read back as
     * null.
     */
    public String id = "";
    public String name = "";
    public String subscribed = "";
    public String thumbnailUrl = "";
    public String bannerUrl = "";
    public int videoCount;

    public ChannelObject() {
    }

    /**
     * Reads five strings and then one int, matching writeToParcel step for step. A new field must
     * be added at the same place in both methods, or every later field is read from the wrong
     * slot.
     */
    public ChannelObject(Parcel in) {
        id = in.readString();
        name = in.readString();
        subscribed = in.readString();
        thumbnailUrl = in.readString();
        bannerUrl = in.readString();
        videoCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(subscribed);
        dest.writeString(thumbnailUrl);
        dest.writeString(bannerUrl);
        dest.writeInt(videoCount);
    }

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor, so there are no content flags.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR; newArray only allocates, and it is used when
     * arrays of channels are unparcelled.
     */
    public static final Creator<ChannelObject> CREATOR = new Creator<ChannelObject>() {
        @Override
        public ChannelObject createFromParcel(Parcel in) {
            return new ChannelObject(in);
        }

        @Override
        public ChannelObject[] newArray(int size) {
            return new ChannelObject[size];
        }
    };

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSubscribed() { return subscribed; }
    public void setSubscribed(String subscribed) { this.subscribed = subscribed; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public String getBannerUrl() { return bannerUrl; }
    public void setBannerUrl(String bannerUrl) { this.bannerUrl = bannerUrl; }
    public int getVideoCount() { return videoCount; }
    public void setVideoCount(int videoCount) { this.videoCount = videoCount; }
}
