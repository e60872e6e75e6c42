/*
 * Pairs an int playlist id with a String video id; both are fixed at construction and only read
 * afterwards.
 */
package unnamed;

/** A link from a playlist to a stored video. */
public class VideoRef {
    private final int playlistId;
    private final String videoId;

    public VideoRef(int playlistId, String videoId) {
        this.playlistId = playlistId;
        this.videoId = videoId;
    }

    public int getPlaylistId() { return playlistId; }

    public String getVideoId() { return videoId; }
}
