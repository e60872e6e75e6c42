/*
 * Keeps two drop targets in a full-screen overlay window for as long as the service runs. onCreate
 * adds the inflated view to the window manager and registers dragReceiver for six actions that
 * share one prefix. Each broadcast either shows or hides the whole overlay, or recolours one
 * target. onDestroy takes back both steps. Because the overlay cannot be touched, drags pass
 * through to whatever lies below it.
 */
package com.zenletra.floatviewer2.helper;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zenletra.floatviewer2.R;

import unnamed.DeviceUtils;

/**
 * The drop targets shown while the floating player is dragged: top = full screen, bottom = close.
 * PlayerServiceOnline's drag broadcasts show/hide them and light the one the player is over.
 */
public class ServiceFloating extends Service {
	public WindowManager windowManager;
	public View targetsView;

	/**
	 * Decides by action suffix alone. SHOW and HIDDEN toggle the whole overlay. Any other action
	 * picks a target by whether it ends in TOP, then takes the highlight value for MOVE_TO actions
	 * and the dim value for REMOVE_TO ones. Example: an action ending MOVE_TO_FLOATING_BOTTOM
	 * lights txt_floating_bottom, and the matching REMOVE_TO action dims it again.
	 */
	public BroadcastReceiver dragReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.endsWith("SHOW_DELETE_FLOATING") || action.endsWith("HIDDEN_DELETE_FLOATING")) {
				targetsView.setVisibility(action.endsWith("SHOW_DELETE_FLOATING") ? View.VISIBLE : View.GONE);
			} else {
				View target = targetsView.findViewById(action.endsWith("TOP") ? R.id.txt_floating_top : R.id.txt_floating_bottom);
				target.setBackgroundColor(action.contains("INTENT_MOVE_TO") ? 0xFFE53935 : 0x99000000);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		targetsView = LayoutInflater.from(this).inflate(R.layout.floating_targets, null);
		// Android O and later require TYPE_APPLICATION_OVERLAY for overlay windows, while older
		// releases use TYPE_PHONE; DeviceUtils.getOverlayWindowType makes the same choice.
		int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE
				: WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		// FLAG_NOT_TOUCHABLE lets touches fall through to the window below, and FLAG_NOT_FOCUSABLE
		// leaves key input with other windows; TRANSLUCENT lets the partly transparent target
		// colours show.
		windowManager.addView(targetsView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT));

		IntentFilter filter = new IntentFilter();
		for (String name : new String[] { "INTENT_SHOW_DELETE_FLOATING", "INTENT_HIDDEN_DELETE_FLOATING",
				"INTENT_MOVE_TO_FLOATING_TOP", "INTENT_REMOVE_TO_FLOATING_TOP", "INTENT_MOVE_TO_FLOATING_BOTTOM",
				"INTENT_REMOVE_TO_FLOATING_BOTTOM" }) {
			// Only these six prefixed actions reach dragReceiver, which is why it can test
			// suffixes without checking the prefix.
			filter.addAction("action.zenletra.viewer." + name);
		}
		DeviceUtils.registerNotExported(this, dragReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver goes before the view, so no later broadcast recolours a view that is no
		// longer attached.
		unregisterReceiver(dragReceiver);
		windowManager.removeView(targetsView);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means binders get no interface; the service only works when started.
		return null;
	}
}
