/*
 * Reads and writes the playlists table in the database opened by FavoritesDao.open, which
 * PlaylistVideoDao also uses for its links. Update methods each pick their columns and share
 * write, which matches rows by id. Reads share query, which appends a clause to one fixed SELECT
 * and turns each row into a PlaylistEntry.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/** The user's own playlists. */
public class PlaylistDao {
    private final SQLiteDatabase db;

    public PlaylistDao(Context context) {
        db = FavoritesDao.open(context);
    }

    public void insert(PlaylistEntry playlist) {
        ContentValues values = new ContentValues();
        // The id comes from the entry, so the caller picks it, not the database.
        values.put("id", playlist.getId());
        values.put("name", playlist.getName());
        values.put("thumbnail", playlist.getThumbnail());
        values.put("video_count", playlist.getVideoCount());
        db.insert("playlists", null, values);
    }

    /** Writes name, thumbnail and count. */
    public void update(PlaylistEntry playlist) {
        ContentValues values = new ContentValues();
        values.put("name", playlist.getName());
        values.put("thumbnail", playlist.getThumbnail());
        values.put("video_count", playlist.getVideoCount());
        write(playlist, values);
    }

    /**
     * Only the name column is written; thumbnail and count keep their stored values.
     */
    public void updateName(PlaylistEntry playlist) {
        ContentValues values = new ContentValues();
        values.put("name", playlist.getName());
        write(playlist, values);
    }

    public void updateThumbnail(PlaylistEntry playlist) {
        ContentValues values = new ContentValues();
        values.put("thumbnail", playlist.getThumbnail());
        write(playlist, values);
    }

    /** Saves the playlist's contents (thumbnail and count); the name stays. */
    public void save(PlaylistEntry playlist) {
        ContentValues values = new ContentValues();
        values.put("thumbnail", playlist.getThumbnail());
        values.put("video_count", playlist.getVideoCount());
        write(playlist, values);
    }

    /** Deletes the playlist and its links. */
    public void delete(int id) {
        String[] args = {String.valueOf(id)};
        // Links are removed before the playlist row, using the same id argument.
        db.delete("playlist_videos", "playlist_id = ?", args);
        db.delete("playlists", "id = ?", args);
    }

    public boolean exists(String name) {
        // Counts rows with exactly this name; any count above zero, duplicates included, returns
        // true.
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM playlists WHERE name = ?", new String[]{name})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    /** The playlist with this id, or null. */
    public PlaylistEntry getPlaylist(int id) {
        ArrayList<PlaylistEntry> list = query("WHERE id = ?", new String[]{String.valueOf(id)});
        // If several rows matched, only the first would be returned.
        return list.isEmpty() ? null : list.get(0);
    }

    /** All playlists in the order they were created. */
    public ArrayList<PlaylistEntry> getPlaylists() {
        return query("ORDER BY id", null);
    }

    private void write(PlaylistEntry playlist, ContentValues values) {
        // An id with no row updates nothing and raises no error.
        db.update("playlists", values, "id = ?", new String[]{String.valueOf(playlist.getId())});
    }

    private ArrayList<PlaylistEntry> query(String clause, String[] args) {
        ArrayList<PlaylistEntry> list = new ArrayList<>();
        // clause is joined into the SQL text, while values travel in args; both callers pass fixed
        // clauses.
        try (Cursor c = db.rawQuery("SELECT id, name, thumbnail, video_count FROM playlists " + clause, args)) {
            while (c.moveToNext()) list.add(new PlaylistEntry(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3)));
        }
        return list;
    }
}
