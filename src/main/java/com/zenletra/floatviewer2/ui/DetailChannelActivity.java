/*
 * Shows a channel's banner, avatar, name, subscriber text and video count above two tabs, one for
 * videos and one for playlists, all built from the ChannelObject in the launching intent. onCreate
 * runs the base setup first, then sets the layout and toolbar and reads the channel. bindViews
 * fills the header and calls setupViewPager, and only after that does applyTheme color the
 * toolbar, status bar and tab indicator. The hardware back key either asks the floating player to
 * show or closes the screen, while the toolbar arrow always closes it.
 */
package com.zenletra.floatviewer2.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.ChannelObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.ChannelVideoFragment;
import unnamed.ColorStyle;
import unnamed.ImageLoader;
import unnamed.NumberFormatter;
import unnamed.PlaylistFragment;
import unnamed.TabPagerAdapter;

public class DetailChannelActivity extends BaseAppCompatActivity implements View.OnClickListener {
    public Context context;
    /**
     * Starts as an empty ChannelObject and is replaced by the "channelObject" parcelable when the
     * intent carries extras.
     */
    public ChannelObject channel;
    public View rootView;
    public TabLayout tabLayout;
    public Toolbar toolbar;
    public AppSettings appSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_details_activity);

        //region :: Init toolbar, settings
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar arrow finishes directly and skips onBackPressed, so it never triggers the
        // floating player.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the slide-out animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        context = this;
        appSettings = new AppSettings(this);
        //endregion


        channel = new ChannelObject();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            channel = b.getParcelable("channelObject");
        }
        if (channel != null) {
            setTitle(channel.getName());
        }
        bindViews();
        // Must follow bindViews, because applyTheme uses tabLayout, which setupViewPager assigns.
        applyTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void bindViews() {
        appSettings = new AppSettings(context);
        //region :: Init views
        rootView = findViewById(R.id.view_root);
        TextView tvChannelName = findViewById(R.id.txt_channel_name);
        TextView tvSubscribed = findViewById(R.id.txt_subscribed);
        TextView tvVideos = findViewById(R.id.txt_video);
        ImageView imgBanner = findViewById(R.id.img_channel_banner);
        ImageView imgThumbnail = findViewById(R.id.img_channel_cover);

        //endregion

        //region :: Set image
        try {
            // A load that throws falls back to the default banner; otherwise placeholder and error
            // show that same image while loading or on failure.
            ImageLoader.get()
                    .load(channel.getBannerUrl())
                    .placeholder(R.drawable.thumb_banner_channel_default)
                    .error(R.drawable.thumb_banner_channel_default)
                    .into(imgBanner);
        } catch (Exception ex) {
            imgBanner.setImageResource(R.drawable.thumb_banner_channel_default);
        }
        try {
            // Same fallback pattern for the avatar, using the default avatar drawable.
            ImageLoader.get()
                    .load(channel.getThumbnailUrl())
                    .placeholder(R.drawable.default_user_avatar)
                    .error(R.drawable.default_user_avatar)
                    .into(imgThumbnail);
        } catch (Exception ex) {
            imgThumbnail.setImageResource(R.drawable.default_user_avatar);
        }


        //format numbers;
        tvChannelName.setText(channel.getName());
        tvSubscribed.setText(channel.getSubscribed());
        // A count above 1 gets the plural suffix and exactly 1 gets the singular, so a count of 1
        // reads as the formatted number plus " video".
        tvVideos.setText(
                channel.getVideoCount() > 1
                        ? NumberFormatter.format(channel.getVideoCount()) + " videos"
                        : NumberFormatter.format(channel.getVideoCount()) + " video");
        // A count of zero or less hides the line, so the text set above for those counts never
        // shows.
        if (channel.getVideoCount() <= 0) {
            tvVideos.setVisibility(View.GONE);
        } else {
            tvVideos.setVisibility(View.VISIBLE);
        }
        //endregion

        setupViewPager();

    }

    public final void setupViewPager() {
        ViewPager viewPager = findViewById(R.id.viewpager);
        // The adapter pairs fragments and titles by index: page 0 holds the videos and page 1 the
        // playlists.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        List<Fragment> fragments = new ArrayList<>();
        ChannelVideoFragment video = ChannelVideoFragment.newInstance(channel);
        PlaylistFragment playlist = PlaylistFragment.newInstance(channel);
        fragments.add(video);
        fragments.add(playlist);
        List<String> titles = new ArrayList<>();
        // Titles must match fragments in length and order; they label the tabs.
        titles.add("Video");
        titles.add("Playlist");
        adapter.setFragments(fragments, titles);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The limit equals the page count, 2, so both fragments stay alive while swiping instead
        // of being rebuilt.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        //region :: Init page indicator
        tabLayout = findViewById(R.id.tab_layout);

        // Passing false means the tabs are not rebuilt when the adapter reports data changes.
        tabLayout.setupWithViewPager(viewPager, false);
        //endregion
    }

    public final void applyTheme() {
        // Reads from appSettings, which onCreate and bindViews assign before this runs.
        ColorStyle colorStyle = appSettings.getColorStyle();
        toolbar.setBackgroundColor(colorStyle.getPrimaryColor());
        updateStatusBarColor(colorStyle);
        tabLayout.setSelectedTabIndicatorColor(colorStyle.getPrimaryColor());
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void updateStatusBarColor(ColorStyle colorStyle) {
        Window window = getWindow();
        // System-bar drawing is enabled and the translucent flag cleared so the status bar color
        // set next is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(colorStyle.getStatusBarColor());
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBackPressed() {
        //Check float screen
        if (appSettings.getPlayerMode() > 0) {
            Intent intent = new Intent("action.zenletra.viewer.INTENT_FLOAT_SHOW");
            intent.putExtra("showFloat", appSettings.getPlayerMode());
            sendBroadcast(intent);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }
}
