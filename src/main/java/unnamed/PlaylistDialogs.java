/*
 * Static helpers that build and show alert dialogs for playlist work and then run the matching
 * database changes: picking a playlist for a video, creating one with or without a first video,
 * renaming, deleting, marking a favorite and unlinking a video. Each call makes fresh DAO and
 * AppSettings objects from the given context, so no state is kept between calls. AppSettings hands
 * out the next playlist id and favorite order, which are read, used and then advanced. Dialogs get
 * their window type before show() and their button colors after it, and successful playlist
 * changes send a refresh broadcast.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.VideoObject;

import java.util.List;

public class PlaylistDialogs {

    /**
     * The names array is filled in the same order as playlists, so the position of the chosen row
     * indexes straight into that list when Add is pressed.
     */
    public static void showAddToPlaylistDialog(final Context context, final VideoObject video){
        final AppSettings appSettings = new AppSettings(context);
        final PlaylistDao repository = new PlaylistDao(context);
        final List<PlaylistEntry> playlists = repository.getPlaylists();
        new AppSettings(context);
        String[] names = new String[playlists.size()];
        for(int i = 0; i< playlists.size(); i++){
            names[i] = playlists.get(i).getName();
        }
        final ListView listView = new ListView(context);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, names);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // A tap only records the position in the adapter; nothing is stored until the positive
        // button is pressed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Add to Playlist");
        builder.setView(listView);

        // Create opens the new-playlist dialog for the same video, and that dialog also adds the
        // video.
        builder.setNeutralButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCreatePlaylistDialog(context, video);
            }
        });

        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the adapter reports a negative position, no row was tapped, so only a toast
                // is shown.
                int selected = adapter.getSelectedPosition();
                if(selected >= 0){
                    addToPlaylist(context, video, playlists.get(selected));
                }else {
                    Toast.makeText(context,"No item selected, Please try again!",Toast.LENGTH_SHORT).show();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        // The window type from DeviceUtils is set before show(), while the window has not yet been
        // added.
        alertDialog.getWindow().setType(DeviceUtils.getOverlayWindowType());
        alertDialog.show();
        // AlertDialog creates its buttons only when it is shown, so getButton and the coloring
        // have to come after show().
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(appSettings.getColorStyle().getColor());
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(appSettings.getColorStyle().getColor());
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appSettings.getColorStyle().getColor());
    }

    /**
     * Adds a video to an existing playlist unless the pair of playlist id and video id is already
     * linked. For a new link, the playlist takes the video's thumbnail and its count rises by one
     * (4 becomes 5) before the link row is inserted. The video itself is also stored through
     * FavoritesDao.
     */
    public static void addToPlaylist(final Context context, final VideoObject video, final PlaylistEntry item){
        final PlaylistVideoDao playlistVideoDao = new PlaylistVideoDao(context);
        final PlaylistDao playlistDao = new PlaylistDao(context);
        final FavoritesDao favoritesDao = new FavoritesDao(context);
        if(!playlistVideoDao.contains(item.getId(), video.getVideoId())){
            item.setThumbnail(video.getThumbnail());
            item.setVideoCount(item.getVideoCount() + 1);
            playlistDao.update(item);
            playlistVideoDao.insert(new VideoRef(item.getId(), video.getVideoId()));
            favoritesDao.insert(video);
            Toast.makeText(context,"Add " + video.getTitle() + " to Playlist " + item.getName() + " successed", Toast.LENGTH_SHORT).show();
            context.sendBroadcast(new Intent("action.zenletra.viewer.ACTION_REFRESH_MYPLAYLIST"));
        }else {
            Toast.makeText(context,"Video already exists in Playlist " + item.getName(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Asks for a name and creates a playlist that holds the given video. The id is read from
     * AppSettings for both inserts and advanced only afterwards: with next id 7, playlist 7 is
     * created with count 1 and the video's thumbnail, the link (7, videoId) is inserted, and the
     * next id becomes 8. A blank or taken name opens a fresh copy of this dialog.
     */
    public static void showCreatePlaylistDialog(final Context context,final VideoObject video){
        final PlaylistVideoDao playlistVideoDao = new PlaylistVideoDao(context);
        final PlaylistDao playlistDao = new PlaylistDao(context);
        final FavoritesDao favoritesDao = new FavoritesDao(context);
        final AppSettings appSettings = new AppSettings(context);
        final ColorStyle colorStyle = appSettings.getColorStyle();
        final InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard up for the name field. Each button hides it again, so a dialog
        // reopened after a blank or taken name shows it once more.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                0);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("New Playlist");
        final LinearLayout playListView = new LinearLayout(context);
        playListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        playListView.setPadding(50, 50, 50, 0);
        final EditText nameText = new EditText(context);
        nameText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        DeviceUtils.tintEditText(nameText, colorStyle.getColor());
        // mutate() gives this field its own background drawable, so the color filter does not
        // spread to other views that share the same drawable state.
        nameText.getBackground().mutate().setColorFilter(colorStyle.getColor(), PorterDuff.Mode.SRC_ATOP);
        nameText.setHint("Playlist name");
        nameText.setTextColor(Color.BLACK);
        nameText.setHintTextColor(Color.GRAY);
        nameText.requestFocus();
        playListView.addView(nameText);
        builder.setView(playListView);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is trimmed first, so a name made only of spaces counts as empty.
                String name = nameText.getText().toString().trim();
                if (TextUtils.isEmpty(name)){
                    Toast.makeText(context, "Invalid playlist name", Toast.LENGTH_SHORT)
                            .show();
                    inputMethodManager.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
                    // Pressing a builder button has already dismissed this dialog, so a retry
                    // means building and showing a new one.
                    showCreatePlaylistDialog(context, video);
                } else if(!playlistDao.exists(name)){
                    // Every read of the next id below returns the same value, because the id is
                    // advanced only after both inserts.
                    playlistDao.insert(new PlaylistEntry(appSettings.getNextPlaylistId(), name, video.getThumbnail(), 1));
                    inputMethodManager.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
                    playlistVideoDao.insert(new VideoRef(appSettings.getNextPlaylistId(), video.getVideoId()));
                    favoritesDao.insert(video);
                    appSettings.setNextPlaylistId(appSettings.getNextPlaylistId() + 1);
                    Toast.makeText(context, "Add " + video.getTitle() + " to Playlist " + name + " successed", Toast.LENGTH_SHORT).show();
                    context.sendBroadcast(new Intent("action.zenletra.viewer.ACTION_REFRESH_MYPLAYLIST"));
                }else {
                    Toast.makeText(context, "Playlist " + name + " already existed. Please try again", Toast.LENGTH_SHORT)
                            .show();
                    inputMethodManager.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
                    showCreatePlaylistDialog(context, video);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inputMethodManager.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
            }
        });


        AlertDialog alertDialog = builder.create();
        // In portrait the window is centered and moved 150 pixels up; the attributes are edited
        // before show(), so the change applies when the dialog appears.
        if (!DeviceUtils.isLandscape(context)) {
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            wlp.y = -150;
        }
        alertDialog.getWindow().setType(DeviceUtils.getOverlayWindowType());
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(appSettings.getColorStyle().getColor());
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appSettings.getColorStyle().getColor());

    }

    /**
     * Same flow as showCreatePlaylistDialog, but it creates an empty playlist: the entry gets an
     * empty thumbnail and a count of 0, and no link or favorite row is written. The next id is
     * advanced after the broadcast here, still after the insert that used it.
     */
    public static void showNewPlaylistDialog(final Context context) {
        final PlaylistDao playlistDao = new PlaylistDao(context);
        final AppSettings appSettings = new AppSettings(context);
        final InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced up here and hidden again on every button path, as in the create
        // dialog.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        final ColorStyle colorStyle = appSettings.getColorStyle();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("New Playlist");
        final LinearLayout playListView = new LinearLayout(context);
        playListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        playListView.setPadding(50, 50, 50, 0);
        final EditText nameText = new EditText(context);
        DeviceUtils.tintEditText(nameText, colorStyle.getColor());
        nameText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameText.getBackground().mutate().setColorFilter(colorStyle.getColor(), PorterDuff.Mode.SRC_ATOP);
        nameText.setHint("Playlist name");
        nameText.setTextColor(Color.BLACK);
        nameText.setHintTextColor(Color.GRAY);
        nameText.requestFocus();
        playListView.addView(nameText);
        builder.setView(playListView);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = nameText.getText().toString().trim();
                if (TextUtils.isEmpty(name)){
                    Toast.makeText(context, "Invalid playlist name", Toast.LENGTH_SHORT)
                            .show();
                    inputMethodManager.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
                    showNewPlaylistDialog(context);
                } else if(!playlistDao.exists(name)){
                    playlistDao.insert(new PlaylistEntry(appSettings.getNextPlaylistId(), name, "", 0));
                    inputMethodManager.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
                    Toast.makeText(context, "Create playlist " + name + " successed", Toast.LENGTH_SHORT).show();
                    context.sendBroadcast(new Intent("action.zenletra.viewer.ACTION_REFRESH_MYPLAYLIST"));
                    appSettings.setNextPlaylistId(appSettings.getNextPlaylistId() + 1);
                }else {
                    Toast.makeText(context, "Playlist " + name + " already existed. Please try again", Toast.LENGTH_SHORT)
                            .show();
                    inputMethodManager.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
                    showNewPlaylistDialog(context);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inputMethodManager.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
            }
        });

        AlertDialog alertDialog = builder.create();
        if (!DeviceUtils.isLandscape(context)) {
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            wlp.y = -150;
        }
        alertDialog.getWindow().setType(DeviceUtils.getOverlayWindowType());
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(appSettings.getColorStyle().getColor());
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appSettings.getColorStyle().getColor());

    }

    /**
     * Asks for confirmation before deleting. setCancelable(false) means the back key and outside
     * touches do not close the dialog, so one of its two buttons has to be pressed.
     */
    public static void showDeleteDialog(final Context context, final PlaylistEntry playlist){
        final ColorStyle colorStyle = new AppSettings(context).getColorStyle();
        final PlaylistDao playlistDao = new PlaylistDao(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Do you want delete " + playlist.getName() + "?")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion goes by id, so the name shown in the message plays no part in
                        // it.
                        playlistDao.delete(playlist.getId());
                        context.sendBroadcast(new Intent("action.zenletra.viewer.ACTION_REFRESH_MYPLAYLIST"));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setType(DeviceUtils.getOverlayWindowType());
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorStyle.getColor());
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorStyle.getColor());
    }

    /**
     * Renames an existing playlist in place. Unlike the create dialogs, the text is not trimmed
     * before the empty and taken-name checks. An empty or taken name shows only a toast; the
     * button has already closed the dialog, and it is not reopened.
     */
    public static void showRenamePlaylistDialog(final Context context, final PlaylistEntry playlistEntry){
        final PlaylistDao playlistRepository = new PlaylistDao(context);
        final PlaylistDao playlistDao = new PlaylistDao(context);
        final InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        final ColorStyle colorStyle = new AppSettings(context).getColorStyle();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rename playlist");
        final LinearLayout playListView = new LinearLayout(context);
        playListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        playListView.setPadding(50, 50, 50, 0);
        final EditText nameText = new EditText(context);
        DeviceUtils.tintEditText(nameText, colorStyle.getColor());
        nameText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameText.getBackground().mutate().setColorFilter(colorStyle.getColor(), PorterDuff.Mode.SRC_ATOP);
        nameText.setText(playlistEntry.getName() + "");
        nameText.setTextColor(Color.BLACK);
        nameText.setHintTextColor(Color.GRAY);
        // Puts the cursor after the current name, so typing adds to it.
        nameText.setSelection(nameText.getText().length());
        nameText.requestFocus();
        playListView.addView(nameText);
        builder.setView(playListView);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String playListName = nameText.getText().toString();
                if (TextUtils.isEmpty(playListName)){
                    Toast.makeText(context, "Invalid playlist name", Toast.LENGTH_SHORT)
                            .show();
                } else if(!playlistRepository.exists(playListName)){
                    // The passed entry object itself is changed, so callers holding it see the new
                    // name before updateName writes it.
                    playlistEntry.setName(playListName);
                    playlistDao.updateName(playlistEntry);
                    inputMethodManager.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
                    context.sendBroadcast(new Intent("action.zenletra.viewer.ACTION_REFRESH_MYPLAYLIST"));
                }else {
                    Toast.makeText(context, "Playlist " + playListName + " already existed. Please try again", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                inputMethodManager.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
            }
        });

        AlertDialog alertDialog = builder.create();
        if (!DeviceUtils.isLandscape(context)) {
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            wlp.y = -150;
        }
        alertDialog.getWindow().setType(DeviceUtils.getOverlayWindowType());
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorStyle.getColor());
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorStyle.getColor());

    }


    /**
     * Marks a video as a favorite unless isFavorite already reports it, taking the next favorite
     * order from AppSettings and then advancing it (order 12 is assigned and the next becomes 13).
     * A row can exist without being a favorite, because addToPlaylist stores videos through the
     * same DAO; contains() therefore chooses update for such a row and insert otherwise.
     */
    public static void addToFavorites(final Context context, final VideoObject video) {
        final FavoritesDao favoritesDao = new FavoritesDao(context);
        final AppSettings appSettings = new AppSettings(context);
        if(!favoritesDao.isFavorite(video.getVideoId())){
            video.setFavoriteOrder(appSettings.getNextFavoriteOrder());
            if(favoritesDao.contains(video.getVideoId())){
                favoritesDao.update(video);
            }else {
                favoritesDao.insert(video);
            }
            appSettings.setNextFavoriteOrder(appSettings.getNextFavoriteOrder() + 1);
            // This sends a bookmarks refresh action, not the playlist one used by the other
            // methods.
            context.sendBroadcast(new Intent("action.zenletra.viewer.ACTION_REFESH_BOOKMARKS"));
            DeviceUtils.showToast(context,"Video added to favorites successfully");
        }else {
            DeviceUtils.showToast(context,"This video already exists in the favorites");
        }

    }


    /**
     * Unlinks the video from the playlist id recorded on the video itself, then repairs that
     * playlist's count and thumbnail.
     */
    public static void removeFromPlaylist(final Context context, final VideoObject video){
        final PlaylistVideoDao playlistVideoDao = new PlaylistVideoDao(context);
        final PlaylistDao playlistDao = new PlaylistDao(context);
        final FavoritesDao favoritesDao = new FavoritesDao(context);
        final PlaylistEntry playlistEntry = playlistDao.getPlaylist(video.getPlaylistId());
        playlistVideoDao.delete(new VideoRef(video.getPlaylistId(), video.getVideoId()));
        // The count drops by one but never goes below zero: 3 becomes 2, while 0 stays 0.
        if(playlistEntry.getVideoCount() > 0){
            playlistEntry.setVideoCount(playlistEntry.getVideoCount() - 1);
        }else {
            playlistEntry.setVideoCount(0);
        }
        playlistDao.update(playlistEntry);

        // The thumbnail comes from the first video still returned for the playlist, or is empty
        // when none remain. The entry built for updateThumbnail carries only the id and that
        // thumbnail, with a blank name and a count of zero.
        final List<VideoObject> list = favoritesDao.queryByPlaylist(video.getPlaylistId());
        if(list.size() <= 0){
            playlistDao.updateThumbnail(new PlaylistEntry(video.getPlaylistId(), "", "", 0));
        }else {
            playlistDao.updateThumbnail(new PlaylistEntry(video.getPlaylistId(), "", list.get(0).getThumbnail(), 0));
        }
        context.sendBroadcast(new Intent("action.zenletra.viewer.ACTION_REFRESH_MYPLAYLIST"));
    }

}
