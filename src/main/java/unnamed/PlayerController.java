/*
 * Posts one notification under a fixed id on a low-importance channel, so each update replaces the
 * previous one and release removes it. Each button is a PendingIntent that broadcasts an action
 * string built from a fixed prefix and a name, with its own request code. The notification keeps
 * no state, so update must be called again whenever the video or play state changes.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.VideoObject;

/**
 * The player's media notification: the current video with previous, play/pause, next and close
 * actions, each sending a broadcast that PlayerServiceOnline handles.
 */
public class PlayerController {
	public static final int NOTIFICATION_ID = 1001;
	public static final String CHANNEL_ID = "player";

	public final Context context;
	public final NotificationManager notificationManager;

	public PlayerController(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android 8.0. Creating one that already exists leaves it as it
		// is, so building the controller again only repeats the same registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.player_channel_name), NotificationManager.IMPORTANCE_LOW));
		}
	}

	/**
	 * Shows the notification for video; it stays (ongoing) while playing. isAutoClosing marks the
	 * pause when the screen goes off, which shows Play whatever isPlaying says.
	 */
	public void update(VideoObject video, boolean isPlaying, boolean isAutoClosing) {
		// A video that is playing but auto-closing counts as not playing. Play then shows, and the
		// notification is not ongoing, so it can be swiped away.
		isPlaying = isPlaying && !isAutoClosing;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(video.getTitle())
				.setContentText(video.getAuthor())
				.setOngoing(isPlaying)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.addAction(android.R.drawable.ic_media_previous, "Previous", action(1, "ACTION_PLAY_BACK_VIDEO"))
				.addAction(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
						isPlaying ? "Pause" : "Play", action(2, "notification.play.pause"))
				.addAction(android.R.drawable.ic_media_next, "Next", action(3, "ACTION_PLAY_NEXT_VIDEO"))
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", action(4, "ACTION_NOTIFICATION_CLOSE"));
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	public void release() {
		notificationManager.cancel(NOTIFICATION_ID);
	}

	private PendingIntent action(int requestCode, String name) {
		// setPackage limits delivery to this app's receivers. FLAG_IMMUTABLE is required from
		// Android 12, and FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent.
		Intent intent = new Intent("action.zenletra.viewer." + name).setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
