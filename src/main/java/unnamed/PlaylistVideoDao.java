/*
 * Adds, removes and checks playlist_videos rows, each keyed by a playlist id and a video id, in
 * the database opened by FavoritesDao.open.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Links between playlists and stored videos. */
public class PlaylistVideoDao {
    private final SQLiteDatabase db;

    public PlaylistVideoDao(Context context) {
        db = FavoritesDao.open(context);
    }

    public void insert(VideoRef ref) {
        ContentValues values = new ContentValues();
        values.put("playlist_id", ref.getPlaylistId());
        values.put("video_id", ref.getVideoId());
        // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped without an
        // exception.
        db.insertWithOnConflict("playlist_videos", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void delete(VideoRef ref) {
        db.delete("playlist_videos", "playlist_id = ? AND video_id = ?",
                new String[]{String.valueOf(ref.getPlaylistId()), ref.getVideoId()});
    }

    public boolean contains(int playlistId, String videoId) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM playlist_videos WHERE playlist_id = ? AND video_id = ?",
                new String[]{String.valueOf(playlistId), videoId})) {
            // True when at least one row matches both ids.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    public void deleteByPlaylistId(int playlistId) {
        // Removes every link of the playlist; the playlist row itself stays.
        db.delete("playlist_videos", "playlist_id = ?", new String[]{String.valueOf(playlistId)});
    }
}
