/*
 * Runs the app's main screen: a three-page pager (discover, search, more) under a scrolling
 * toolbar, with a bottom tab bar, a side drawer, a floating search bar with live suggestions, and
 * banner and interstitial ads. onCreate sets things up in a fixed order: it starts the floating
 * services or asks for overlay permission, binds views, builds the pager, applies the theme,
 * creates the loading dialog, initialises IronSource, may request a startup interstitial, and
 * registers the broadcast receiver. The currentTab field drives selectTab, icon tinting and
 * onBackPressed. The searchQuery and searchSubmitted fields coordinate the text watcher, the
 * suggestion task and performSearch. Broadcasts from elsewhere in the app re-theme the screen,
 * trigger or hide ads, and open the playlist dialog, while IronSource reports interstitial
 * progress through the listener methods at the end.
 */
package com.zenletra.floatviewer2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdSettings;
import com.google.android.material.appbar.AppBarLayout;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.zenletra.floatviewer2.helper.PlayerServiceOnline;
import com.zenletra.floatviewer2.helper.ServiceFloating;
import com.zenletra.floatviewer2.model.VideoObject;
import com.zenletra.floatviewer2.ui.BaseAppCompatActivity2;
import com.zenletra.floatviewer2.ui.ThemeActivity;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

import unnamed.AboutAdapter;
import unnamed.CategoryAdapter;
import unnamed.ColorStyle;
import unnamed.DeviceUtils;
import unnamed.DiscoverFragment;
import unnamed.MoreFragment;
import unnamed.PlaylistDialogs;
import unnamed.ResourceCompat;
import unnamed.RotationDelayTask;
import unnamed.SearchFragment;
import unnamed.SettingsAdapter;
import unnamed.SettingsDialog;
import unnamed.SuggestionItem;
import unnamed.SuggestionParser;
import unnamed.SuggestionsAdapter;
import unnamed.TabPagerAdapter;
import unnamed.UpdateDialog;
import unnamed.AppSettings;

/**
 * Acts as the click listener for the three bottom tabs and as the IronSource interstitial
 * listener, registered in initIronSource, so that ad load, show and close events come back to the
 * methods near the end of the class.
 */
