/*
 * Runs a video player inside a floating overlay window and plays media in a WebView page loaded
 * from a raw resource. The service sends commands to the page as javascript: URLs. The page
 * answers through the JsBridge object, whose calls are passed as Messages to handler or
 * messageHandler before views are touched. actionReceiver is the command channel: it gets the
 * queue and start position, next/previous, play/pause, close, sleep-timer, ad and layout actions,
 * and the service broadcasts its own state changes in return. Queue moves follow the persisted
 * repeat mode (1 replays the item, 2 wraps at the ends) and the shuffle flag. updateLayout
 * switches the one window between a small draggable float and full-screen portrait or landscape.
 */
package com.zenletra.floatviewer2.helper;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zenletra.floatviewer2.MainActivity;
import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.VideoObject;
import com.zenletra.floatviewer2.utils.HardwareReceiver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import unnamed.AppSettings;
import unnamed.ColorStyle;
import unnamed.DeviceUtils;
import unnamed.FavoritesDao;
import unnamed.ImageLoader;
import unnamed.NumberFormatter;
import unnamed.PlayerController;
import unnamed.PlaylistDialogs;
import unnamed.ResourceCompat;
import unnamed.ScreenUtils;
import unnamed.WeakHandler;

/**
 * One object acts as the click, seek bar, touch and hardware key listener, so every view event is
 * sorted by view id in the matching callback.
 */
public class PlayerServiceOnline extends Service implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		View.OnTouchListener, HardwareReceiver.SystemKeyListener {
	/**
	 * Set in initServices; it stays null until onCreate or onBind has run.
	 */
	public Context appContext;

	// maximum time delay between touch down and touch up for touch event to be
	// considered a tap
	public static int tapTimeoutMs = 200;

	/**
	 * Message codes for handler, sent as msg.what; the player codes below share the same number
	 * space.
	 */
	private final static int HIDE_CONTROL_LAYOUT = 1;
	private final static int RESET_PLAYER = 2;

	private final static int GO_TO_NEXT_ITEM = 4;
	private final static int HIDE_BLACK_LAYOUT = 9;

	/**
	 * Sent as msg.what on handler, while the two codes below travel in the Bundle key "message1"
	 * on messageHandler.
	 */
	private static final int PLAYER_MESSAGE_ERROR = 6;

	private final static int PLAYER_MESSAGE_UPDATE_STATE = 7;
	private final static int PLAYER_MESSAGE_UPDATE_SEEKBAR = 8;
	/**
	 * All view-facing work from the JS bridge and the delayed hide timer is posted here, so
	 * removeMessages(HIDE_CONTROL_LAYOUT) cancels a pending auto-hide.
	 */
	public final Handler handler = new ServiceHandler(this);

