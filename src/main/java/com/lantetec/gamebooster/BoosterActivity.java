/*
 * Plays a boost animation, may show an interstitial ad, then kills the background processes of
 * installed non-system apps other than this one and reveals a finish panel with a banner. onCreate
 * reads the FROM_NOTIFICATION and PACKAGE extras, logs an analytics event that depends on where
 * the boost came from, and requests the interstitial only for boosts started from the main screen.
 * When the first animation run ends, either the loaded interstitial is shown and its close
 * callback carries on, or the flow carries on at once. Both paths swap in the finish animation and
 * call BoostAndLaunchApp.
 */
package com.lantetec.gamebooster;

import android.animation.Animator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Objects;

public class BoosterActivity extends AppCompatActivity {
    LottieAnimationView animationView;
    /**
     * Set in onCreate from the PACKAGE extra, or to empty when the extras are missing or the
     * lookup throws.
     */
    String PACKAGE = "";
    LinearLayout finishLayout;
    /**
     * Boxed flag set in onCreate before any read; it is false whenever the activity was opened
     * without extras.
     */
    Boolean fromNotification;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booster);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");

        // getExtras can return null, and requireNonNull turns that into an exception that the
        // catch maps to false, so a plain launch counts as a main-screen boost.
        try {
            fromNotification = Objects.requireNonNull(getIntent().getExtras()).getBoolean("FROM_NOTIFICATION");
            Log.d("FROM_NOTIFICATION", fromNotification.toString());
        } catch (Exception e) {
            fromNotification = false;
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The interstitial is requested only here, so for notification boosts isLoaded stays false
        // and onAnimationEnd goes straight to BoostAndLaunchApp.
        if (!fromNotification) {
            mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("DB7924F64A16A135733B83B886DF7441").build());

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BOOST FROM MAIN SCREEN");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
            mFirebaseAnalytics.logEvent("BOOST_FROM_MAIN_SCREEN", bundle);

        } else {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "3");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BOOST FROM NOTIFICATION");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
            mFirebaseAnalytics.logEvent("BOOST_FROM_NOTIFICATION", bundle);
        }
        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().addTestDevice("DB7924F64A16A135733B83B886DF7441").build());
        // The banner loads now but stays hidden until BoostAndLaunchApp shows it together with the
        // finish panel.
        mAdView.setVisibility(View.INVISIBLE);
        // The interstitial is shown only from onAnimationEnd, so closing it resumes the boost that
        // the animation handed off.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                animationView.setAnimation(R.raw.finish_anim);
                BoostAndLaunchApp();
            }
        });

        try {
            PACKAGE = Objects.requireNonNull(getIntent().getExtras()).getString("PACKAGE");
        } catch (Exception e) {
            PACKAGE = "";
        }

        // The ad listener above reads animationView only when the ad closes, which comes after
        // this assignment.
        animationView = findViewById(R.id.animation_view);
        animationView.playAnimation();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaching first means the replay in BoostAndLaunchApp ends without re-entering
                // this handler, so the ad and the kill loop run once.
                animationView.removeAnimatorListener(this);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    animationView.setAnimation(R.raw.finish_anim);
                    BoostAndLaunchApp();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        finishLayout = findViewById(R.id.finish_layout);
        finishLayout.setVisibility(View.INVISIBLE);

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Left empty so that the back button does nothing on this screen and the Done button is the
     * way out.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Runs after the finish animation has been set, so playAnimation here replays that one while
     * the loop below kills background processes.
     */
    public void BoostAndLaunchApp() {
        mAdView.setVisibility(View.VISIBLE);
        finishLayout.setVisibility(View.VISIBLE);
        animationView.playAnimation();
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String myPackage = getApplicationContext().getPackageName();
        // Kill background processes of every non-system app except this one
        for (ApplicationInfo packageInfo : packages) {
            // ApplicationInfo.FLAG_SYSTEM is bit value 1, so the masked result equals 1 exactly
            // when the app is a system app, and those apps are skipped.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
            if (packageInfo.packageName.equals(myPackage)) continue;
            activityManager.killBackgroundProcesses(packageInfo.packageName);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
