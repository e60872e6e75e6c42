/*
 * Holds one stored playlist row. The id is fixed once built, while name, thumbnail and count
 * change through setters and reach the database only through PlaylistDao's update methods.
 */
package unnamed;

/** One of the user's own playlists as stored. */
public class PlaylistEntry {
    private final int id;
    private String name;
    private String thumbnail;
    private int videoCount;

    public PlaylistEntry(int id, String name, String thumbnail, int videoCount) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
        this.videoCount = videoCount;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getThumbnail() { return thumbnail; }

    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    public int getVideoCount() { return videoCount; }

    public void setVideoCount(int videoCount) { this.videoCount = videoCount; }

    /** Playlists made on the device are never linked to a remote one. */
    public String getRemoteId() { return null; }
}
