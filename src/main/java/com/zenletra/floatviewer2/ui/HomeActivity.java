/*
 * Splash-style entry screen that shows the app version, fetches a remote JSON configuration in a
 * RotationDelayTask, and then either opens MainActivity directly or reveals a start button.
 * onCreate seeds default colors, resets the launch counters and calls checkAppUpdate. When the
 * task finishes, onPostExecute posts code 1 to messageHandler, whose callback chooses between
 * auto-start and waiting for the user. readyToStart links that callback to onTouch, so a tap on
 * the main view only navigates once loading has ended. versionApp is filled by the background
 * fetch and handed to MainActivity as the "strVersionApp" extra.
 */
package com.zenletra.floatviewer2.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenletra.floatviewer2.MainActivity;
import com.zenletra.floatviewer2.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import unnamed.AppSettings;
import unnamed.ColorStyle;
import unnamed.DefaultStyles;
import unnamed.DeviceUtils;
import unnamed.RotationDelayTask;

public class HomeActivity extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Only the message callback sets this to true, and only when auto-start is off; until then
     * touches on the main view are ignored.
     */
    public boolean readyToStart = false;
    public View mainView;
    public RotationDelayTask updateTask;
    public Button startButton;
    public ProgressBar progressBar;
    public AppSettings settings;
    /**
     * Stays empty when the fetch fails or the response has no "versionApp", so MainActivity then
     * receives an empty string.
     */
    public String versionApp = "";
    /**
     * Built on the thread that constructs the activity, which is the main thread, so the callback
     * may change views. Returning false lets the Handler's own no-op handleMessage run as well.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int code = message.getData().getInt("message");
            // Code 1 is the only code acted on; any other code is consumed with no effect. With
            // auto-start mode 1 the user never sees the button.
            if (code == 1){
                if (settings.getAutoStartMode() == 1){
                    openMainActivity();
                }else {
                    progressBar.setVisibility(View.GONE);
                    startButton.setVisibility(View.VISIBLE);
                    readyToStart = true;
                }
            }
            return false;
        }
    });

    /**
     * Wraps the code in a Bundle under the "message" key, the same key the callback reads back.
     */
    public void sendMessageCode(int code){
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt("message",code);
        message.setData(data);
        messageHandler.sendMessage(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        this.settings = new AppSettings(this);
        // A toolbar color of 0 is treated as "no style saved yet", so the default style is stored
        // before the style is read below.
        if (settings.getColorStyle().getToolbarColor() == 0){
            settings.setColorStyle(DefaultStyles.getDefaultStyle());
        }
        // Both launch counters are reset to 0 each time this screen is created.
        settings.setLaunchCount(0);
        settings.setLaunchState(0);

        ColorStyle selectedColor = settings.getColorStyle();
        mainView = findViewById(R.id.view_main);
        mainView.setOnTouchListener(this);

        progressBar = findViewById(R.id.progressBar);

        startButton = findViewById(R.id.btn_start_app);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainActivity();
            }
        });

        TextView txtVersion = findViewById(R.id.txt_version_app);
        // If the package lookup fails, the version label keeps its layout text.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            txtVersion.setText("Version " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        applyStatusBarTheme(selectedColor);

        checkAppUpdate();

    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (readyToStart) {
            openMainActivity();
        }
        return false;
    }


    // Fetches the remote app configuration and stores its values in the settings.
    public final void checkAppUpdate() {
        // Cancelling an earlier task first means two fetches do not both write the settings and
        // post code 1 twice.
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
        // Hides the button and shows the spinner until the message callback reverses this.
        startButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        updateTask = new RotationDelayTask(this) {
            @Override
            public void doInBackground() {
                try {
                    // The base URL comes from DeviceUtils.decodeString, and the package query
                    // value is appended to it.
                    String apiBaseUrl = DeviceUtils.decodeString("aHR0cHM6Ly9pb3NwYXJzZXIyLmNvbS9zMC9hcGkvU2VydmljZXMvQXBwaW9zL2FkbW9kaW9zX25ldz9wYWNrYWdlPQ==");
                    String url = apiBaseUrl + "com.zenletra.floatviewer7update";
                    final Request request = new Request.Builder()
                            .url(url)
                            .build();
                    OkHttpClient client;
                    client = new OkHttpClient();
                    // execute() blocks until the response arrives, which is why the call sits
                    // inside doInBackground rather than on the main thread.
                    Response response = client.newCall(request).execute();
                    String strJson = response.body().string();
                    // Only a non-empty body that contains "packageName" is parsed; any other body
                    // leaves every setting untouched.
                    if (!TextUtils.isEmpty(strJson) && strJson.contains("packageName")) {
                        JSONObject jSettings = new JSONObject(strJson);
                        // Each key is read in its own try, so a missing or mistyped field only
                        // skips that one setter. For example, if "isHD" is absent, the keys after
                        // it are still stored.
                        try {
                            versionApp = jSettings.getString("versionApp");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            settings.setInterstitialType(jSettings.getInt("admodLarge"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            settings.setIsHD(jSettings.getInt("isHD"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            settings.setLoadMode(jSettings.getInt("isParserOnlineGD"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            settings.setBannerType(jSettings.getInt("admodSmall"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            settings.setDeveloperId(jSettings.getString("developer"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            settings.setTag1(jSettings.getString("tag1"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            settings.setTag2(jSettings.getString("tag2"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            settings.setTag3(jSettings.getInt("tag3"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            settings.setTag4(jSettings.getInt("tag4"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            settings.setTag5(jSettings.getString("tag5"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            settings.setTag7(jSettings.getInt("tag7"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            settings.setTag9(jSettings.getString("tag9"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            settings.setTag10(jSettings.getInt("tag10"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                } catch (Exception e) {
                    // Network, body and JSON-parse failures are only logged, and doInBackground
                    // then returns normally.
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                // onPostExecute does not check the fetch result, so code 1 is also posted after a
                // failed fetch.
                sendMessageCode(1);
            }
        };
        updateTask.start();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void applyStatusBarTheme(ColorStyle selectedColor) {
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // status bar is not translucent.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(selectedColor.getStatusBarColor());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateTask != null) updateTask.cancel();
        // Dropping queued messages stops a pending code 1 from opening MainActivity after this
        // screen is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
    }

    public final void openMainActivity() {
        Intent intent = new Intent(HomeActivity.this, MainActivity.class);
        intent.putExtra("strVersionApp", versionApp);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