public class MainActivity extends BaseAppCompatActivity2
        implements View.OnClickListener, InterstitialListener {
    /**
     * Static, so it is shared by every instance; onCreate sets it back to true. The category click
     * handler clears it after showing one StartApp ad, which limits that click path to one ad per
     * activity creation when the StartApp type is 3.
     */
    public static boolean adAllowed = true;
    /**
     * Passed together with the advertiser id to IronSource.init through
     * initIronSourceWithAdvertiser.
     */
    public final String appKey = "YOUR_IRONSOURCE_APP_KEY";
    public final String logTag = "MainActivity";

    // Main Views

    public Toolbar toolbar;
    public AppBarLayout appBar;

    // Bottom

    public ImageView discoverIcon;
    public ImageView searchIcon;
    public ImageView moreIcon;
    public TextView discoverText;
    public TextView searchText;
    public TextView moreText;

    public LinearLayout discoverTab;
    public LinearLayout searchTab;
    public LinearLayout moreTab;
    public View tabRootView;
    /**
     * These three indices must match the order in which setupViewPager adds fragments, and the
     * literal cases 0, 1 and 2 in selectTab, because a pager position is stored straight into
     * currentTab.
     */
    public int tabDiscover = 0;
    public int tabSearch = 1;
    public int tabMore = 2;

    /**
     * Only selectTab changes this field; onBackPressed and tintBottomIcons branch on it.
     */
    public int currentTab = tabDiscover;

    // Fragments

    public DiscoverFragment discoverFragment;
    public SearchFragment searchFragment;
    public MoreFragment moreFragment;

    public ViewPager viewPager;

    // Drawer

    public TextView versionText;
    public View navHeaderView;

    // Searching
    public View floatingSearchView;
    /**
     * A full-screen view behind the search bar; its black ColorDrawable is faded between alpha 0
     * and 150 while the search bar expands or collapses.
     */
    public View dimBackground;
    public ColorDrawable dimDrawable;
    public EditText searchBar;
    public ImageView leftActionView;
    public ImageView clearButton;
    public RecyclerView suggestionsList;

    public SuggestionsAdapter suggestionsAdapter;
    public InputMethodManager inputMethodManager;

    /**
     * Mirrors the search bar text. The text watcher updates it on every change, including
     * programmatic setText calls, and the back and focus logic checks it for emptiness.
     */
    public String searchQuery = "";
    /**
     * Set to true by performSearch before it writes the chosen query into the bar, so that write
     * does not request suggestions; reset to false whenever the bar gains focus.
     */
    public boolean searchSubmitted;

    public ColorStyle currentTheme;
    public Activity activity2;
    public AppSettings settings2;
    /**
     * Cleared by performSearch so that a pending suggestion lookup is cancelled once a search is
     * submitted.
     */
    public RotationDelayTask suggestionTask;
    /**
     * Null until createLoadingDialog runs in onCreate; showLoadingDialog and dismissLoadingDialog
     * both check for null before using it.
     */
    public AlertDialog loadingDialog;

    public FrameLayout bannerFooter;
    /**
     * Chooses a behaviour by comparing the intent action with the strings registered in
     * registerActionReceiver: re-theme, first-run ads, banner removal, or the add-to-playlist
     * dialog for a VideoObject parcelled under the "videoObject" extra.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.zenletra.viewer.INTENT_CHANGE_COLOR_STYLE")) {
                // After color style changed, apply this.
                applyTheme();
            } else if (action.equals("action.zenletra.viewer.INTENT_SHOW_ADS_BACK_PLAYER")) {
                // Shows ads only while the stored launch count is still 0; see showFirstRunAds.
                showFirstRunAds();
                Log.e("BroadcastReceiver = ", "showAdsBackPlayer");
            } else if ("action.zenletra.viewer.INTENT_HIDDEN_ADS_WHEN_PLAYING".equals(action)) {
                hideBannerAd();
            } else if ("action.zenletra.viewer.INTENT_SHOW_DIALOG_ADD_PLAYLIST".equals(action)) {
                VideoObject videoObject = intent.getParcelableExtra("videoObject");
                PlaylistDialogs.showAddToPlaylistDialog(MainActivity.this, videoObject);
            }
        }
    };
    public IronSourceBannerLayout bannerLayout;

    /**
     * Called near the end of onCreate, after every view the handlers touch is bound, and undone in
     * onDestroy. On API 26 and up the flagged overload is used with RECEIVER_NOT_EXPORTED; older
     * versions have only the overload without flags.
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.zenletra.viewer.INTENT_CHANGE_COLOR_STYLE");
        intentFilter.addAction("action.zenletra.viewer.INTENT_SHOW_ADS_BACK_PLAYER");
        intentFilter.addAction("action.zenletra.viewer.INTENT_HIDDEN_ADS_WHEN_PLAYING");
        intentFilter.addAction("action.zenletra.viewer.ACTION_ITEM_LISTVIEW_CLICKED");
        intentFilter.addAction("action.zenletra.viewer.INTENT_SHOW_DIALOG_ADD_PLAYLIST");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(actionReceiver, intentFilter);
    }

    // Apply Theme

    public final void tintBottomIcons(ColorStyle colorStyle) {
        if (currentTab == tabDiscover) {
            discoverIcon.setColorFilter(colorStyle.getPrimaryColor());
            searchIcon.setColorFilter(ResourceCompat.getColor(this, R.color.menu_bottom_content_normal));
            moreIcon.setColorFilter(ResourceCompat.getColor(this, R.color.menu_bottom_content_normal));
        } else if (currentTab == tabSearch) {
            discoverIcon.setColorFilter(ResourceCompat.getColor(this, R.color.menu_bottom_content_normal));
            searchIcon.setColorFilter(colorStyle.getPrimaryColor());
            moreIcon.setColorFilter(ResourceCompat.getColor(this, R.color.menu_bottom_content_normal));
        } else if (currentTab == tabMore) {
            discoverIcon.setColorFilter(ResourceCompat.getColor(this, R.color.menu_bottom_content_normal));
            searchIcon.setColorFilter(ResourceCompat.getColor(this, R.color.menu_bottom_content_normal));
            moreIcon.setColorFilter(colorStyle.getPrimaryColor());
        }
    }

    /**
     * Reads the colour style from settings again rather than reusing currentTheme, so the receiver
     * can call this after the style changes elsewhere. It needs the toolbar, the bottom-nav text
     * and icons and the drawer header to be bound already, which is why onCreate calls it after
     * every bind step.
     */
    public void applyTheme() {
        currentTheme = settings2.getColorStyle();
        applyStatusBarColor(currentTheme);
        toolbar.setBackgroundColor(currentTheme.getPrimaryColor());
        applyBottomNavColors(currentTheme);
        navHeaderView.setBackgroundColor(currentTheme.getPrimaryColor());
    }

    /**
     * Runs a task that sleeps 1500 ms in doInBackground and then starts PlayerServiceOnline from
     * onPostExecute. Callers start ServiceFloating first, so the player service is requested about
     * 1.5 s after the floating service.
     */
    public final void startPlayerServiceDelayed() {

        RotationDelayTask startPlayerTask = new RotationDelayTask(this) {
            @Override
            public void doInBackground() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                // activity2 is assigned in onCreate before any call that leads here, so it is set
                // by the time this runs.
                MainActivity.this.startService(new Intent(activity2, PlayerServiceOnline.class));
            }
        };

        startPlayerTask.start();
    }

    /**
     * Creates an IronSource banner and places it at index 0 of bannerFooter, filling the
     * container. The footer becomes visible only in onBannerAdLoaded, so a failed load leaves
     * whatever visibility it had. bannerFooter must already be bound; initIronSourceAds calls
     * bindBannerFooter before this path runs.
     */
    public final void loadBannerAd() {
        // instantiate IronSourceBanner object, using the IronSource.createBanner API
        bannerLayout = IronSource.createBanner(this, ISBannerSize.BANNER);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // add IronSourceBanner to your container
        bannerFooter.addView(bannerLayout, 0, layoutParams);
        if (bannerLayout != null) {
            // set the banner listener
            bannerLayout.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    Log.d("MainActivity", "onBannerAdLoaded");
                    bannerFooter.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    Log.d("MainActivity", "onBannerAdLoadFailed " + error);
                }

                @Override
                public void onBannerAdClicked() {
                    Log.d("MainActivity", "onBannerAdClicked");
                }

                @Override
                public void onBannerAdScreenPresented() {
                    Log.d("MainActivity", "onBannerAdScreenPresented");
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    Log.d("MainActivity", "onBannerAdScreenDismissed");
                }

                @Override
                public void onBannerAdLeftApplication() {
                    Log.d("MainActivity", "onBannerAdLeftApplication");
                }
            });
            // Starts the asynchronous load; the results arrive through the BannerListener set just
            // above.
            IronSource.loadBanner(bannerLayout);
        } else {
            Toast.makeText(this, "Banner null", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Destroys the IronSource banner, then detaches it from the footer and collapses the footer
     * with GONE so it takes no layout space. The receiver reaches this through hideBannerAd.
     */
    public final void removeBannerAd() {
        // Destroy the Banner
        IronSource.destroyBanner(bannerLayout);
        if (bannerFooter != null) {
            bannerFooter.removeView(this.bannerLayout);
            bannerFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Used while the search tab is shown. Setting SCROLL_FLAG_NO_SCROLL pins the toolbar, and
     * removing the pager's behaviour stops the CoordinatorLayout from offsetting the pager as the
     * app bar moves, so the floating search view keeps a fixed position.
     */
    public final void disableToolbarScroll() {
        AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        toolbarLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        toolbar.setLayoutParams(toolbarLayoutParams);

        CoordinatorLayout.LayoutParams viewPagerLayoutParams = (CoordinatorLayout.LayoutParams) viewPager
                .getLayoutParams();
        viewPagerLayoutParams.setBehavior(null);
        viewPager.setLayoutParams(viewPagerLayoutParams);
    }

    /**
     * Undoes disableToolbarScroll for the discover and more tabs. SCROLL plus ENTER_ALWAYS lets
     * the toolbar scroll off with the content and come back on any downward scroll. Fresh
     * AppBarLayout.Behavior and ScrollingViewBehavior objects restore the coupling between the app
     * bar and the pager.
     */
    public final void enableToolbarScroll() {
        AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        toolbarLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        toolbar.setLayoutParams(toolbarLayoutParams);

        CoordinatorLayout.LayoutParams appbarLayoutParams = (CoordinatorLayout.LayoutParams) appBar
                .getLayoutParams();
        appbarLayoutParams.setBehavior(new AppBarLayout.Behavior());
        appBar.setLayoutParams(appbarLayoutParams);

        CoordinatorLayout.LayoutParams viewPagerLayoutParams = (CoordinatorLayout.LayoutParams) viewPager
                .getLayoutParams();
        viewPagerLayoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior(viewPager.getContext(), null));
        viewPager.setLayoutParams(viewPagerLayoutParams);
    }

    /**
     * Fades the dim overlay's alpha from start to end over 350 ms. When fading in (start < end)
     * the overlay becomes clickable, so taps on it do not reach the content behind; when fading
     * out it stops being clickable at once. For example, expandSearchView passes 0 to 150, which
     * is about 59% black and clickable, and collapse passes 150 to 0. The listener is optional.
     */
    public final void animateDimAlpha(int start, int end, Animator.AnimatorListener animatorListener) {
        if (start < end) {
            dimBackground.setClickable(true);
        } else {
            dimBackground.setClickable(false);
        }

        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                dimDrawable.setAlpha(value);
            }
        });
        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }
        animator.setDuration(350);
        animator.start();
    }

    /**
     * Binds the banner footer before initIronSourceWithAdvertiser because initIronSource may load
     * a banner into it or hide it. validateIntegration runs the SDK's own integration checks and
     * reports them to the log.
     */
    public final void initIronSourceAds() {
        Log.e("MainActivity ", "firstInitIronsourceAds 01");
        IntegrationHelper.validateIntegration(this);

        bindBannerFooter();
        initIronSourceWithAdvertiser();

        IronSource.getAdvertiserId(this);
        IronSource.shouldTrackNetworkState(this, true);
    }

    /**
     * The previous task is cancelled and dropped before a new one starts, so suggestionTask holds at
     * most one suggestion task. performSearch relies on this field to drop it.
     */
    public final void searchSuggestions(String query) {
        // Drops any earlier lookup so a fast typist does not start one task per keystroke that all
        // stay alive.
        if (suggestionTask != null) {
            suggestionTask.cancel();
            suggestionTask = null;
        }

        // The anonymous task captures this call's query. doInBackground parses suggestions for it,
        // and onPostExecute replaces the adapter's list with the result.
        suggestionTask = new RotationDelayTask(this) {
            public List<SuggestionItem> items = new ArrayList<>();

            @Override
            public void doInBackground() {
                items = SuggestionParser.parse(query);
                Log.e("MainActivity ", " lists .size = " + items.size());
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                suggestionsAdapter.setItems(items);
            }
        };
        suggestionTask.start();
    }

    /**
     * Builds the dialog body in code: a vertical LinearLayout padded 80, 50, 50, 0 in raw pixels,
     * holding the app name at 18sp and "Version : x" at 16sp. If the package lookup fails, the
     * version view stays empty. Reached from about-list item 4.
     */
    public final void showAboutDialog() {
        AlertDialog.Builder aboutDialog = new AlertDialog.Builder(activity2);
        aboutDialog.setTitle("About");
        LinearLayout aboutBody = new LinearLayout(activity2);
        ViewGroup.LayoutParams aboutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        aboutBody.setLayoutParams(aboutParams);
        aboutBody.setOrientation(LinearLayout.VERTICAL);
        aboutBody.setPadding(80, 50, 50, 0);
        TextView titleView = new TextView(activity2);
        ViewGroup.LayoutParams titleParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleParams);

        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setText("" + activity2.getResources().getString(R.string.app_name));

        TextView versionView = new TextView(activity2);
        ViewGroup.LayoutParams versionParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        versionView.setLayoutParams(versionParams);
        versionView.setTextColor(Color.BLACK);
        versionView.setTextSize(16);
        try {
            PackageInfo pInfo = activity2.getPackageManager().getPackageInfo(activity2.getPackageName(), 0);
            String version = pInfo.versionName;
            versionView.setText("Version : " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        aboutBody.addView(titleView);
        aboutBody.addView(versionView);
        aboutDialog.setView(aboutBody);
        aboutDialog.setNegativeButton("Ok", null);

        final AlertDialog dialog = aboutDialog.create();
        // The button tint is applied after show() because an AlertDialog creates its buttons only
        // once it has been shown.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(currentTheme.getPrimaryColor());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(currentTheme.getPrimaryColor());
    }

    // Events

    public final void hideBannerAd() {
        removeBannerAd();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden. The interstitial closed,
     * load-failed and show-failed callbacks call it so the spinner shown by showLoadingDialog goes
     * away.
     */
    public final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Animates the search view's left margin from its current value to actionbar_default_size over
     * 300 ms, hiding the left action icon as the animation starts, and fades the dim overlay from
     * 150 to 0. Each animation frame changes the shared LayoutParams object, and requestLayout
     * makes the new margin take effect.
     */
    public final void collapseSearchView() {

        int padding = getResources()
                .getDimensionPixelOffset(R.dimen.actionbar_default_size);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatingSearchView.getLayoutParams();

        ValueAnimator animator = ValueAnimator.ofInt(params.leftMargin, padding);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.leftMargin = (int) valueAnimator.getAnimatedValue();
                floatingSearchView.requestLayout();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                leftActionView.setVisibility(View.GONE);
            }
        });

        animator.setDuration(300);
        animator.start();
        animateDimAlpha(150, 0, null);
    }

    // Binding UI
    public final void bindAppBar() {
        appBar = findViewById(R.id.appBarLayout);
    }

    /**
     * Each tab container uses this activity as its click listener, so taps go to onClick, which
     * maps the view id to selectTab.
     */
    public final void bindBottomNav() {
        tabRootView = findViewById(R.id.layout_tab_root);

        discoverTab = findViewById(R.id.ll_bottom_discover);
        discoverTab.setOnClickListener(this);

        searchTab = findViewById(R.id.ll_bottom_search);
        searchTab.setOnClickListener(this);

        moreTab = findViewById(R.id.ll_bottom_more);
        moreTab.setOnClickListener(this);

        discoverIcon = findViewById(R.id.ic_bottom_discover);
        searchIcon = findViewById(R.id.ic_bottom_search);
        moreIcon = findViewById(R.id.ic_bottom_more);

        discoverText = findViewById(R.id.txt_bottom_discover);
        searchText = findViewById(R.id.txt_bottom_search);
        moreText = findViewById(R.id.txt_bottom_more);
    }

    /**
     * Expects a "strVersionApp" extra made of fields separated by semicolons. The first field is
     * parsed as an int, and any value other than 0 shows a non-cancelable UpdateDialog that
     * receives the whole string. For example, "1;…" shows the dialog and "0;…" does not. A missing
     * or empty extra skips everything, and a first field that is not an integer makes parseInt
     * throw NumberFormatException, which is not caught here.
     */
    public final void showUpdateDialogIfNeeded() {
        String strVersionApp = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            strVersionApp = extras.getString("strVersionApp");
        }

        if (!TextUtils.isEmpty(strVersionApp)) {
            String[] fields = strVersionApp.split(";");
            int versionFlag = Integer.parseInt(fields[0]);
            if (versionFlag != 0) {
                UpdateDialog updateDialog = new UpdateDialog();
                Bundle args = new Bundle();
                args.putString("strVersionApp", strVersionApp);
                updateDialog.setArguments(args);
                updateDialog.setCancelable(false);
                updateDialog.show(getSupportFragmentManager(), "dialogupdates");
            }
        }
    }

    /**
     * Built once in onCreate before the ad setup, so the showLoadingDialog calls reached from
     * showStartupAds find it. It cannot be cancelled by the user, only dismissed in code, and its
     * transparent window background leaves only the inflated layout visible.
     */
    public final void createLoadingDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_loading, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(view);
        loadingDialog = builder.create();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // Search bar
    public final void bindSearchBar() {
        // Starts with the overlay at alpha 0, so the dim view is present in the layout but
        // invisible until expandSearchView fades it in.
        floatingSearchView = findViewById(R.id.floating_search_view);
        dimBackground = findViewById(R.id.dim_background);

        dimDrawable = new ColorDrawable(Color.BLACK);
        dimDrawable.setAlpha(0);
        dimBackground.setBackground(dimDrawable);

        searchBar = findViewById(R.id.search_bar_text);
        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus clears searchSubmitted so typing produces suggestions again.
                // Losing focus collapses the bar only when the query is empty, so a submitted
                // search keeps the bar expanded with its query shown.
                if (hasFocus) {
                    searchSubmitted = false;
                    expandSearchView();
                } else {
                    if (TextUtils.isEmpty(searchQuery)) {
                        collapseSearchView();
                    }
                }
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchQuery = s.toString();
                // Suggestions are requested only for user edits: the bar must have focus and no
                // search may have just been submitted. performSearch sets searchSubmitted before
                // calling setText, so its own write is skipped here.
                if (searchBar.hasFocus() && !searchSubmitted) {
                    if (TextUtils.isEmpty(searchQuery)) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    searchSuggestions(searchQuery);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's search key or Enter, submits the
                // current query. Returning true consumes the event in both cases, so the editor's
                // default action does not also run.
                if (!TextUtils.isEmpty(searchQuery)) {
                    performSearch(searchQuery);
                } else {
                    Toast.makeText(activity2, "Please enter a keyword to search!",
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        leftActionView = findViewById(R.id.left_action);
        clearButton = findViewById(R.id.clear_btn);
        clearButton.setVisibility(View.GONE);

        leftActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query is emptied before clearFocus(), so when the focus listener fires it
                // also takes its collapse branch; this click then collapses again explicitly.
                searchQuery = "";
                searchBar.setText("");
                searchBar.clearFocus();
                searchFragment.resetSearch();
                collapseSearchView();
                clearButton.setVisibility(View.GONE);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the search open after clearing it. expandSearchView is called explicitly
                // because, if the bar already has focus, requestFocus causes no focus change and
                // the focus listener does not fire.
                searchQuery = "";
                searchFragment.resetSearch();
                searchBar.setText("");
                searchBar.requestFocus();
                expandSearchView();
            }
        });

        // Puts the search bar into its collapsed starting state with the left action hidden and
        // the overlay transparent.
        collapseSearchView();

        suggestionsAdapter = new SuggestionsAdapter(this);
        suggestionsList = findViewById(R.id.suggestions_list);
        suggestionsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        suggestionsList.setLayoutManager(layoutManager);
        suggestionsList.setAdapter(suggestionsAdapter);

        // Tapping a suggestion stores its query and submits it the same way as the keyboard action
        // does.
        suggestionsAdapter.setOnItemClickListener(new SuggestionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                searchQuery = suggestionsAdapter.getItems().get(position).getQuery();
                performSearch(searchQuery);
            }
        });
    }

    /**
     * Registers this activity as the interstitial listener and sets the user id before
     * IronSource.init, so callbacks for loads requested later reach this class. Banner types 1 and
     * 2 both load the same banner. Any other type, or ad-free mode, collapses the footer instead.
     */
    public final void initIronSource(String appKey, String advertiserId) {
        IronSource.setInterstitialListener(this);
        IronSource.setUserId(advertiserId);
        IronSource.init(this, appKey);

        if (!settings2.isAdFree()) {
            if (settings2.getBannerType() == 1) {
                loadBannerAd();
            } else if (settings2.getBannerType() == 2) {
                loadBannerAd();
            } else {
                bannerFooter.setVisibility(View.GONE);
            }
        } else {
            bannerFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the drawer: the version text in the header, the header colour, and three lists for
     * categories, settings and about items. currentTheme must already be set, which onCreate does
     * before calling this. Nested scrolling is turned off on each list so that they scroll
     * together with the drawer's container instead of on their own.
     */
    public final void bindDrawerContent() {
        navHeaderView = findViewById(R.id.view_nav_header);

        versionText = findViewById(R.id.txt_email);
        versionText.setText("");

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            // If the package lookup fails, the text keeps the empty value set just above.
            versionText.setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        initNavHeader();
        navHeaderView.setBackgroundColor(currentTheme.getPrimaryColor());

        RecyclerView itemRecycler = findViewById(R.id.recycle_view_cate);
        itemRecycler.setHasFixedSize(true);
        itemRecycler.setNestedScrollingEnabled(false);
        itemRecycler.setLayoutManager(new LinearLayoutManager(this));
        CategoryAdapter categoryAdapter = new CategoryAdapter(this);
        itemRecycler.setAdapter(categoryAdapter);

        // Opening a category sets the screen title, loads the category's URL into the discover
        // fragment, marks the row selected, closes the drawer and returns the pager to tab 0.
        // discoverFragment is created later, in setupViewPager, but this listener reads it only
        // when a click happens, which is after onCreate has finished.
        categoryAdapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String title = categoryAdapter.getCategoryName(position);
                String url = categoryAdapter.getCategoryUrl(position);

                setTitle(title);

                discoverFragment.loadCategory(url, title);

                categoryAdapter.setSelectedIndex(position);
                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                drawerLayout.closeDrawer(GravityCompat.START);
                viewPager.setCurrentItem(0);

                // With StartApp type 3 an ad is shown only on the first category click after
                // creation; see adAllowed.
                if (settings2.getStartAppType() == 3) {
                    if (adAllowed) {
                        StartAppAd.showAd(MainActivity.this);
                        adAllowed = false;
                    }
                }
            }
        });

        // The screen starts on the first category's title with that row highlighted, to match the
        // discover tab's initial content.
        setTitle(categoryAdapter.getCategoryName(0));
        categoryAdapter.setSelectedIndex(0);

        RecyclerView settingsRecycler = findViewById(R.id.recycle_view_setting);
        settingsRecycler.setHasFixedSize(true);
        settingsRecycler.setNestedScrollingEnabled(false);
        settingsRecycler.setLayoutManager(new LinearLayoutManager(this));
        SettingsAdapter settingsAdapter = new SettingsAdapter(this);
        settingsRecycler.setAdapter(settingsAdapter);

        settingsAdapter.setOnItemClickListener(new SettingsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 opens the theme screen, 1 the settings dialog and 2 clears the cache.
                // Each of them also shows a StartApp ad when the type is 3, with no adAllowed
                // limit here. Any other position only closes the drawer.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(activity2, ThemeActivity.class);
                        startActivity(intent);

                        if (settings2.getStartAppType() == 3) {
                            StartAppAd.showAd(MainActivity.this);
                        }
                        break;
                    case 1:
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        SettingsDialog settingsDialog = new SettingsDialog();
                        settingsDialog.show(transaction, "dialog");

                        if (settings2.getStartAppType() == 3) {
                            StartAppAd.showAd(MainActivity.this);
                        }
                        break;
                    case 2:
                        DeviceUtils.clearCache(activity2);
                        if (settings2.getStartAppType() == 3) {
                            StartAppAd.showAd(MainActivity.this);
                        }
                        break;
                }

                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        RecyclerView aboutRecycler = findViewById(R.id.recycle_view_about);
        aboutRecycler.setHasFixedSize(true);
        aboutRecycler.setNestedScrollingEnabled(false);
        aboutRecycler.setLayoutManager(new LinearLayoutManager(this));
        AboutAdapter aboutAdapter = new AboutAdapter(this);
        aboutRecycler.setAdapter(aboutAdapter);

        aboutAdapter.setOnItemClickListener(new AboutAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions 0 and 1 open this package's store listing, the first as a plain link
                // and the second as the rate page. Position 2 shares the app, 3 opens the
                // developer page for the id stored in settings, and 4 shows the about dialog. The
                // drawer is closed after any tap.
                switch (position) {
                    case 0:
                        DeviceUtils.openUrl(activity2,
                                "https://play.google.com/store/apps/details?id=" + activity2.getPackageName());
                        break;
                    case 1:
                        DeviceUtils.openRatePage(activity2,
                                "https://play.google.com/store/apps/details?id=" + activity2.getPackageName());
                        break;
                    case 2:
                        DeviceUtils.shareApp(activity2);
                        break;
                    case 3:
                        DeviceUtils.openUrl(activity2,
                                "https://play.google.com/store/apps/developer?id=" + settings2.getDeveloperId());
                        break;
                    case 4:
                        showAboutDialog();
                        break;
                }

                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Creates the three fragments in the order that defines tabDiscover, tabSearch and tabMore.
     * Setting the offscreen limit to the page count (3) keeps every page alive, so switching tabs
     * does not rebuild the search results. selectTab(0) needs floatingSearchView, the bottom-nav
     * text and icons and currentTheme, all of which onCreate prepares before calling this.
     */
    public final void setupViewPager() {
        viewPager = findViewById(R.id.viewpager);

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        List<Fragment> tabFragmentList = new ArrayList<>();

        discoverFragment = new DiscoverFragment();
        searchFragment = new SearchFragment();
        moreFragment = new MoreFragment();

        tabFragmentList.add(discoverFragment);
        tabFragmentList.add(searchFragment);
        tabFragmentList.add(moreFragment);

        List<String> tabTitleList = new ArrayList<>();
        tabTitleList.add("Top");
        tabTitleList.add("Search");
        tabTitleList.add("More");

        tabPagerAdapter.setFragments(tabFragmentList, tabTitleList);
        viewPager.setAdapter(tabPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(tabPagerAdapter.getCount());
        selectTab(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes go through selectTab just as bottom-tab taps do, so currentTab, the tints
                // and the search view stay in step with the visible page.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // Binding Ads
    public final void bindBannerFooter() {
        // Must run before initIronSource, which shows or hides this container.
        bannerFooter = findViewById(R.id.banner_footer);
    }

    /**
     * Interstitial types 1 and 2 both show the loading dialog and request an IronSource
     * interstitial. The ad itself is shown later from onInterstitialAdReady, and the dialog is
     * dismissed when it closes or fails. Any other type does nothing.
     */
    public final void showInterstitialIfNeeded() {
        if (settings2.getInterstitialType() == 1) {
            showLoadingDialog();
            loadInterstitialAd();
        } else if (settings2.getInterstitialType() == 2) {
            showLoadingDialog();
            loadInterstitialAd();
        }
    }

    /**
     * Chooses by StartApp type: for 1 or 2 it runs the IronSource interstitial flow with the
     * loading dialog, for 3 it shows a StartApp ad directly with no loading dialog, and any other
     * value shows nothing.
     */
    public final void showAdsBackPlayer() {
        Log.e("MainActivity ", "loadAdsBackPlayer = " + settings2.getStartAppType());

        if (settings2.getStartAppType() == 1) {
            showLoadingDialog();
            loadInterstitialAd();
        } else if (settings2.getStartAppType() == 2) {
            showLoadingDialog();
            loadInterstitialAd();
        } else if (settings2.getStartAppType() == 3) {
            StartAppAd.showAd(MainActivity.this);
        }
    }

    public final void loadInterstitialAd() {
        // Only requests a load; the listener callbacks registered in initIronSource report
        // readiness or failure.
        IronSource.loadInterstitial();
        Log.e("MainActivity", "loadInterstitialAdsIronSource 0001");
    }

    // UI Updating
    public final void applyBottomNavColors(ColorStyle colorStyle) {
        ColorStateList tabTextColorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        colorStyle.getPrimaryColor(),
                        ResourceCompat.getColor(MainActivity.this, R.color.menu_bottom_content_normal)
                }
        );

        discoverText.setTextColor(tabTextColorStateList);
        searchText.setTextColor(tabTextColorStateList);
        moreText.setTextColor(tabTextColorStateList);

        tintBottomIcons(colorStyle);
    }

    /**
     * Records the position and updates the toolbar mode, the search view visibility, the icon
     * tints and the label selection. Only position 1 shows the floating search view and pins the
     * toolbar. A position outside 0 to 2 changes only the pager and currentTab.
     */
    public final void selectTab(int position) {
        viewPager.setCurrentItem(position);
        currentTab = position;

        switch (position) {
            case 0:
                enableToolbarScroll();
                floatingSearchView.setVisibility(View.GONE);
                // currentTab has been updated above, so the tint follows the new tab.
                tintBottomIcons(currentTheme);
                discoverText.setSelected(true);
                searchText.setSelected(false);
                moreText.setSelected(false);
                break;
            case 1:
                floatingSearchView.setVisibility(View.VISIBLE);
                disableToolbarScroll();
                tintBottomIcons(currentTheme);
                discoverText.setSelected(false);
                searchText.setSelected(true);
                moreText.setSelected(false);
                break;
            case 2:
                enableToolbarScroll();
                tintBottomIcons(currentTheme);
                floatingSearchView.setVisibility(View.GONE);
                discoverText.setSelected(false);
                searchText.setSelected(false);
                moreText.setSelected(true);
                break;
        }
    }

    /**
     * setStatusBarColor takes effect only while the window draws system bar backgrounds and the
     * translucent status flag is off, which is why both flags are set before the colour.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void applyStatusBarColor(ColorStyle colorStyle) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // finally change the color
        window.setStatusBarColor(colorStyle.getStatusBarColor());
    }

    /**
     * Ad-free users skip the startup interstitial entirely.
     */
    public void showStartupAds() {
        if (!settings2.isAdFree()) {
            showInterstitialIfNeeded();
        }
    }

    /**
     * Acts only while the stored launch count is 0, then stores 1. For example, the first show-ads
     * broadcast with a count of 0 shows ads and saves 1, and later broadcasts find 1 and do
     * nothing.
     */
    public final void showFirstRunAds() {
        Log.e("MainActivity ", "getCount = " + settings2.getLaunchCount());

        if (settings2.getLaunchCount() == 0) {
            showAdsBackPlayer();
            settings2.setLaunchCount(1);
        }
    }

    // Search Events
    public final void expandSearchView() {
        // Mirrors collapseSearchView: the left margin goes to 0 over 300 ms so the bar spans the
        // full width, the left action icon appears as the animation starts, and the overlay fades
        // to alpha 150 and becomes clickable.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatingSearchView.getLayoutParams();

        ValueAnimator animator = ValueAnimator.ofInt(params.leftMargin, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.leftMargin = (int) valueAnimator.getAnimatedValue();
                floatingSearchView.requestLayout();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                leftActionView.setVisibility(View.VISIBLE);
            }
        });

        animator.setDuration(300);
        animator.start();

        animateDimAlpha(0, 150, null);
    }

    /**
     * Shared by the keyboard action and suggestion taps. The order matters: searchSubmitted is set
     * before setText so no new suggestion task starts, and the pending task is cancelled. The
     * query is written to the bar, the fragment is prepared and then searched, and clearing focus
     * leaves the bar expanded because the query is not empty. Finally the suggestion list is
     * emptied and the soft keyboard hidden.
     */
    public void performSearch(String query) {
        searchSubmitted = true;

        if (suggestionTask != null) {
            suggestionTask.cancel();
            suggestionTask = null;
        }

        animateDimAlpha(150, 0, null);
        searchBar.setText(query);
        searchFragment.prepareSearch();
        searchFragment.search(query);
        searchBar.clearFocus();
        suggestionsAdapter.setItems(new ArrayList<SuggestionItem>());
        inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1234 is the request code onCreate uses for the overlay-permission screen. If permission
        // is still missing on API 23 and up, the screen is opened again with the same code, so
        // this repeats until the user grants it. Once granted, the floating service starts and
        // then, after the delay, the player service.
        if (requestCode == 1234) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())), 1234);
                } else {
                    startService(new Intent(this, ServiceFloating.class));
                    startPlayerServiceDelayed();
                }
            }
        }
    }

    /**
     * super.onBackPressed is never called, so Back never finishes the activity by itself. Only the
     * exit dialog's "Exit" button calls finish(). When getPlayerMode() is positive, every tab
     * sends the float-show broadcast instead.
     */
    @Override
    public void onBackPressed() {
        // In each tab an open drawer is closed first, and that consumes the press.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (currentTab == tabDiscover) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if (settings2.getPlayerMode() > 0) {
                    Intent intent = new Intent("action.zenletra.viewer.INTENT_FLOAT_SHOW");
                    intent.putExtra("showFloat", settings2.getPlayerMode());
                    sendBroadcast(intent);
                } else {
                    // When the app is not ad-free this opens the exit dialog. When ad-free with a
                    // positive notification count it sends the user to the home screen and leaves
                    // this activity in place; with no notifications it broadcasts a
                    // notification-close action instead.
                    if (!settings2.isAdFree()) {
                        // Show warning dialog if back pressed
                        showExitDialog();
                    } else {
                        if (settings2.getNotificationCount() > 0) {
                            Intent home = new Intent(Intent.ACTION_MAIN);
                            home.addCategory(Intent.CATEGORY_HOME);
                            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(home);
                        } else {
                            Intent intentNotificationClose = new Intent("action.zenletra.viewer.ACTION_NOTIFICATION_CLOSE");
                            sendBroadcast(intentNotificationClose);
                        }
                    }
                }
            }
        } else if (currentTab == tabSearch) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if (settings2.getPlayerMode() > 0) {
                    Intent intent = new Intent("action.zenletra.viewer.INTENT_FLOAT_SHOW");
                    intent.putExtra("showFloat", settings2.getPlayerMode());
                    sendBroadcast(intent);
                } else {
                    // On the search tab, a focused bar or a non-empty query is reset first, using
                    // the same steps as the left action button, and that press goes no further.
                    if (searchBar.isFocused() || !TextUtils.isEmpty(searchQuery)) {
                        searchQuery = "";
                        searchBar.setText("");
                        searchBar.clearFocus();
                        collapseSearchView();
                        clearButton.setVisibility(View.GONE);
                        searchFragment.resetSearch();
                    } else {
                        if (!settings2.isAdFree()) {
                            // The exit dialog appears only when the fragment reports it can exit;
                            // otherwise this press does nothing here.
                            if (searchFragment.canExitSearch()) {
                                showExitDialog();
                            }
                        } else {
                            if (settings2.getNotificationCount() > 0) {
                                Intent home = new Intent(Intent.ACTION_MAIN);
                                home.addCategory(Intent.CATEGORY_HOME);
                                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(home);
                            } else {
                                Intent intentNotificationClose = new Intent("action.zenletra.viewer.ACTION_NOTIFICATION_CLOSE");
                                sendBroadcast(intentNotificationClose);
                            }
                        }
                    }
                }
            }
        } else if (currentTab == tabMore) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if (settings2.getPlayerMode() > 0) {
                    Intent intent = new Intent("action.zenletra.viewer.INTENT_FLOAT_SHOW");
                    intent.putExtra("showFloat", settings2.getPlayerMode());
                    sendBroadcast(intent);
                } else {
                    if (!settings2.isAdFree()) {
                        // As on the search tab, the fragment decides whether the exit dialog may
                        // appear; when canExit() is false the press does nothing here.
                        if (moreFragment.canExit()) {
                            showExitDialog();
                        }
                    } else {
                        if (settings2.getNotificationCount() > 0) {
                            Intent home = new Intent(Intent.ACTION_MAIN);
                            home.addCategory(Intent.CATEGORY_HOME);
                            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(home);
                        } else {
                            Intent intentNotificationClose = new Intent("action.zenletra.viewer.ACTION_NOTIFICATION_CLOSE");
                            sendBroadcast(intentNotificationClose);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Maps each tab container's view id to the matching tab index; clicks from any other view
        // are ignored.
        switch (view.getId()) {
            case R.id.ll_bottom_discover:
                selectTab(tabDiscover);
                break;
            case R.id.ll_bottom_search:
                selectTab(tabSearch);
                break;
            case R.id.ll_bottom_more:
                selectTab(tabMore);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disables StartApp test ads before any ad can be requested.
        StartAppSDK.setTestAdsEnabled(false);

        setContentView(R.layout.activity_main2);

        // Resets the static limit so each new activity instance may show one category-click
        // StartApp ad again.
        adAllowed = true;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getResources().getDisplayMetrics();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation button; syncState after registering the
        // listener makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // activity2, settings2 and currentTheme must be assigned before the service, bind and
        // theme steps below, all of which read them.
        activity2 = this;
        settings2 = new AppSettings(activity2);
        currentTheme = settings2.getColorStyle();

        settings2.setAppVisible(true);

        DeviceUtils.initDeviceInfo(activity2);

        // Start Float Service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 on, the floating service needs the overlay permission. Without it the
            // system settings screen is opened with request code 1234, and the services are
            // started later from onActivityResult. Below API 23 they start directly.
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), 1234);
            } else {
                startService(new Intent(this, ServiceFloating.class));
                startPlayerServiceDelayed();
            }
        } else {
            startService(new Intent(this, ServiceFloating.class));
            startPlayerServiceDelayed();
        }

        if (!DeviceUtils.isPermissionGranted(this)) {
            DeviceUtils.requestPermission(this);
        }

        // Used by performSearch to hide the soft keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        // The bottom nav and search bar are bound before setupViewPager because its selectTab(0)
        // call touches their views. The drawer is bound before the pager, but its category
        // listener reads discoverFragment only at click time.
        bindBottomNav();
        bindAppBar();
        bindSearchBar();
        bindDrawerContent();
        setupViewPager();

        applyTheme();

        // The loading dialog must exist before initIronSourceAds and showStartupAds, which may
        // show it.
        createLoadingDialog();

        initIronSourceAds();

        showStartupAds();
        // Registered only after every view is bound, so a broadcast arriving now cannot reach
        // applyTheme or hideBannerAd with views still unbound.
        registerActionReceiver();

        showUpdateDialogIfNeeded();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate; the two calls are paired one to one.
        super.onDestroy();
        settings2.setAppVisible(false);
        unregisterReceiver(actionReceiver);
    }

    @Override
    public void onInterstitialAdClicked() {
        Log.e("MainActivity", "AdClicked = " + IronSource.isInterstitialReady());
    }

    @Override
    public void onInterstitialAdClosed() {
        // Removes the spinner shown while the interstitial was loading.
        dismissLoadingDialog();
        Log.e("MainActivity", "AdClosed = " + IronSource.isInterstitialReady());
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        // A failed load also dismisses the spinner, so the user is not left behind a dialog that
        // cannot be cancelled.
        dismissLoadingDialog();
        Log.e("MainActivity ", "AdLoadFailed Failed = " + IronSource.isInterstitialReady());
    }

    @Override
    public void onInterstitialAdOpened() {
        Log.e("MainActivity ", "AdOpened = " + IronSource.isInterstitialReady());
    }

    /**
     * Decides what to show once the interstitial has loaded, based on the StartApp type: for 0, 1
     * or 2 the loaded IronSource interstitial is shown; for 3 a StartApp ad is shown in its place;
     * any other value shows nothing.
     */
    @Override
    public void onInterstitialAdReady() {
        Log.e("MainActivity", "onInterstitialAdReady 0002");
        if (settings2.getStartAppType() == 0) {
            Log.e("startapp = ", " no 1");
            showInterstitialAd();
        } else if (settings2.getStartAppType() == 1) {
            Log.e("startapp = ", " no 2");
            showInterstitialAd();
        } else if (settings2.getStartAppType() == 2) {
            Log.e("startapp = ", " no 3");
            showInterstitialAd();
        } else if (settings2.getStartAppType() == 3) {
            Log.e("startapp = ", " yes");
            StartAppAd.showAd(MainActivity.this);
        }
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        Log.e("MainActivity", "ShowFailed = " + IronSource.isInterstitialReady());
        // The loading dialog is dismissed here as well, so a failed show does not leave it on
        // screen.
        dismissLoadingDialog();
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        Log.e("MainActivity", "AdShowSucceeded = " + IronSource.isInterstitialReady());
    }

    /**
     * Together with onResume, onHomeKey, onRecentApps, onDestroy and the exit button, keeps the
     * app-visible flag in settings matching whether this screen is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        settings2.setAppVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        settings2.setAppVisible(true);

        // When not ad-free and the overlay is allowed (always below API 23), both services are
        // started again on every resume. Here the player service starts right away, not through
        // the 1.5 s delay used in onCreate.
        if (!settings2.isAdFree()) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(MainActivity.this)) {
                    startService(new Intent(this, ServiceFloating.class));
                    startService(new Intent(activity2, PlayerServiceOnline.class));
                }
            } else {
                startService(new Intent(this, ServiceFloating.class));
                startService(new Intent(activity2, PlayerServiceOnline.class));
            }
        }
    }

    /**
     * Does nothing if createLoadingDialog has not run yet.
     */
    public final void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * "Exit" marks the app as not visible and finishes the activity, the only path here that does.
     * "Ok" closes the dialog and opens this package's store listing. The dialog can also be
     * cancelled, which simply dismisses it.
     */
    public void showExitDialog() {
        AlertDialog.Builder builderExit = new AlertDialog.Builder(MainActivity.this);
        builderExit.setTitle(("Rate for us")).setMessage((activity2.getResources().getString(R.string.exit_app_messager)))
                .setCancelable(true).setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                settings2.setAppVisible(false);
                finish();
            }
        }).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                DeviceUtils.openUrl(activity2,
                        "https://play.google.com/store/apps/details?id=" + getPackageName());
            }
        });

        final AlertDialog alertDialog = builderExit.create();

        alertDialog.show();
        // Tinted after show(), since the dialog's buttons exist only from then on.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(currentTheme.getPrimaryColor());
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(currentTheme.getPrimaryColor());
    }

    /**
     * Shows the interstitial only if IronSource reports one ready; otherwise nothing is shown.
     */
    public void showInterstitialAd() {
        if (IronSource.isInterstitialReady()) {
            Log.e("MainActivity", "showInterstitial 777");
            IronSource.showInterstitial();
        }
        Log.e("MainActivity", "ready 99 = " + IronSource.isInterstitialReady());
    }

    /**
     * Reads the advertiser id and passes it with appKey to initIronSource, which uses it as the
     * IronSource user id.
     */
    public final void initIronSourceWithAdvertiser() {
        String advertiserId = IronSource.getAdvertiserId(this);
        initIronSource(appKey, advertiserId);
    }

    /**
     * Called by the base activity when the home key is pressed, so the visibility flag turns false
     * even before onPause runs.
     */
    @Override
    public void onHomeKey() {
        settings2.setAppVisible(false);
    }

    /**
     * Called by the base activity when the recent-apps screen is opened, and clears the visibility
     * flag the same way as onHomeKey.
     */
    @Override
    public void onRecentApps() {
        settings2.setAppVisible(false);
    }

    // The navigation header needs no extra setup.
    public final void initNavHeader() {}
}
