/*
 * Hosts the main screen. Three buttons swap three fragments into one container; in portrait it
 * adds an adaptive banner; it also runs an in-app update check, shows a rating prompt, and starts
 * services according to saved preferences. onCreate builds each fragment once and reuses it on
 * every button press. onResume continues the update begun in onCreate. onBackPressed needs two
 * presses within one second to exit.
 */
package com.lantetec.gamebooster;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.lantetec.gamebooster.fragments.BoosterFragment;
import com.lantetec.gamebooster.fragments.DeviceFragment;
import com.lantetec.gamebooster.fragments.SettingsFragment;
import com.lantetec.gamebooster.services.FPSService;
import com.lantetec.gamebooster.services.NotificationService;
import com.lantetec.gamebooster.services.StartupReceiver;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sanojpunchihewa.updatemanager.UpdateManager;

public class MainActivity extends AppCompatActivity {
    UpdateManager mUpdateManager;
    private AdView adView;
    DeviceFragment deviceFragment;
    BoosterFragment boosterFragment;
    SettingsFragment settingsFragment;
    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
     * the toast.
     */
    long back_pressed;
    Boolean isAutoStart;
    Boolean isNotify;
    Boolean isFPS;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The banner is created only in portrait, so in landscape adView stays null and loadBanner
        // is never called.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout frameLayout = findViewById(R.id.adLayout);
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
            frameLayout.addView(adView);
            loadBanner();
        }


        // Started here and continued in onResume, so this must be assigned before the first
        // onResume runs.
        mUpdateManager = UpdateManager.Builder(this);
        mUpdateManager.mode(1);
        mUpdateManager.start();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Each fragment instance is created once, and a button press replaces the container with
        // that same instance.
        boosterFragment = new BoosterFragment();
        deviceFragment = new DeviceFragment();
        settingsFragment = new SettingsFragment();
        openFragment(boosterFragment);


        findViewById(R.id.btnGames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(deviceFragment);
            }
        });
        findViewById(R.id.btnBoost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(boosterFragment);

            }
        });
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(settingsFragment);
            }
        });

        // The submit callback logs a RATING_SUBMITTED analytics event and then opens the app's
        // store page with an ACTION_VIEW intent.
        RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .threshold(2)
                .session(3)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "4");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "RATING DIALOG");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                        mFirebaseAnalytics.logEvent("RATING_SUBMITTED", bundle);
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lantetec.gamebooster"));
                        startActivity(i);

                    }
                }).build();
        ratingDialog.show();

        // When a key is absent, auto-start and notifications default to on and the FPS option
        // defaults to off.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(getString(R.string.SHAREDPREF), Context.MODE_PRIVATE);
        isAutoStart = prefs.getBoolean(getString(R.string.auto_key), true);
        isFPS = prefs.getBoolean(getString(R.string.fps_key), false);
        isNotify = prefs.getBoolean(getString(R.string.notif_key), true);

        if (isNotify) {
            startService(new Intent(this, NotificationService.class).putExtra("COMMAND", "COMMAND_OPEN"));
        }

        // The boot receiver is registered at runtime through its own register method, using an
        // ACTION_BOOT_COMPLETED filter.
        if (isAutoStart) {
            StartupReceiver receiver = new StartupReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            receiver.register(getApplicationContext(), filter);
            Log.d("GameBooster", "REGISTERED");
        }
        // The FPS service is started in both cases and the FPS_COMMAND extra tells it to open or
        // close, so a disabled setting still reaches the service.
        if (isFPS) {
            startService(new Intent(this, FPSService.class).putExtra("FPS_COMMAND", "FPS_COMMAND_OPEN"));
        } else {
            startService(new Intent(this, FPSService.class).putExtra("FPS_COMMAND", "FPS_COMMAND_CLOSE"));
        }
    }

    /**
     * Each switch is added to the back stack, but onBackPressed below calls finish right after
     * super, so a confirmed back press leaves the activity rather than walking back through the
     * stack.
     */
    private void openFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentHost, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUpdateManager.continueUpdate();
    }

    @Override
    public void onBackPressed() {
        // For example, a press at 5000 ms records 5000. A press at 5600 exits because 6000 > 5600.
        // A press at 6200 instead shows the toast and restarts the window.
        if (back_pressed + 1000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        } else
            Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
        back_pressed = System.currentTimeMillis();
    }

    /**
     * The size must be set on the ad view before loadAd is called.
     */
    private void loadBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice("DB7924F64A16A135733B83B886DF7441")
                        .build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.75 is 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