	/**
	 * Gets the service through getOwner and does nothing for a message whose owner is no longer
	 * available.
	 */
	public static class ServiceHandler extends WeakHandler<PlayerServiceOnline> {
		public ServiceHandler(PlayerServiceOnline service) { super(service); }
		@Override
		public void handleMessage(Message msg) {
			PlayerServiceOnline service = getOwner();
			if (service == null) return;

			switch (msg.what) {
			case HIDE_CONTROL_LAYOUT:
				service.hideFullControls();
				break;
			case RESET_PLAYER:
				// Clears hasError after resetQueueState so a later error can be flagged again.
				service.resetQueueState();
				service.hasError = false;
				break;
			case GO_TO_NEXT_ITEM:
				// Queued by onPlayerError right after PLAYER_MESSAGE_ERROR, so the toast shows
				// before the queue advances.
				service.playNext();
				break;
			case HIDE_BLACK_LAYOUT:
				// Posted by onPlayerReady. The current video is loaded only here or in
				// reloadPlayer after readiness, because loadVideo calls a function the page
				// defines.
				service.blackView.setVisibility(View.GONE);
				service.loadCurrentVideo();
				break;

			case PLAYER_MESSAGE_ERROR:
				Toast.makeText(service.appContext, "Video error. Player will auto play next video!", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so callers see later replacements only by calling again.
	 */
	public ArrayList<VideoObject> getQueue() {
		return videoQueue;
	}

	public boolean isStarted = false;

	public WindowManager windowManager;
	public LinearLayout floatingLayout;
	public LinearLayout rootLayout;
	/**
	 * Filled by updateFloatingSize from the size setting; both stay 0 until the first float
	 * layout.
	 */
	public int floatingWidth = 0;
	public int floatingHeight = 0;

	/**
	 * Window x/y at ACTION_DOWN; during ACTION_MOVE the window goes to this start plus the raw
	 * pointer delta.
	 */
	public int touchStartX;
	public int touchStartY;
	/**
	 * Raw screen coordinates of the pointer at ACTION_DOWN, used as the origin of the drag delta.
	 */
	public float touchRawStartX;
	public float touchRawStartY;
	public WindowManager.LayoutParams windowParams;
	/**
	 * Initialised before windowParams is assigned, so it starts as null; onTouch points it at
	 * windowParams on every event, after which both names refer to one LayoutParams object.
	 */
	public WindowManager.LayoutParams touchParams = windowParams;
	public LayoutInflater layoutInflater;
	public DisplayMetrics displayMetrics;
	/**
	 * Set while dragging in ACTION_MOVE and used and reset in ACTION_UP: top switches to full
	 * player, bottom closes the float.
	 */
	public boolean isDraggedToTop = false;
	public boolean isDraggedToBottom = false;
	/**
	 * True for both full-screen layouts; decides the branch in updateLayout and how touches are
	 * read.
	 */
	public boolean isFullPlayer = false;

	public RelativeLayout containerLayout;

	public LocalBinder binder = new LocalBinder();

	/**
	 * Packs the type under "message1", the value under "state" and the total under "totaltime",
	 * then hands the Message to messageHandler so work started on the bridge thread runs on the
	 * handler's thread.
	 */
	public void sendPlayerMessage(int messageType, int value, int totalTimeMs) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("message1", messageType);
		bundle.putInt("state", value);
		bundle.putInt("totaltime", totalTimeMs);
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	/**
	 * Returned from onBind; it adds nothing to Binder, so a bound client gets no methods through
	 * it.
	 */
	public class LocalBinder extends Binder {

	}

	/**
	 * Set at the end of initServices; it stops onBind from initialising twice and keeps
	 * onConfigurationChanged from laying out views that do not exist yet.
	 */
	public boolean isServiceCreated = false;

	@Override
	public void onCreate() {
		super.onCreate();
		initServices();
	}

	/**
	 * Changed only by updatePlayState from page state callbacks; togglePlayPause reads it to
	 * choose pause or play.
	 */
	public boolean isPlaying = false;

	/**
	 * Set by the bridge's onPlayerReady. Until then a new queue reloads the player page, and
	 * reloadPlayer returns without loading.
	 */
	public boolean isPlayerReady = false;
	public boolean isLocked = false;
	/**
	 * True only in the full-screen landscape layout; it decides whether a tap shows controls and
	 * whether the thin seek bar is shown.
	 */
	public boolean isLandscapeLayout = false;
	/**
	 * Keeps showLockDialog from stacking a second dialog until a button on the first is pressed.
	 */
	public boolean isLockDialogShown = false;

	/**
	 * Values stored with settings.setPlayerMode; INTENT_FLOAT_SHOW treats any stored mode above
	 * floatPlayerMode as full screen.
	 */
	public int floatPlayerMode = 0;
	public int fullPlayerMode = 1;

	/**
	 * Replaced as a whole from the "videoLists" extra and shared with queueAdapter; it can become
	 * null if that extra is missing, which the queue methods check.
	 */
	public ArrayList<VideoObject> videoQueue = new ArrayList<>();
	public Random random = new Random();
	public int currentIndex = 0;
	public VideoObject currentVideo = null;
	/**
	 * The id last sent to the page; onCurrentTimeChanged ignores time updates whose currentVideo
	 * id does not match it.
	 */
	public String loadedVideoId = null;

	public boolean isHd = false;
	/**
	 * Starts at 1000 until the first seek bar update. It is the max of both seek bars and the base
	 * for buffer progress.
	 */
	public int durationMs = 1000;
	public boolean hasError = false;
	/**
	 * Tracks whether the landscape top and bottom bars are showing; hideFullControls clears it and
	 * showControls sets it only in landscape.
	 */
	public boolean controlsVisible = true;

	// delay before controllers are hidden in milliseconds
	public int hideDelayMs = 5000;

	public PlayerController playerController;
	public AppSettings settings;
	public FavoritesDao historyStore;
	public WebView webView;
	public ImageView backButton;
	public ImageView fullButton2;
	public ImageView fullButton;
	public ProgressBar progressBar;
	public ImageView backButton2;
	public Button qualityButton;

	public ImageView prevButton;
	public ImageView nextButton;
	public ImageView playPauseButton;
	public ImageView repeatButton;
	public ImageView shuffleButton;

	public ImageView prevButton2;
	public ImageView nextButton2;
	public ImageView playPauseButton2;
	public ImageView repeatButton2;
	public ImageView shuffleButton2;

	public ImageView addPlaylistButton;
	public ImageView lockButton;
	public SeekBar seekBar;
	public SeekBar seekBar2;
	public TextView titleText;
	public TextView currentTimeText;
	public TextView totalTimeText;
	public TextView timeText;
	public TextView numberText;
	public View upNextFrame;
	public TextView upNextTitle;

	public ListView upNextList;
	/**
	 * Holds the same list object as videoQueue after setQueue, so changes to one show in the
	 * other.
	 */
	public VideoQueueAdapter queueAdapter;

	public AudioManager audioManager;
	public HardwareReceiver hardwareReceiver;

	public View rootView;
	public View blackView;
	public RelativeLayout topLayout;
	public RelativeLayout bottomLayout;

	public View touchView;

	public PopupWindow popupWindow;

	/**
	 * Set after the first playVideoAt of a queue and cleared in closeFloating; updateNotification
	 * does nothing while it is false.
	 */
	public boolean isVideoLoaded = false;

	/**
	 * Order matters: settings must exist before initWindow because the queue adapter's constructor
	 * reads the colour style, views must exist before applyTheme tints them, and the receiver is
	 * registered last so no broadcast arrives before the views are bound.
	 */
	public final void initServices() {
		appContext = this.getApplicationContext();

		initManagers();

		initWindow();

		applyTheme();

		registerActions();

		isServiceCreated = true;
	}

	/**
	 * Register receiver for various actions
	 */
	public void registerActions() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.zenletra.viewer.ACTION_MEDIA_READY_TO_PLAY");
		intentFilter.addAction("action.zenletra.viewer.ACTION_MEDIA_WAITING_FOR_LOADING");
		intentFilter.addAction("action.zenletra.viewer.ACTION_UPDATE_SEEKBAR");
		intentFilter.addAction("action.zenletra.viewer.ACTION_MEDIA_BUFFERING_UPDATED");
		intentFilter.addAction("action.zenletra.viewer.ACTION_ITEM_LISTVIEW_CLICKED");
		intentFilter.addAction("action.zenletra.viewer.INTENT_FLOAT_SHOW");
		intentFilter.addAction("action.zenletra.viewer.ACTION_PLAY_NEXT_VIDEO");
		intentFilter.addAction("action.zenletra.viewer.ACTION_PLAY_BACK_VIDEO");
		intentFilter.addAction("action.zenletra.viewer.notification.play.pause");
		intentFilter.addAction("action.zenletra.viewer.ACTION_NOTIFICATION_CLOSE");
		intentFilter.addAction("action.zenletra.viewer.ACTION_SHOW_MESSAGE");
		intentFilter.addAction("action.zenletra.viewer.INTENT_VOLUME_CHANGE");
		intentFilter.addAction("action.zenletra.viewer.ACTION_PLAY_THIS_POSITION");
		intentFilter.addAction("action.zenletra.viewer.INTENT_SLEEP_TIMER_END");
		intentFilter.addAction("action.zenletra.viewer.INTENT_SLEEP_TIMER_START");
		intentFilter.addAction("action.zenletra.viewer.INTENT_SLEEP_TIMER_CLOSE_APP");
		intentFilter.addAction("action.zenletra.viewer.INTENT_PLAYER_SIZE_CHANGED");
		intentFilter.addAction("action.zenletra.viewer.INTENT_CHANGE_COLOR_STYLE");
		intentFilter.addAction("action.zenletra.viewer.ACTION_REFESH_BOOKMARKS");
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction("action.zenletra.viewer.INTENT_HIDE_FLOATING_FOR_SHOW_ADS");
		intentFilter.addAction("action.zenletra.viewer.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE");

		DeviceUtils.registerNotExported(this, actionReceiver, intentFilter);
	}

	/**
	 * Creates the controller, settings and history store, which later steps and the receiver use,
	 * then the key receiver and the audio manager.
	 */
	public final void initManagers() {
		playerController = new PlayerController(this);
		settings = new AppSettings(this);
		historyStore = new FavoritesDao(this);

		initHardwareReceiver();

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	/**
	 * The null check makes repeated calls harmless; onDestroy unregisters it and sets it back to
	 * null.
	 */
	public final void initHardwareReceiver() {
		if (hardwareReceiver == null) {
			hardwareReceiver = new HardwareReceiver(this);
			hardwareReceiver.setListener(this);
			hardwareReceiver.register();
		}
	}

	/**
	 * Builds the overlay window once and keeps it added for the life of the service; later mode
	 * changes only resize it or move it through windowParams.
	 */
	public final void initWindow() {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// Draw over other app
		int layoutParamsType = 0;

		// Android O and later do not allow TYPE_PHONE for app overlays, so
		// TYPE_APPLICATION_OVERLAY is used there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			layoutParamsType = WindowManager.LayoutParams.TYPE_PHONE;
		} else {
			layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}

		// NOT_FOCUSABLE keeps key focus with whatever is underneath, and NOT_TOUCH_MODAL lets
		// touches outside the float reach other windows.
		windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, layoutParamsType, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// Inflated without a parent and added hidden; it is shown only when a queue arrives
		// through ACTION_ITEM_LISTVIEW_CLICKED.
		floatingLayout = (LinearLayout) layoutInflater.inflate(R.layout.player_layout_sonl, null);
		rootLayout = floatingLayout.findViewById(R.id.layout_root_player);
		rootLayout.setOnClickListener(this);
		floatingLayout.setVisibility(View.GONE);
		// windowParams is the one object that setWindowSize, closeFloating and onTouch change and
		// pass back to updateViewLayout.
		windowManager.addView(floatingLayout, windowParams);

		initViews(floatingLayout);

		initUpNext(floatingLayout);
	}

	/**
	 * Binds every control in the overlay to this listener. The landscape bars start hidden and the
	 * spinner starts visible until the page reports playing.
	 */
	public final void initViews(View view) {
		rootView = view.findViewById(R.id.view_root);
		blackView = view.findViewById(R.id.view_black);
		containerLayout = view.findViewById(R.id.containerPlayer);
		progressBar = view.findViewById(R.id.progressBarPlayer);
		progressBar.setVisibility(View.VISIBLE);

		topLayout = view.findViewById(R.id.layout_top_player);
		bottomLayout = view.findViewById(R.id.layout_bottom_player);
		topLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);

		backButton2 = view.findViewById(R.id.btn_back_player2);
		backButton = view.findViewById(R.id.btn_back_player);

		lockButton = view.findViewById(R.id.btn_lock_screen);

		fullButton = view.findViewById(R.id.btn_full_player);
		fullButton2 = view.findViewById(R.id.btn_full_player2);

		repeatButton2 = view.findViewById(R.id.btn_repeat2);
		shuffleButton2 = view.findViewById(R.id.btn_shuffle2);

		repeatButton = view.findViewById(R.id.btn_repeat);
		shuffleButton = view.findViewById(R.id.btn_shuffle);
		qualityButton = view.findViewById(R.id.btn_quality);
		addPlaylistButton = view.findViewById(R.id.btn_add_playlist);

		backButton2.setOnClickListener(this);
		repeatButton.setOnClickListener(this);
		shuffleButton.setOnClickListener(this);
		repeatButton2.setOnClickListener(this);
		shuffleButton2.setOnClickListener(this);
		qualityButton.setOnClickListener(this);
		addPlaylistButton.setOnClickListener(this);

		fullButton.setOnClickListener(this);
		fullButton2.setOnClickListener(this);
		backButton.setOnClickListener(this);

		prevButton = view.findViewById(R.id.btn_prev_player);
		prevButton.setOnClickListener(this);
		nextButton = view.findViewById(R.id.btn_next_player);
		nextButton.setOnClickListener(this);

		prevButton2 = view.findViewById(R.id.btn_prev_player2);
		prevButton2.setOnClickListener(this);
		nextButton2 = view.findViewById(R.id.btn_next_player2);
		nextButton2.setOnClickListener(this);

		playPauseButton = view.findViewById(R.id.btn_pause_play_player);
		playPauseButton2 = view.findViewById(R.id.btn_pause_play_player2);
		playPauseButton2.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);

		lockButton.setOnClickListener(this);

		seekBar = view.findViewById(R.id.seekbar_player);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar2 = view.findViewById(R.id.seekbar_player2);
		seekBar2.setOnSeekBarChangeListener(this);
		currentTimeText = view.findViewById(R.id.txt_current_time);
		totalTimeText = view.findViewById(R.id.txt_total_time);
		timeText = view.findViewById(R.id.txt_time_player);

		titleText = view.findViewById(R.id.txt_title_landscape);
		numberText = view.findViewById(R.id.txt_number_landscape);

		// Runs after the controls are bound because initWebView finds touchView in the same
		// layout.
		initWebView(view);
		initPopup();
	}

	/**
	 * instantiate and initialize properties of Webview used for playing video
	 */
	@SuppressLint({"SetJavaScriptEnabled", "NewApi", "WrongConstant"})
	public final void initWebView(View view) {

		touchView = view.findViewById(R.id.viewTouch);
		webView = view.findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Lets loadVideo and playVideo start playback from code, with no tap inside the page.
		webSettings.setMediaPlaybackRequiresUserGesture(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// we don't want the user to be able to directly change the view's scale
		webSettings.setSupportZoom(false);

		// no zoom controls
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);

		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webView.setWebViewClient(new PlayerWebViewClient());

		// The name is the global object the player page uses to call back into JsBridge, so the
		// page and this string must agree.
		webView.addJavascriptInterface(new JsBridge(this), "PlayerJavaInterface");

		webView.setWebChromeClient(new PlayerChromeClient());

		// touchView lies over the player and takes taps and drags, so the float can be moved and
		// resized.
		touchView.setOnClickListener(this);
		touchView.setOnTouchListener(this);
	}

	/**
	 * Webview client implementation
	 */
	public class PlayerWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	/**
	 * WebChromeClient implementation for the Webview
	 */
	public class PlayerChromeClient extends WebChromeClient {

		@Override
		public Bitmap getDefaultVideoPoster() {
			// When the default poster is null or throws, returns a 2x1 RGB_565 bitmap so the
			// WebView always gets a bitmap.
			Bitmap result = null;
			try {
				result = super.getDefaultVideoPoster();
			} catch (Exception e) {
			}
			if (result == null)
				return Bitmap.createBitmap(2, 1, Bitmap.Config.RGB_565);
			return result;
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}
	}

