/*
 * Theme picker that lists the color styles from DeviceUtils.getColorStyles and previews the tapped
 * one on the toolbar and status bar. selectTheme only changes the preview and selectedTheme.
 * Nothing is stored until the done menu item calls saveTheme, which writes the style to
 * AppSettings and broadcasts the color-change action before the screen closes. Leaving by the up
 * arrow discards the preview.
 */
package com.zenletra.floatviewer2.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.R;

import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.ColorStyle;
import unnamed.DeviceUtils;
import unnamed.ScreenUtils;
import unnamed.ThemeAdapter;

public class ThemeActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public RecyclerView themeList;
    public int cellSize;
    public ArrayList<ColorStyle> themes;
    public ThemeAdapter themeAdapter;
    public AppSettings settings;
    public ColorStyle selectedTheme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_activity);

        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

	setTitle("Theme");

        this.settings = new AppSettings(this);
        selectedTheme = settings.getColorStyle();

        // Each row is an eighth of the usable height. For example, 1920 px minus a 72 px status
        // bar and a 144 px navigation bar leaves 1704 px, giving 213 px rows.
        this.cellSize = getAvailableHeight() / 8;
        // Themes must be loaded before the adapter is built, because the adapter receives this
        // list.
        loadThemes();

        this.themeList = findViewById(R.id.recycler_view);
        this.themeList.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        this.themeList.setLayoutManager(layoutManager);

        this.themeAdapter = new ThemeAdapter(this, this.cellSize, this.themes);
        this.themeAdapter.setOnItemClickListener(new ThemeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                ThemeActivity.this.themeAdapter.setSelectedPosition(pos);
                selectTheme(pos);
            }
        });

        this.themeList.setAdapter(themeAdapter);
        // The saved style's index is used as the list position, so it must match that style's
        // place in the list returned by getColorStyles.
        themeAdapter.setSelectedPosition(selectedTheme.getIndex());
        selectTheme(selectedTheme.getIndex());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_theme, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_done) {
            saveTheme();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void selectTheme(int pos) {
        // Only the preview and selectedTheme change here; the stored settings stay as they were.
        selectedTheme = themes.get(pos);
        toolbar.setBackgroundColor(selectedTheme.getToolbarColor());
        applyStatusBarTheme(selectedTheme);
    }

    public final void saveTheme() {
        this.settings.setColorStyle(this.selectedTheme);
        Toast.makeText(this, "Change theme successfully", Toast.LENGTH_SHORT).show();
        // Sent after the save, so receivers that read the settings get the new style.
        sendBroadcast(new Intent("action.zenletra.viewer.INTENT_CHANGE_COLOR_STYLE"));
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void applyStatusBarTheme(ColorStyle theme) {
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(theme.getStatusBarColor());
    }

    public final void loadThemes() {
        this.themes = DeviceUtils.getColorStyles();
    }

    public int getAvailableHeight() {
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // Subtracts the status bar and navigation bar heights from the full display height to get
        // the space left for the list.
        return (size.y - ScreenUtils.getStatusBarHeight(this) - ScreenUtils.getNavigationBarHeight(this));
    }

}
