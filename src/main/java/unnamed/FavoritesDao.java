/*
 * Reads and writes the app's SQLite tables videos, playlists and playlist_videos. Each video has
 * one row, and its place in history or favorites is an order number on that row: 0 or less means
 * not in the list, higher numbers list first, so one record serves both lists and any playlist
 * links. Every instance takes its database from the static open, which reuses one helper per
 * application context; writes share values so insert and update fill the same detail columns.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenletra.floatviewer2.model.VideoObject;

import java.util.ArrayList;

/**
 * The stored videos: watch history (history_order > 0), favorites (favorite_order > 0) and the
 * records that playlist links point at. Also opens the app's one database.
 */
public class FavoritesDao {
    /**
     * The column order here is the index order query reads with getString and getInt 0 to 6;
     * changing one needs the other.
     */
    private static final String COLUMNS = "v.video_id, v.title, v.thumbnail, v.author, v.date, v.duration, v.views";
    /**
     * Shared by all instances; only the synchronized open writes it.
     */
    private static OpenHelper helper;
    private final SQLiteDatabase db;

    public FavoritesDao(Context context) {
        db = open(context);
    }

    /** The app's one database, shared by every DAO. */
    static synchronized SQLiteDatabase open(Context context) {
        Context app = context.getApplicationContext();
        // Only the application context is stored, and a new helper is built only when a different
        // application context arrives.
        if (helper == null || helper.app != app) helper = new OpenHelper(app);
        return helper.getWritableDatabase();
    }

    /** Adds the video record; an existing record with the same id is kept as it is. */
    public void insert(VideoObject video) {
        ContentValues values = values(video);
        values.put("history_order", video.getHistoryOrder());
        values.put("favorite_order", video.getFavoriteOrder());
        // CONFLICT_IGNORE means inserting an id that already exists changes nothing, not even its
        // orders; update is the way to change an existing row.
        db.insertWithOnConflict("videos", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Rewrites the record's details; an order is written only when the video carries one. */
    public void update(VideoObject video) {
        ContentValues values = values(video);
        // An order of 0 or less is left out, so updating with a video that is not in history keeps
        // the stored history_order rather than clearing it; clearing goes through
        // removeFromHistory.
        if (video.getHistoryOrder() > 0) values.put("history_order", video.getHistoryOrder());
        if (video.getFavoriteOrder() > 0) values.put("favorite_order", video.getFavoriteOrder());
        db.update("videos", values, "video_id = ?", new String[]{video.getVideoId()});
    }

    public boolean contains(String videoId) {
        return exists("SELECT COUNT(*) FROM videos WHERE video_id = ?", videoId);
    }

    public boolean isFavorite(String videoId) {
        return exists("SELECT COUNT(*) FROM videos WHERE video_id = ? AND favorite_order > 0", videoId);
    }

    /** The watch history, newest first. */
    public ArrayList<VideoObject> getAll() {
        return query("SELECT " + COLUMNS + " FROM videos v WHERE v.history_order > 0 ORDER BY v.history_order DESC", null, 0);
    }

    /** The favorites, newest first. */
    public ArrayList<VideoObject> getFavorites() {
        return query("SELECT " + COLUMNS + " FROM videos v WHERE v.favorite_order > 0 ORDER BY v.favorite_order DESC", null, 0);
    }

    /** Takes the video out of the watch history; its record stays for favorites and playlists. */
    public void removeFromHistory(String videoId) {
        ContentValues values = new ContentValues();
        values.put("history_order", 0);
        db.update("videos", values, "video_id = ?", new String[]{videoId});
    }

    /** The videos of a playlist in the order they were added, each carrying the playlist id. */
    public ArrayList<VideoObject> queryByPlaylist(int playlistId) {
        // The inner join drops links whose video row does not exist, and every returned video
        // carries playlistId.
        return query("SELECT " + COLUMNS + " FROM playlist_videos p JOIN videos v ON v.video_id = p.video_id"
                + " WHERE p.playlist_id = ? ORDER BY p.rowid", new String[]{String.valueOf(playlistId)}, playlistId);
    }

    private boolean exists(String sql, String videoId) {
        try (Cursor cursor = db.rawQuery(sql, new String[]{videoId})) {
            // COUNT(*) yields one row; any count above 0 means a match.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    /**
     * Column indexes follow COLUMNS; try-with-resources closes the cursor even when reading
     * throws.
     */
    private ArrayList<VideoObject> query(String sql, String[] args, int playlistId) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                VideoObject video = new VideoObject();
                video.setVideoId(cursor.getString(0));
                video.setTitle(cursor.getString(1));
                video.setThumbnail(cursor.getString(2));
                video.setAuthor(cursor.getString(3));
                video.setDate(cursor.getString(4));
                video.setDuration(cursor.getInt(5));
                video.setViewCount(cursor.getInt(6));
                video.setPlaylistId(playlistId);
                videos.add(video);
            }
        }
        return videos;
    }

    private static ContentValues values(VideoObject video) {
        ContentValues values = new ContentValues();
        values.put("video_id", video.getVideoId());
        values.put("title", video.getTitle());
        values.put("thumbnail", video.getThumbnail());
        values.put("author", video.getAuthor());
        values.put("date", video.getDate());
        values.put("duration", video.getDuration());
        values.put("views", video.getViewCount());
        return values;
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        final Context app;

        OpenHelper(Context app) {
            // Opens the file floatviewer.db at schema version 1; onCreate runs only when the file
            // is new.
            super(app, "floatviewer.db", null, 1);
            this.app = app;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE videos (video_id TEXT PRIMARY KEY, title TEXT, thumbnail TEXT, author TEXT,"
                    + " date TEXT, duration INTEGER, views INTEGER, history_order INTEGER, favorite_order INTEGER)");
            db.execSQL("CREATE TABLE playlists (id INTEGER PRIMARY KEY, name TEXT, thumbnail TEXT, video_count INTEGER)");
            // The composite key lets a video be linked to the same playlist only once.
            db.execSQL("CREATE TABLE playlist_videos (playlist_id INTEGER, video_id TEXT, PRIMARY KEY (playlist_id, video_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