	public final void initUpNext(View view) {
		upNextFrame = view.findViewById(R.id.frameUpnext);

		initUpNextList(view);
	}

	/**
	 * A row tap broadcasts ACTION_PLAY_THIS_POSITION instead of playing directly, so it goes
	 * through the same receiver branch as outside requests.
	 */
	public final void initUpNextList(View view) {
		upNextTitle = view.findViewById(R.id.txt_upnext);
		upNextList = view.findViewById(R.id.listview_upnext);
		queueAdapter = new VideoQueueAdapter(appContext);
		upNextList.setAdapter(queueAdapter);
		upNextList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent intent = new Intent("action.zenletra.viewer.ACTION_PLAY_THIS_POSITION");
				intent.putExtra("videoPosition", position);
				appContext.sendBroadcast(intent);
			}
		});
	}

	/**
	 * Webview JavaScripts interfaces
	 */
	public class JsBridge {

		public PlayerServiceOnline player;

		public JsBridge(PlayerServiceOnline service) {
			this.player = service;
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public boolean isPreKitKat() {
			// Always false.
			return false;
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void onPlayerStateChanged(int state) {
			// update media
			sendPlayerMessage(PLAYER_MESSAGE_UPDATE_STATE, state, 0);
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void onCurrentTimeChanged(long currentTimeSeconds, long totalDurationSeconds) {
			// update seekbar only for the video that was loaded last
			VideoObject video = currentVideo;
			// Drops ticks from a video other than the one loaded last and ticks at zero seconds.
			if (video != null && video.getVideoId().equals(loadedVideoId) && currentTimeSeconds > 0) {
				// Each long is cast to int and then multiplied, so 75 s and 240 s become 75000 ms
				// and 240000 ms.
				sendPlayerMessage(PLAYER_MESSAGE_UPDATE_SEEKBAR, (int) currentTimeSeconds * 1000, (int) totalDurationSeconds * 1000);
			}
		}

		@JavascriptInterface
		public void onPlayerReady() {
			// The flag is set before the message is queued, so the HIDE_BLACK_LAYOUT handling sees
			// the player as ready.
			isPlayerReady = true;
			handler.sendEmptyMessage(HIDE_BLACK_LAYOUT);
		}

		@JavascriptInterface
		public void onSizeScreen(int videoWidth, int videoHeight) {
		}

		@JavascriptInterface
		public void onPlayerError(String errorMessage) {
			// Both messages go on the same handler, so they are handled in this order.
			handler.sendEmptyMessage(PLAYER_MESSAGE_ERROR);
			handler.sendEmptyMessage(GO_TO_NEXT_ITEM);
		}
	}

	/**
	 * Loads the resource HTML as data with a fixed base URL, which becomes the page's origin. It
	 * is called when a queue arrives before the page has reported ready.
	 */
	public final void loadPlayerPage() {
		String html = readPlayerHtml();
		webView.loadDataWithBaseURL("https://www.youtube.com", html, "text/html", "utf-8", null);
	}

	/**
	 * Read html player to webview for playing video
	 */
	public final String readPlayerHtml() {
		try {
			InputStream stream = getResources().openRawResource(R.raw.player);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				builder.append(line).append("\n");
			}
			stream.close();
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	public final void prepareMetadata() {
	}

	/**
	 * Used by updateNotification in place of showNotification while isAutoClosing is set, that is
	 * after the screen went off during playback.
	 */
	public void showScreenOffNotification() {
		playerController.update(getCurrentVideo(), true, true);
	}

	public final void showNotification(boolean isPlaying) {
		playerController.update(getCurrentVideo(), isPlaying, false);
	}

	/**
	 * Set when the float is hidden for an ad, so INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE resumes only
	 * a player that the ad hid.
	 */
	public boolean isAdShowing = false;
	/**
	 * Handles bridge messages sent through sendPlayerMessage; the kind is read from the Bundle,
	 * not from msg.what.
	 */
	public final Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int messageType = bundle.getInt("message1");
			int playerState = 0;
			switch (messageType) {
			case PLAYER_MESSAGE_UPDATE_STATE:
				playerState = bundle.getInt("state");
				switch (playerState) {
				case -1: { // unstarted
					updatePlayState(false);
					progressBar.setVisibility(View.VISIBLE);
				}
					break;
				case 0: // ended
					updatePlayState(false);
					// Playback ended, so the queue moves on under the current repeat and shuffle
					// rules.
					playNext();
					break;
				case 1: { // playing
					updatePlayState(true);
					progressBar.setVisibility(View.GONE);
					// Playback resumed, so the screen-off form of the notification set by
					// handleScreenOff ends here.
					isAutoClosing = false;
					updateNotification();
				}
					break;
				case 2: { // paused
					updatePlayState(false);
					progressBar.setVisibility(View.VISIBLE);
					updateNotification();
				}
					break;

				case 3: { // buffering
					progressBar.setVisibility(View.VISIBLE);
				}
					break;

				case 5: // cued
					updatePlayState(false);
					break;

				}
				break;
			case PLAYER_MESSAGE_UPDATE_SEEKBAR:
				int currentTimeMs = bundle.getInt("state");
				// The max is set before the progress so setProgress is not clamped to an older,
				// shorter max.
				durationMs = bundle.getInt("totaltime");
				seekBar.setMax(durationMs);
				seekBar2.setMax(durationMs);
				updateProgress(currentTimeMs);
				break;
			}

			// Returning false lets Handler.handleMessage run as well.
			return false;
		}
	});

	/**
	 * Does nothing until a video is loaded; in auto-closing mode it always shows the screen-off
	 * form, otherwise the form for the current isPlaying.
	 */
	public void updateNotification() {
		if (isVideoLoaded) {
			if (!isAutoClosing) {
				if (isPlaying) {
					showNotification(true);
				} else {
					showNotification(false);
				}
			} else {
				showScreenOffNotification();
			}
		}
	}

	/**
	 * Setup popup menu anchored to the floating view
	 */
	public void initPopup() {
		popupWindow = createPopupWindow();
	}

	/**
	 * Create the popup window used for the menu
	 */
	public PopupWindow createPopupWindow() {
		PopupWindow popup = new PopupWindow(this);

		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();

		int screenWidth = displayMetrics.widthPixels;

		// Closes the popup window when touch outside of it - when looses focus
		popup.setFocusable(true);

		popup.setBackgroundDrawable(ResourceCompat.getDrawable(appContext, R.drawable.abc_popup_background_mtrl_mult));

		if (DeviceUtils.isTablet(appContext)) {
			popup.setWidth(screenWidth / 2);
		} else {
			popup.setWidth(screenWidth * 2 / 3);
		}

		popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		popup.setFocusable(true);

		return popup;
	}

	/**
	 * Needs currentVideo set. It records history, tells listeners the new item, resets labels and
	 * icons, then highlights the row.
	 */
	public final void startNewVideo() {
		recordPlayedVideo();
		Intent intent = new Intent("action.zenletra.viewer.INTENT_PLAY_NEW_VIDEO");
		intent.putExtra("videoObject", currentVideo);
		sendBroadcast(intent);

		resetPlayerViews();
		prepareMetadata();
		updateQualityText();
		updateShuffleRepeatIcons();
		updateLockIcon();
		selectInQueue(currentVideo);

		// In landscape the controls hide after hideDelayMs, and in portrait any pending hide is
		// cancelled so the thin seek bar layout stays as it is.
		if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			handler.removeMessages(HIDE_CONTROL_LAYOUT);
			handler.sendEmptyMessageDelayed(HIDE_CONTROL_LAYOUT, hideDelayMs);
		} else {
			handler.removeMessages(HIDE_CONTROL_LAYOUT);
		}
	}

	/**
	 * Store the current video in the watch history
	 */
	public void recordPlayedVideo() {
		getCurrentVideo().setHistoryOrder(settings.getHistoryCounter());
		if (historyStore.contains(getCurrentVideo().getVideoId())) {
			historyStore.update(getCurrentVideo());
		} else {
			historyStore.insert(getCurrentVideo());
		}
		settings.setHistoryCounter(settings.getHistoryCounter() + 1);
		sendBroadcast(new Intent("action.zenletra.viewer.ACTION_REFRESH_HISTORY"));
	}

	/**
	 * True while the countdown should keep running; cancelSleepTimer clears it and the countdown
	 * stops on its next tick.
	 */
	public boolean isSleepTimerRunning = false;
	public int remainingMs = 0;

	/**
	 * Stores and broadcasts only positive times, so at zero or below nothing is sent.
	 */
	public final void sendTimerBroadcast(int remainingTimeMs) {
		if (remainingTimeMs > 0) {
			settings.setSleepTimerRemaining(remainingTimeMs);
			Intent intent = new Intent("action.zenletra.viewer.INTENT_TIMER_SENDER");
			intent.putExtra("timer", remainingTimeMs);
			sendBroadcast(intent);
		}
	}

	public final Handler uiHandler = new Handler();

	/**
	 * msToMinutes rounds down, so 90000 ms shows as 1 minute.
	 */
	public final void showAutoCloseToast() {
		remainingMs = settings.getSleepTimerDuration();

		Toast.makeText(getApplicationContext(),
				"The app will auto close in about " + msToMinutes(remainingMs) + " minutes from now!", Toast.LENGTH_SHORT)
				.show();

		// A Runnable that posts itself again every 1000 ms, taking one second off remainingMs each
		// time until isSleepTimerRunning goes false, then sends one last update and stops.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isSleepTimerRunning) {
					remainingMs -= 1000;
					sendTimerBroadcast(remainingMs);
					uiHandler.postDelayed(this, 1000);
				} else {
					uiHandler.removeCallbacks(this);
					sendTimerBroadcast(remainingMs);
				}
			}
		}, 1000);
	}

	/**
	 * Start a sleep timer
	 */
	public final void startAutoCloseTimer() {
		// Cancels any earlier timer and clears every pending post on uiHandler, including an old
		// countdown, before both timers start again.
		if (sleepTimer != null) {
			sleepTimer.setCancelled(true);
			sleepTimer = null;
		}

		uiHandler.removeCallbacksAndMessages(null);

		isSleepTimerRunning = true;

		showAutoCloseToast();

		int delay = settings.getSleepTimerDuration();

		// A duration of 1000 ms or less starts no close thread, and the countdown then sends
		// nothing because remainingMs is at or below zero.
		if (delay > 1000) {
			sleepTimer = new SleepTimer(delay);
			sleepThread = new Thread(sleepTimer);
			sleepThread.start();
		}
	}

	/**
	 * Integer division truncates: 119999 ms gives 1.
	 */
	public int msToMinutes(int ms) {
		return ms / 60000;
	}

	public SleepTimer sleepTimer;
	public Thread sleepThread;

	/**
	 * Sleeps on its own thread and then acts only if it was not cancelled and the sleep-timer
	 * setting is still on. It turns the setting off and broadcasts INTENT_SLEEP_TIMER_CLOSE_APP,
	 * which the receiver handles with closeFloating(false). Cancelling sets a flag and does not
	 * interrupt the sleep.
	 */
	public class SleepTimer implements Runnable {
		public boolean cancelled = false;
		public long delayMillis;

		public SleepTimer(long delayMillis) {
			this.delayMillis = delayMillis;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(delayMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (cancelled == false) {
				if (settings.isSleepTimerEnabled()) {
					settings.setSleepTimerEnabled(false);
					sendBroadcast(new Intent("action.zenletra.viewer.INTENT_SLEEP_TIMER_CLOSE_APP"));
				}
			}
		}
	}

	/**
	 * The countdown runnable sees isSleepTimerRunning as false on its next tick, sends a last
	 * update and stops rescheduling itself.
	 */
	public void cancelSleepTimer() {
		if (sleepTimer != null) {
			sleepTimer.setCancelled(true);
			sleepTimer = null;
			isSleepTimerRunning = false;
		}
	}

	/**
	 * Needs currentVideo set. The counter is 1-based, so index 2 in a queue of 5 shows "3/5".
	 */
	@SuppressLint("SetTextI18n")
	public final void resetPlayerViews() {

		titleText.setText(currentVideo.getTitle());

		numberText.setText((currentIndex + 1) + "/" + getQueue().size());

		currentTimeText.setText("00:00");
		totalTimeText.setText("00:00");

		updateTimeText(0, 0);
		seekBar.setProgress(0);
		seekBar2.setProgress(0);

		playPauseButton.setImageResource(R.drawable.play_play_on);
		playPauseButton2.setImageResource(R.drawable.icon_play);

	}

	public final void updateTimeText(int currentTimeMs, int durationMs) {
		timeText.setText(NumberFormatter.formatTime(currentTimeMs) + "/" + NumberFormatter.formatTime(durationMs));
	}

	/**
	 * Update the seek bars and the time texts for the current position
	 */
	public final void updateProgress(int currentTimeMs) {
		currentTimeText.setText(NumberFormatter.formatTime(currentTimeMs));

		int remaining = durationMs - currentTimeMs;

		if (remaining > 0) {
			NumberFormatter.formatTime(remaining);
		} else {
			NumberFormatter.formatTime(remaining);
		}

		updateTimeText(currentTimeMs, durationMs);
		totalTimeText.setText(NumberFormatter.formatTime(durationMs));
		seekBar.setProgress(currentTimeMs);
		seekBar2.setProgress(currentTimeMs);
	}

	/**
	 * Sizes 0 to 3 choose small, default, medium and large dimension pairs; any other value keeps
	 * the previous width and height.
	 */
	public final void updateFloatingSize() {
		if (settings.getFloatingSize() == 0) {
			floatingWidth = getResources().getDimensionPixelOffset(R.dimen.floating_drag_width_small);
			floatingHeight = getResources().getDimensionPixelOffset(R.dimen.floating_drag_height_small);
		} else if (settings.getFloatingSize() == 1) {
			floatingWidth = getResources().getDimensionPixelOffset(R.dimen.floating_drag_width);
			floatingHeight = getResources().getDimensionPixelOffset(R.dimen.floating_drag_height);
		} else if (settings.getFloatingSize() == 2) {
			floatingWidth = getResources().getDimensionPixelOffset(R.dimen.floating_drag_width_medium);
			floatingHeight = getResources().getDimensionPixelOffset(R.dimen.floating_drag_height_medium);
		} else if (settings.getFloatingSize() == 3) {
			floatingWidth = getResources().getDimensionPixelOffset(R.dimen.floating_drag_width_large);
			floatingHeight = getResources().getDimensionPixelOffset(R.dimen.floating_drag_height_large);
		}
	}

	/**
	 * Builds one of three layouts from isFullPlayer and orientation, after broadcasting the
	 * full-screen flag. Landscape full fills the display and auto-hides controls after 5000 ms.
	 * Portrait full uses the real display size less the system bars. Float wraps the window around
	 * a root of floatingWidth by floatingHeight.
	 */
	public final void updateLayout() {
		displayMetrics = getApplicationContext().getResources().getDisplayMetrics();

		LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();

		sendScreenBroadcast(isFullPlayer);

		if (isFullPlayer) {
			try {
				// Show full screen in portrait
				rootParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				rootParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				rootParams.setMargins(0, 0, 0, 0);

				settings.setPlayerMode(fullPlayerMode);

				if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// Show full screen state ( Landscape )
					showControls();

					isLandscapeLayout = true;

					int height = displayMetrics.heightPixels;
					int width = displayMetrics.widthPixels;

					setWindowSize(width, height);
					handler.removeMessages(HIDE_CONTROL_LAYOUT);
					handler.sendEmptyMessageDelayed(HIDE_CONTROL_LAYOUT, 5000);

					ViewGroup.LayoutParams containerParams = containerLayout.getLayoutParams();
					containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
					containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					containerLayout.setLayoutParams(containerParams);

					// Hide seekbar full screen portrait
					seekBar.setVisibility(View.GONE);

					// Show title landscape
					titleText.setVisibility(View.VISIBLE);

					// Hide the full button
					fullButton.setVisibility(View.GONE);
					backButton.setVisibility(View.GONE);

				} else {
					isLandscapeLayout = false;
					// Show full screen state ( portrait )
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					DisplayMetrics realMetrics = new DisplayMetrics();
					display.getMetrics(realMetrics);

					int width = 0;
					int height = 0;

					try {
						Point realSize = new Point();
						// Called by reflection. If it throws, width and height stay 0 and the
						// portrait window and player height are computed from 0.
						Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
						width = realSize.x;
						height = realSize.y;
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// Hide all controllers
					hideFullControls();

					// For example a 1080x2400 real size with a 63 px status bar and a 126 px
					// navigation bar gives a 1080x2211 window.
					setWindowSize(
							width,
							height - ScreenUtils.getStatusBarHeight(getAppContext()) - ScreenUtils.getNavigationBarHeight(getAppContext())
					);

					ViewGroup.LayoutParams containerParams = containerLayout.getLayoutParams();

					containerParams.height = DeviceUtils.getPlayerHeight(width);
					containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					containerLayout.setLayoutParams(containerParams);

					// Hide title landscape
					titleText.setVisibility(View.GONE);

					// Show the full button
					fullButton.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.VISIBLE);

					// The thin portrait seek bar shows only while the full controls are hidden, as
					// hideFullControls also does.
					if (!controlsVisible) {
						// Show seekbar full screen portrait
						seekBar.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			isLandscapeLayout = false;
			hideFullControls();

			settings.setPlayerMode(floatPlayerMode);

			setWindowSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			controlsVisible = false;
			handler.removeMessages(HIDE_CONTROL_LAYOUT);
			topLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);

			// Hide title landscape
			titleText.setVisibility(View.GONE);

			// Hide seekbar full screen portrait
			seekBar.setVisibility(View.GONE);

			// Hide the full button
			fullButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);

			ViewGroup.LayoutParams containerParams = containerLayout.getLayoutParams();
			containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			containerLayout.setLayoutParams(containerParams);

			updateFloatingSize();
			// A new LayoutParams replaces the root's, which also resets the zero margins set in
			// full mode.
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(floatingWidth, floatingHeight);
			rootLayout.setLayoutParams(params2);
		}
	}

	/**
	 * Changes the shared windowParams in place, so later updateViewLayout calls with it keep this
	 * size.
	 */
	public final void setWindowSize(int width, int height) {
		WindowManager.LayoutParams layoutParams = this.windowParams;
		layoutParams.width = width;
		layoutParams.height = height;
		windowManager.updateViewLayout(this.floatingLayout, layoutParams);
	}

	/**
	 * Close the floating view; the service is stopped unless isContinue is set
	 */
	public final void closeFloating(boolean isContinue) {
		isVideoLoaded = false;
		currentVideo = null;
		windowParams.gravity = Gravity.CENTER;
		windowParams.x = 0;
		windowParams.y = 0;
		windowManager.updateViewLayout(floatingLayout, windowParams);

		settings.setFullScreen(false);

		if (isContinue) {
			floatingLayout.setVisibility(View.GONE);
		} else {
			closeService();
		}
		settings.setPlayerShowing(false);
		resetPlayer();
		releaseController();
	}

	public void resetPlayer() {
		stopPlayback();
	}

	public void releaseController() {
		playerController.release();

	}

	/**
	 * Width goes in as a quoted string and hd as a bare boolean, for example
	 * javascript:setQuality("1080", true);.
	 */
	public void setQuality(boolean hd) {
		Context context = getApplicationContext();

		int width = context.getResources().getDisplayMetrics().widthPixels;

		String command = String.format(Locale.US, "javascript:setQuality(\"%s\", %b);", width, hd);
		webView.loadUrl(command);
	}

	public void stopPlayback() {
		stopVideo();
	}

	/**
	 * Each playback method calls a page function by name through a javascript: URL, so these names
	 * must match functions in the player resource.
	 */
	public void stopVideo() {
		webView.loadUrl("javascript:stopVideo();");
	}

	public void playVideo() {
		webView.loadUrl("javascript:playVideo();");
	}

	public void pauseVideo() {
		webView.loadUrl("javascript:pauseVideo();");
	}

	public void seekToMs(int timeMs) {
		// Integer division truncates, so 61999 ms seeks to 61 s.
		int time = timeMs / 1000; // convert to seconds
		seekTo(time);
	}

	public void seekTo(int seconds) {
		String command = String.format(Locale.US, "javascript:seekTo(%d)", seconds);

		webView.loadUrl(command);
	}

	public final void playPrevious() {
		playPreviousInQueue();
	}

	public final void playNext() {
		playNextInQueue();
	}

	/**
	 * Skips a missing or empty id; getCurrentVideo returns an empty placeholder when the queue is
	 * empty or the index is out of range.
	 */
	public final void loadCurrentVideo() {
		if (getCurrentVideo() != null && !TextUtils.isEmpty(getCurrentVideo().getVideoId())) {
			loadVideo(getCurrentVideo().getVideoId());
		}
	}

	public final void reloadPlayer() {
		// Before the page is ready nothing is sent; the HIDE_BLACK_LAYOUT handling loads the
		// current video once it is.
		if (!isPlayerReady) {
			return;
		}

		stopPlayback();

		if (currentVideo != null) {
			loadVideo(currentVideo.getVideoId());
		}
	}

	public void loadVideo(String videoId) {
		// The id is stored before the command so the time callbacks for the new video pass the
		// filter in onCurrentTimeChanged.
		loadedVideoId = videoId;
		String command = String.format(Locale.US, "javascript:loadVideo(\"%s\");", escapeJsString(videoId));

		webView.loadUrl(command);
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder builder = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
				builder.append(c);
			} else {
				builder.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return builder.toString();
	}

	/**
	 * Nothing happens on a null or empty queue. Repeat mode 1 replays the current item, shuffle
	 * picks a random index, and otherwise it steps back one and playVideoAt decides what -1 means.
	 */
	public void playPreviousInQueue() {
		if (videoQueue != null && videoQueue.size() > 0) {
			if (settings.getRepeatMode() == 1) {
				playVideoAt(currentIndex);
				return;
			}
			if (settings.isShuffle()) {
				currentIndex = random.nextInt(videoQueue.size());
				playVideoAt(currentIndex);
			} else {
				playVideoAt(currentIndex - 1);
			}
		}
	}

	/**
	 * The queue must not be empty. -1 wraps to the last item and size wraps to 0 only in repeat
	 * mode 2, and in other modes those ends do nothing. Positions above size reach ArrayList.get
	 * and throw.
	 */
	public void playVideoAt(int position) {
		if (position < 0) {
			if (settings.getRepeatMode() == 2) {
				position = (videoQueue.size() - 1);
				currentIndex = position;
				playVideoAt(position);
			}
		} else if (position == videoQueue.size()) {
			if (settings.getRepeatMode() == 2) {
				position = 0;
				currentIndex = position;
				playVideoAt(position);
			}

		} else {
			currentVideo = videoQueue.get(position);
			currentIndex = position;

			// startNewVideo runs before the page gets the new id, so history, labels and the row
			// highlight change first; isVideoLoaded is set before updateNotification so the
			// notification is shown.
			startNewVideo();
			reloadPlayer();

			isVideoLoaded = true;

			updateNotification();
		}
	}

	/**
	 * For example, in a queue of 5 at index 4, repeat 0 asks for 5 and playback stops there, while
	 * repeat 2 wraps to 0.
	 */
	public void playNextInQueue() {
		if (videoQueue != null && videoQueue.size() > 0) {
			if (settings.getRepeatMode() == 1) {
				playVideoAt(currentIndex);
				return;
			}
			if (settings.isShuffle()) {
				currentIndex = random.nextInt(videoQueue.size());
				playVideoAt(currentIndex);
			} else {
				playVideoAt(currentIndex + 1);
			}
		}
	}

	/**
	 * Returns currentVideo only when the queue is non-empty and the index is in range, and a new
	 * empty VideoObject otherwise; inside those bounds it can still be null after closeFloating.
	 */
	public VideoObject getCurrentVideo() {
		if (videoQueue != null && videoQueue.size() > 0 && currentIndex < videoQueue.size()) {
			return currentVideo;
		}
		return new VideoObject();
	}

	public Context getAppContext() {
		return getApplicationContext();
	}

	/**
	 * The adapter keeps the same list object and redraws.
	 */
	public final void setQueue(ArrayList<VideoObject> queue) {
		queueAdapter.setItems(queue);
	}

	/**
	 * Returns 0 both for the first item and when the id is not found.
	 */
	public int findQueueIndex(String videoId) {
		return queueAdapter.findIndexByVideoId(videoId);
	}

	public void selectInQueue(VideoObject video) {
		int position = findQueueIndex(video.getVideoId());
		queueAdapter.setSelectedIndex(position);
		scrollQueueTo(position);
	}

	/**
	 * Posted so the scroll runs after the list has handled the data change from setSelectedIndex.
	 */
	public void scrollQueueTo(final int position) {
		upNextList.post(new Runnable() {
			@Override
			public void run() {
				upNextList.smoothScrollToPosition(position);
			}
		});
	}

	public void showToast(String message) {
		Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
	}

	public void closeService() {
		stopPlayback();
		stopSelf();
	}

	/**
	 * Tints the main controls with the style's primary colour, then refreshes the shuffle and
	 * repeat icons, whose tint depends on state.
	 */
	public final void applyTheme() {
		ColorStyle colorScheme = settings.getColorStyle();

		playPauseButton.setColorFilter(colorScheme.getPrimaryColor());
		prevButton.setColorFilter(colorScheme.getPrimaryColor());
		nextButton.setColorFilter(colorScheme.getPrimaryColor());
		DeviceUtils.tintSeekBar(seekBar, colorScheme.getPrimaryColor());
		DeviceUtils.tintSeekBar(seekBar2, colorScheme.getPrimaryColor());
		seekBar.getThumb().setColorFilter(colorScheme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
		seekBar2.getThumb().setColorFilter(colorScheme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

		qualityButton.setTextColor(colorScheme.getPrimaryColor());
		addPlaylistButton.setColorFilter(colorScheme.getPrimaryColor());

		updateShuffleRepeatIcons();
	}

	/**
	 * Cycles 0 to 1 to 2 and back to 0; any other stored value goes to 1.
	 */
	public final void toggleRepeat() {
		if (settings.getRepeatMode() == 2) {
			settings.setRepeatMode(0);
		} else if (settings.getRepeatMode() == 1) {
			settings.setRepeatMode(2);
		} else {
			settings.setRepeatMode(1);
		}

		updateShuffleRepeatIcons();
	}

	public final void toggleShuffle() {
		if (settings.isShuffle()) {
			settings.setShuffle(false);
		} else {
			settings.setShuffle(true);
		}

		updateShuffleRepeatIcons();
	}

	/**
	 * Active states use the primary colour; inactive states use fixed colours that do not follow
	 * the style.
	 */
	public final void updateShuffleRepeatIcons() {
		ColorStyle style = settings.getColorStyle();

		if (settings.isShuffle()) {
			shuffleButton.setImageResource(R.drawable.ic_shuffle_selected);
			shuffleButton.setColorFilter(style.getPrimaryColor());

			shuffleButton2.setImageResource(R.drawable.icon_shuffle_white);
			shuffleButton2.setColorFilter(style.getPrimaryColor());
		} else {
			shuffleButton.setImageResource(R.drawable.ic_shuffle);
			shuffleButton.setColorFilter(-4671304);

			shuffleButton2.setImageResource(R.drawable.icon_shuffle_alpha);
			shuffleButton2.setColorFilter(Color.WHITE);
		}

		if (settings.getRepeatMode() == 2) {
			repeatButton.setImageResource(R.drawable.ic_repeat_selected);
			repeatButton.setColorFilter(style.getPrimaryColor());

			repeatButton2.setImageResource(R.drawable.icon_repeat_white);
			repeatButton2.setColorFilter(style.getPrimaryColor());
		} else if (settings.getRepeatMode() == 1) {
			repeatButton.setImageResource(R.drawable.ic_repeat_selected_one);
			repeatButton.setColorFilter(style.getPrimaryColor());

			repeatButton2.setImageResource(R.drawable.icon_repeat_one_white);
			repeatButton2.setColorFilter(style.getPrimaryColor());
		} else {
			repeatButton.setImageResource(R.drawable.ic_repeat);
			repeatButton.setColorFilter(-4671304);

			repeatButton2.setImageResource(R.drawable.icon_repeat_alpha);
			repeatButton2.setColorFilter(Color.WHITE);
		}
	}

	@SuppressLint("SetTextI18n")
	public final void updateQualityText() {
		if (isHd) {
			qualityButton.setText("HD");
		} else {
			qualityButton.setText("SD");
		}
	}

	public final void updateLockIcon() {
		if (isLocked == false) {
			lockButton.setImageResource(R.drawable.ic_lock_off_normal);
		} else {
			lockButton.setImageResource(R.drawable.ic_lock_on_active);
		}

	}

	/**
	 * Only sends the command; isPlaying and the icons change later, when the page reports its new
	 * state.
	 */
	public void togglePlayPause() {
		if (isPlaying) {
			pauseVideo();
		} else {
			playVideo();
		}
	}

	public final void updatePlayPauseIcon() {
		if (isPlaying == false) {
			playPauseButton.setImageResource(R.drawable.play_play_on);
			playPauseButton2.setImageResource(R.drawable.icon_play);
		} else {
			playPauseButton.setImageResource(R.drawable.play_pause_on);
			playPauseButton2.setImageResource(R.drawable.icon_pause);
		}
	}

	/**
	 * Maps buffer percent onto the ms scale, for example 40 percent of 200000 ms gives 80000.
	 */
	public final void updateBuffer(int percent) {
		int seekProgress = percent * durationMs / 100;
		seekBar.setSecondaryProgress(seekProgress);
		seekBar2.setSecondaryProgress(seekProgress);
	}

	/**
	 * Pause the video when the screen goes off and playing in background is not allowed
	 */
	public final void handleScreenOff() {
		if (settings.getScreenOffMode() <= 0 && isPlaying) {
			isAutoClosing = true;
			showLockDialog();
			pauseVideo();
			updateNotification();
		}
	}

	@Override
	public void onClick(View view) {
		// Both back buttons share one case.
		switch (view.getId()) {

		case R.id.btn_back_player2:
			// fall through
		case R.id.btn_back_player:
			// In landscape with auto-rotate on and the screen not locked, it drops to the float
			// and asks for rotation back; otherwise it asks for a full-screen change with the
			// user-click flag. In portrait it drops straight to the float.
			if(getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if(DeviceUtils.isAutoRotateEnabled(this) && !isLocked) {
					settings.setPlayerMode(floatPlayerMode);

					isFullPlayer = false;

					settings.setFullScreen(false);

					sendBroadcast(new Intent("action.zenletra.viewer.INTENT_CHANGE_STATUSBAR_COLOR"));
					sendBroadcast(new Intent("action.zenletra.viewer.INTENT_BACK_ROTATE_SCREEN"));
					updateLayout();
				} else {
					sendFullScreenBroadcast(true);
				}
			} else {
				settings.setPlayerMode(floatPlayerMode);

				isFullPlayer = false;

				settings.setFullScreen(false);

				sendBroadcast(new Intent("action.zenletra.viewer.INTENT_CHANGE_STATUSBAR_COLOR"));
				updateLayout();
				sendBroadcast(new Intent("action.zenletra.viewer.INTENT_SHOW_ADS_BACK_PLAYER"));
			}

			break;

		case R.id.btn_add_playlist:
			Intent intent = new Intent("action.zenletra.viewer.INTENT_SHOW_DIALOG_ADD_PLAYLIST");
			intent.putExtra("videoObject", currentVideo);
			appContext.sendBroadcast(intent);
			break;

		case R.id.btn_full_player:
		case R.id.btn_full_player2:

			if(getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if(DeviceUtils.isAutoRotateEnabled(this) && !isLocked) {
					settings.setPlayerMode(floatPlayerMode);
					isFullPlayer = false;
					sendBroadcast(new Intent("action.zenletra.viewer.INTENT_BACK_ROTATE_SCREEN"));
					updateLayout();
				} else {
					sendFullScreenBroadcast(true);
				}
			} else {
				// In portrait the full buttons ask for the change with the flag false.
				sendFullScreenBroadcast(false);
			}

			break;

		// Flips the label and flag together, then tells the page the new quality.
		case R.id.btn_quality:
			if (isHd) {
				qualityButton.setText("SD");
				isHd = false;
			} else {
				qualityButton.setText("HD");
				isHd = true;
			}
			setQuality(isHd);
			break;

		case R.id.btn_next_player:
		case R.id.btn_next_player2:
			playNext();
			break;

		case R.id.btn_prev_player:
		case R.id.btn_prev_player2:
			playPrevious();
			break;

		case R.id.btn_pause_play_player:
		case R.id.btn_pause_play_player2:
			togglePlayPause();
			break;

		// Both branches send the same broadcast; only the local flag and icon tell lock from
		// unlock.
		case R.id.btn_lock_screen:
			if(this.isLocked == false) {
				sendBroadcast(new Intent("action.zenletra.viewer.INTENT_LOCK_SCREEN"));
				this.isLocked = true;
				lockButton.setImageResource(R.drawable.ic_lock_on_active);
			} else {
				sendBroadcast(new Intent("action.zenletra.viewer.INTENT_LOCK_SCREEN"));
				this.isLocked = false;
				lockButton.setImageResource(R.drawable.ic_lock_off_normal);
			}
			break;

		case R.id.btn_repeat:
		case R.id.btn_repeat2:
			// Restarts the hide timer at 3000 ms so the bars stay up while these buttons are in
			// use.
			handler.removeMessages(HIDE_CONTROL_LAYOUT);
			handler.sendEmptyMessageDelayed(HIDE_CONTROL_LAYOUT, 3000);
			toggleRepeat();
			break;

		case R.id.btn_shuffle:
		case R.id.btn_shuffle2:
			handler.removeMessages(HIDE_CONTROL_LAYOUT);
			handler.sendEmptyMessageDelayed(HIDE_CONTROL_LAYOUT, 3000);
			toggleShuffle();
			break;
		default:
			break;
		}
	}

	public final void sendScreenBroadcast(boolean isFullScreen) {
		Intent intent = new Intent("action.zenletra.viewer.INTENT_IS_SCREEN");
		intent.putExtra("isScreen", isFullScreen);
		sendBroadcast(intent);
	}

	/**
	 * The extra "full" carries whether the request came from a user click.
	 */
	public final void sendFullScreenBroadcast(boolean isUserClick) {
		Intent intent = new Intent("action.zenletra.viewer.INTENT_CHANGE_FULL_SCREEN");
		intent.putExtra("full", isUserClick);
		sendBroadcast(intent);
	}

	/**
	 * Sets the bars to GONE before the slide-out animation is attached. In portrait it brings back
	 * the thin seek bar and closes any open menu popup.
	 */
	public void hideFullControls() {
		controlsVisible = false;
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			bottomLayout.setVisibility(View.GONE);
			Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_out_top_to_bottom);
			a.setDuration(300);
			bottomLayout.setAnimation(a);
			bottomLayout.animate();

		}

		if (topLayout.getVisibility() == View.VISIBLE) {
			topLayout.setVisibility(View.GONE);
			Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom_to_top);
			a.setDuration(300);
			topLayout.setAnimation(a);
			topLayout.animate();

		}

		// Show seekbar full screen portrait
		if (!isLandscapeLayout) {
			seekBar.setVisibility(View.VISIBLE);
		}

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

	}

	/**
	 * Does nothing outside landscape; in landscape it shows both bars and schedules them to hide
	 * after hideDelayMs.
	 */
	public void showControls() {
		if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			controlsVisible = true;

			bottomLayout.setVisibility(View.VISIBLE);
			Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_to_top);
			a.setDuration(300);
			bottomLayout.setAnimation(a);
			bottomLayout.animate();
			a.start();

			topLayout.setVisibility(View.VISIBLE);
			Animation a2 = AnimationUtils.loadAnimation(this, R.anim.slide_in_top_to_bottom);
			a2.setDuration(300);
			topLayout.setAnimation(a2);
			topLayout.animate();
			a2.start();

			handler.removeMessages(HIDE_CONTROL_LAYOUT);
			handler.sendEmptyMessageDelayed(HIDE_CONTROL_LAYOUT, hideDelayMs);
		}
	}

	/**
	 * Runs on the main thread and handles one action per broadcast, comparing against the same
	 * strings as registerActions.
	 */
	public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@SuppressLint("LongLogTag")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Main entry point: marks the player showing when the app is visible, loads the player
			// page if it is not ready yet, then takes the queue and start position from the
			// extras.
			if ("action.zenletra.viewer.ACTION_ITEM_LISTVIEW_CLICKED".equals(action)) {
				if (settings.isAppVisible()) {
					settings.setPlayerShowing(true);
				}

				if (!isPlayerReady) {
					loadPlayerPage();
				}

				if (getAppContext() != null) {
					videoQueue = intent.getParcelableArrayListExtra("videoLists");
					int position = intent.getIntExtra("videoPosition", 0);
					setQueue(videoQueue);
					// Plays before the window is shown and laid out; before readiness only the
					// views update, and the video loads later on the ready callback.
					playVideoAt(position);
					floatingLayout.setVisibility(View.VISIBLE);
					updateLayout();
				}
			} else if ("action.zenletra.viewer.ACTION_UPDATE_SEEKBAR".equals(action)) {
				// nothing to do

			} else if ("action.zenletra.viewer.ACTION_MEDIA_BUFFERING_UPDATED".equals(action)) {
				// Reads the percentage under the extra key "percen", as the sender writes it.
				int percent = intent.getIntExtra("percen", 0);
				updateBuffer(percent);

			} else if ("action.zenletra.viewer.INTENT_FLOAT_SHOW".equals(action)) {

				// Acts only when the stored mode is above float and follows the same rules as the
				// back buttons.
				if (settings.getPlayerMode() > floatPlayerMode) {
					if(getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if(DeviceUtils.isAutoRotateEnabled(getApplicationContext()) && !isLocked) {
							settings.setPlayerMode(floatPlayerMode);
							isFullPlayer = false;
							settings.setFullScreen(false);
							sendBroadcast(new Intent("action.zenletra.viewer.INTENT_CHANGE_STATUSBAR_COLOR"));
							sendBroadcast(new Intent("action.zenletra.viewer.INTENT_BACK_ROTATE_SCREEN"));
							updateLayout();
						} else {
							sendFullScreenBroadcast(true);
						}
					} else {
						settings.setPlayerMode(floatPlayerMode);
						isFullPlayer = false;
						settings.setFullScreen(false);
						sendBroadcast(new Intent("action.zenletra.viewer.INTENT_CHANGE_STATUSBAR_COLOR"));
						updateLayout();
						sendBroadcast(new Intent("action.zenletra.viewer.INTENT_SHOW_ADS_BACK_PLAYER"));
					}
				}
			} else if ("action.zenletra.viewer.ACTION_PLAY_NEXT_VIDEO".equals(action)) {
				playNext();
			} else if ("action.zenletra.viewer.ACTION_PLAY_BACK_VIDEO".equals(action)) {
				playPrevious();
			} else if ("action.zenletra.viewer.notification.play.pause".equals(action)) {
				togglePlayPause();
			} else if ("action.zenletra.viewer.ACTION_NOTIFICATION_CLOSE".equals(action)) {
				// Keeps the service alive when the app is visible and stops it otherwise.
				closeFloating(settings.isAppVisible());
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// nothing to do
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				handleScreenOff();

			} else if ("action.zenletra.viewer.ACTION_SHOW_MESSAGE".equals(action)) {
				String message = intent.getStringExtra("show");
				String title = intent.getStringExtra("name");
				showToast(message + " " + title);

			} else if ("action.zenletra.viewer.ACTION_MEDIA_WAITING_FOR_LOADING".equals(action)) {
				progressBar.setVisibility(View.VISIBLE);

			} else if ("action.zenletra.viewer.ACTION_PLAY_THIS_POSITION".equals(action)) {
				// The index is set before playVideoAt, which also sets it on success; an
				// out-of-range position keeps the new index even when nothing plays.
				currentIndex = intent.getIntExtra("videoPosition", 0);
				playVideoAt(currentIndex);

			} else if (action.equals("action.zenletra.viewer.INTENT_SLEEP_TIMER_END")) {
				cancelSleepTimer();
			} else if (action.equals("action.zenletra.viewer.INTENT_SLEEP_TIMER_CLOSE_APP")) {
				closeFloating(false);
			} else if (action.equals("action.zenletra.viewer.INTENT_SLEEP_TIMER_START")) {
				startAutoCloseTimer();
			} else if ("action.zenletra.viewer.INTENT_CHANGE_COLOR_STYLE".equals(action)) {
				applyTheme();
			} else if ("action.zenletra.viewer.INTENT_PLAYER_SIZE_CHANGED".equals(action)) {
				updateLayout();
			} else if ("action.zenletra.viewer.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE".equals(action)) {

				// Resumes only a player that the ad hid, and clears the flag in either case.
				if(isAdShowing && currentVideo != null) {
					playVideo();

					floatingLayout.setVisibility(View.VISIBLE);
				}
				isAdShowing = false;
			} else if ("action.zenletra.viewer.INTENT_HIDE_FLOATING_FOR_SHOW_ADS".equals(action)) {

				if(currentVideo != null)
					pauseVideo();

				isAdShowing = true;

				floatingLayout.setVisibility(View.GONE);
			}

		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Initialises here if it has not happened yet, so a bind can never reach views that do not
		// exist.
		if (!isServiceCreated) initServices();
		return binder;
	}

	/**
	 * Closes the float, unregisters the action receiver, removes the overlay window, stops the
	 * companion floating service, releases the controller and key receiver, and drops all pending
	 * timer posts.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		closeFloating(false);

		try {
			if (actionReceiver != null) {
				unregisterReceiver(actionReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (floatingLayout != null) {
			windowManager.removeView(floatingLayout);
		}

		stopService(new Intent(this, ServiceFloating.class));

		settings.setPlayerShowing(false);

		releaseController();

		hardwareReceiver.unregister();
		hardwareReceiver = null;

		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	/**
	 * Seeks only when the drag ends, using the progress in ms; both bars are set to the same value
	 * and the spinner shows until the page reports playing.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		switch (bar.getId()) {
		case R.id.seekbar_player:
		case R.id.seekbar_player2:
			currentTimeText.setText(NumberFormatter.formatTime(bar.getProgress()));
			updateTimeText(bar.getProgress(), durationMs);
			seekToMs(bar.getProgress());
			seekBar.setProgress(bar.getProgress());
			seekBar2.setProgress(bar.getProgress());
			progressBar.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}

	}

	/**
	 * Left empty, so labels do not follow the thumb during a drag.
	 */
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

	}

	/**
	 * Time of the last ACTION_DOWN; ACTION_UP compares it with tapTimeoutMs to tell a tap from a
	 * drag.
	 */
	public long lastTouchTime;

	/**
	 * Set by handleScreenOff and cleared when playback resumes; it selects the screen-off
	 * notification.
	 */
	public boolean isAutoClosing = false;

	/**
	 * Updates the flag and icons. updatePlayPauseIcon then sets the same icons again from the
	 * flag.
	 */
	public final void updatePlayState(boolean status) {
		if (status == false) {
			isPlaying = false;

			playPauseButton.setImageResource(R.drawable.play_play_on);
			playPauseButton2.setImageResource(R.drawable.icon_play);
		} else {
			isPlaying = true;

			playPauseButton.setImageResource(R.drawable.play_pause_on);
			playPauseButton2.setImageResource(R.drawable.icon_pause);
		}

		updatePlayPauseIcon();
	}

	public final void resetQueueState() {
	}

	/**
	 * Always returns false, so touchView also handles the event as a normal view and its click
	 * listener still fires.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		touchParams = windowParams;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// In float mode a press shows the drag targets through a broadcast.
			lastTouchTime = System.currentTimeMillis();

			if (!isFullPlayer) {
				sendBroadcast(new Intent("action.zenletra.viewer.INTENT_SHOW_DELETE_FLOATING"));
			}

			touchStartX = touchParams.x;
			touchStartY = touchParams.y;

			touchRawStartX = event.getRawX();
			touchRawStartY = event.getRawY();
			return false;

		case MotionEvent.ACTION_UP:
			// Ending a drag in float mode: the top zone switches to the full player and resets the
			// window to 0,0, and the bottom zone closes the float.
			if (!isFullPlayer) {

				sendBroadcast(new Intent("action.zenletra.viewer.INTENT_HIDDEN_DELETE_FLOATING"));

				if (isDraggedToTop) {

					isFullPlayer = true;

					settings.setFullScreen(true);

					sendBroadcast(new Intent("action.zenletra.viewer.INTENT_CHANGE_STATUSBAR_COLOR"));

					updateLayout();
					openMainActivity();

					isDraggedToTop = false;

					touchParams.x = 0;
					touchParams.y = 0;
					windowManager.updateViewLayout(floatingLayout, touchParams);

				}
				if (isDraggedToBottom) {
					closeFloating(settings.isAppVisible());
					isDraggedToBottom = false;
				}
			}

			// After a drag to the top isFullPlayer is already true, so that release falls to the
			// control toggle below instead of the tap check.
			if (!isFullPlayer) {
				// toggle size if it was a tap
				long elapsedTime = System.currentTimeMillis() - lastTouchTime;
				// A press shorter than tapTimeoutMs counts as a tap and opens the full player.
				if (elapsedTime < tapTimeoutMs) {
					isFullPlayer = true;

					settings.setFullScreen(true);

					sendBroadcast(new Intent("action.zenletra.viewer.INTENT_CHANGE_STATUSBAR_COLOR"));

					updateLayout();
					openMainActivity();
				}

			} else {
				// just show controls
				if (!controlsVisible && isLandscapeLayout) {
					showControls();
				} else {
					hideFullControls();
				}
			}

			return false;

		case MotionEvent.ACTION_MOVE:
			// handle dragging to top or bottom
			WindowManager.LayoutParams lParams = touchParams;
			// For example, a start y of 100 and a pointer moved up 300 px put the window at y
			// -200.
			lParams.x = touchStartX + (int) (event.getRawX() - touchRawStartX);
			lParams.y = touchStartY + (int) (event.getRawY() - touchRawStartY);

			windowManager.updateViewLayout(floatingLayout, lParams);

			// Half the screen height less half the view's height; for example 2400 and 300 give
			// 1050.
			int borderBottom = displayMetrics.heightPixels / 2 - view.getHeight() / 2;

			// Inside 80 dp of the bottom edge y is set to borderBottom in the params and the close
			// target is armed.
			if (touchParams.y > 0 && touchParams.y >= borderBottom - dpToPx(80)) {
				touchParams.y = borderBottom;
				if (!isFullPlayer) {
					sendBroadcast(new Intent("action.zenletra.viewer.INTENT_MOVE_TO_FLOATING_BOTTOM"));
					isDraggedToBottom = true;
				}
			} else if (touchParams.y > 0 && touchParams.y < borderBottom - dpToPx(80)) {

				if (!isFullPlayer) {
					sendBroadcast(new Intent("action.zenletra.viewer.INTENT_REMOVE_TO_FLOATING_BOTTOM"));
					isDraggedToBottom = false;
				}
			} else if (touchParams.y < 0 && touchParams.y <= -(borderBottom - dpToPx(60))) {
				if (!isFullPlayer) {
					sendBroadcast(new Intent("action.zenletra.viewer.INTENT_MOVE_TO_FLOATING_TOP"));
					isDraggedToTop = true;
				}
			} else if (touchParams.y < 0 && touchParams.y > -(borderBottom - dpToPx(60))) {
				if (!isFullPlayer) {
					sendBroadcast(new Intent("action.zenletra.viewer.INTENT_REMOVE_TO_FLOATING_TOP"));
					isDraggedToTop = false;
				}

			}

			return false;

		default:
			return false;
		}
	}

	/**
	 * Scales by the screen's physical xdpi over the 160 dpi baseline, not by density; at xdpi 420,
	 * 80 dp gives 210 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Does nothing if the app is already visible; otherwise it starts MainActivity as a launcher
	 * intent sent through a PendingIntent with request code 100.
	 */
	public final void openMainActivity() {
		if (!settings.isAppVisible()) {
			Intent intent = new Intent(appContext, MainActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent pending;
			// Android S and later require a mutability flag on every PendingIntent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pending = PendingIntent.getActivity(appContext, 100, intent, PendingIntent.FLAG_MUTABLE);
			} else {
				pending = PendingIntent.getActivity(appContext, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			try {
				pending.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both branches drop to the float; a home-key setting of 0 or below also closes it. The
	 * home-key flag stays true only while these updates run.
	 */
	@Override
	public void onHomeKey() {
		if (settings.getHomeKeyMode() <= 0) {

			settings.setHomeKeyPressed(true);

			settings.setPlayerMode(floatPlayerMode);

			isFullPlayer = false;

			settings.setFullScreen(false);

			sendBroadcast(new Intent("action.zenletra.viewer.INTENT_CHANGE_STATUSBAR_COLOR"));

			updateLayout();

			closeFloating(settings.isAppVisible());
		} else {
			settings.setHomeKeyPressed(true);

			settings.setPlayerMode(floatPlayerMode);

			isFullPlayer = false;

			settings.setFullScreen(false);

			sendBroadcast(new Intent("action.zenletra.viewer.INTENT_CHANGE_STATUSBAR_COLOR"));

			updateLayout();
		}

		settings.setHomeKeyPressed(false);
	}

	@Override
	public void onRecentApps() {

	}

	/**
	 * AlertDialog when App in lock-screen
	 */
	public final void showLockDialog() {
		if (!settings.isLockDialogDisabled() && !isLockDialogShown) {
			isLockDialogShown = true;

			Context ctx = new ContextThemeWrapper(appContext, R.style.AppCompatAlertDialogStyle);
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			ColorStyle colorTheme = settings.getColorStyle();

			builder.setTitle("Oops");
			builder.setCancelable(false);
			builder.setMessage(getResources().getString(R.string.oops_lock_screen_message));
			builder.setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					settings.setLockDialogDisabled(true);
					isLockDialogShown = false;
				}
			});
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isLockDialogShown = false;
				}
			});
			AlertDialog dialog = builder.create();
			int layoutParamsType = 0;

			// A dialog shown from a service needs an overlay window type; Android O and later
			// allow only TYPE_APPLICATION_OVERLAY.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				layoutParamsType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			} else {
				layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}
			dialog.getWindow().setType(layoutParamsType);

			dialog.show();

			// The buttons exist only after show, so the colours are set afterwards.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorTheme.getPrimaryColor());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorTheme.getPrimaryColor());

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (isServiceCreated == true) {
			updateLayout();
		}
	}

	/**
	 * Holds the same list object as the service and highlights selectedIndex; the colour style is
	 * read once, when it is built.
	 */
	public class VideoQueueAdapter extends BaseAdapter {

		public ArrayList<VideoObject> queue;
		public int selectedIndex = -1;
		public Context context;
		public ColorStyle colorTheme;

		public VideoQueueAdapter(Context context) {
			this.context = context;
			this.colorTheme = settings.getColorStyle();
		}

		/**
		 * Returns the first row whose id matches, and 0 when none does; setItems must have been
		 * called, since a null list is not checked here.
		 */
		public int findIndexByVideoId(String videoId) {
			if (getItems().size() > 0) {
				for (int index = 0; index < getItems().size(); index++) {
					if (getItems().get(index).getVideoId().equals(videoId)) {
						return index;
					}
				}
			}

			return 0;
		}

		public ArrayList<VideoObject> getItems() {
			return queue;
		}

		public void setItems(ArrayList<VideoObject> queue) {
			this.queue = queue;
			notifyDataSetChanged();
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Shows no rows until setItems has given a list.
			return getItems() == null ? 0 : getItems().size();
		}

		@Override
		public Object getItem(int position) {
			return getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder viewHolder;

			if (view == null) {
				view = inflater.inflate(R.layout.row_video_queue_adapter, null);
				viewHolder = new ViewHolder();
				viewHolder.thumbnail = view.findViewById(R.id.img_thumb);
				viewHolder.titleText = view.findViewById(R.id.txt_name);
				viewHolder.authorText = view.findViewById(R.id.txt_author);
				viewHolder.viewsText = view.findViewById(R.id.txt_view);
				viewHolder.durationText = view.findViewById(R.id.txt_duration);
				viewHolder.dateText = view.findViewById(R.id.txt_date);
				viewHolder.optionButton = view.findViewById(R.id.btn_option);
				viewHolder.liveDot = view.findViewById(R.id.img_dot);
				viewHolder.rootView = view.findViewById(R.id.view_root);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			if (getItems() != null && getItems().size() > 0) {
				final VideoObject video = getItems().get(position);
				viewHolder.titleText.setText(video.getTitle());

				viewHolder.authorText.setText(video.getAuthor());

				viewHolder.dateText.setText(video.getDate());

				String txtViews;
				// Counts above 1 take "views" and 0 or 1 take "view"; a count of 0 then hides the
				// label.
				if (video.getViewCount() > 1) {
					txtViews = NumberFormatter.format(video.getViewCount()) + " " + "views";
				} else {
					txtViews = NumberFormatter.format(video.getViewCount()) + " " + "view";
				}

				viewHolder.viewsText.setText(txtViews);

				if(video.getViewCount() > 0) {
					viewHolder.viewsText.setVisibility(View.VISIBLE);
				} else {
					viewHolder.viewsText.setVisibility(View.GONE);
				}


				// A duration of zero or less is shown as LIVE with the dot.
				if (video.getDuration() <= 0) {
					viewHolder.liveDot.setVisibility(View.VISIBLE);
					viewHolder.durationText.setText("LIVE");
				} else {
					viewHolder.liveDot.setVisibility(View.GONE);
					viewHolder.durationText.setText(NumberFormatter.formatDuration(video.getDuration()));
				}

				if (!TextUtils.isEmpty(video.getThumbnail())) {
					ImageLoader.get().load(video.getThumbnail())
							.placeholder(R.drawable.thumb_no_fill_image)
							.error(R.drawable.thumb_no_fill_image).into(viewHolder.thumbnail);
				} else {
					viewHolder.thumbnail.setBackgroundResource(R.drawable.thumb_no_fill_image);
				}

				viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showOptionsPopup(view, video);
					}
				});

				// A recycled row is always given one of the two colours, so an old highlight
				// cannot stay.
				if (selectedIndex == position) {
					viewHolder.rootView.setBackgroundColor(ResourceCompat.getColor(context, R.color.divider_color));
				} else {
					viewHolder.rootView.setBackgroundColor(ResourceCompat.getColor(context, R.color.view_content_background));
				}
			}

			return view;
		}

		public class ViewHolder {
			public ImageView thumbnail;
			public View optionButton;
			public TextView titleText;
			public TextView dateText;
			public TextView authorText;
			public TextView viewsText;
			public TextView durationText;
			public ImageView liveDot;
			public View rootView;
		}

		/**
		 * Shows a three-option menu for one row; Share first drops the player to the float, then
		 * shares.
		 */
		public final void showOptionsPopup(View view, final VideoObject video) {
			String[] options = new String[] { "Add to favorite", "Add to Playlist", "Share" };

			DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();

			final PopupWindow popup = new PopupWindow(this.context);

			int screenWidth = displayMetrics.widthPixels;

			// Closes the popup window when touch outside of it - when looses focus
			popup.setFocusable(true);

			popup.setBackgroundDrawable(ResourceCompat.getDrawable(this.context, R.drawable.abc_popup_background_mtrl_mult));

			if (DeviceUtils.isTablet(this.context)) {
				popup.setWidth(screenWidth / 2);
			} else {
				popup.setWidth(screenWidth * 2 / 3);
			}

			popup.setHeight(ListView.LayoutParams.WRAP_CONTENT);

			ListView listView = new ListView(this.context);

			listView.setDrawSelectorOnTop(true);

			listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
			listView.setDividerHeight(0);

			listView.setAdapter(createOptionAdapter(options));

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view2, int position, long id) {
					switch (position) {
					case 0:
						PlaylistDialogs.addToFavorites(context, video);
						break;
					case 1:
						Intent intent = new Intent("action.zenletra.viewer.INTENT_SHOW_DIALOG_ADD_PLAYLIST");
						intent.putExtra("videoObject", video);
						context.sendBroadcast(intent);
						break;
					case 2:
						settings.setPlayerMode(floatPlayerMode);

						isFullPlayer = false;

						settings.setFullScreen(false);
						sendBroadcast(new Intent("action.zenletra.viewer.INTENT_CHANGE_STATUSBAR_COLOR"));
						updateLayout();
						DeviceUtils.shareVideo(context, video);
						break;

					default:
						break;
					}

					popup.dismiss();
				}
			});

			popup.setContentView(listView);

			popup.update();

			// Shown under the option button, moved 5 px to the left.
			popup.showAsDropDown(view, -5, 0);
		}
	}

	/**
	 * Builds a new black TextView for every row, with fixed pixel padding, and ignores
	 * convertView.
	 */
	public final ArrayAdapter<String> createOptionAdapter(String[] options) {
		return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, options) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				String input = getItem(position);

				TextView textView = new TextView(PlayerServiceOnline.this);
				textView.setText(input);

				textView.setTag(position);
				textView.setTextSize(16f);
				textView.setPadding(40, 30, 40, 30);
				textView.setTextColor(Color.BLACK);

				return textView;
			}
		};
	}
}
