/*
 * Runs a four-slide onboarding flow and then opens MainActivity, showing an interstitial ad on the
 * way out when conditions allow. onCreate picks the first slide's text from the launch state and
 * the Android version, builds the slides, and starts loading the interstitial, which is reloaded
 * each time it is closed. Both Skip and Done lead to loadMainActivity. It starts MainActivity with
 * a flag marking it as coming from the intro, then shows the ad only if this is not the first
 * launch, the ad has loaded and the user is not VIP.
 */
package com.quarolio.savergram.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quarolio.savergram.R;
import com.quarolio.savergram.utils.LogUtils;
import com.quarolio.savergram.utils.Utils;
import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntro2Fragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class IntroActivity extends AppIntro2 {

    private static final String TAG = IntroActivity.class.getSimpleName();
    /**
     * Loaded in onCreate and read in loadMainActivity, where isLoaded decides whether it can be
     * shown.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDepthAnimation();

        String text_intro_detail = "";
        // First-launch users on Android 6.0 (API 23) or later get the first detail text; every
        // other case, including a first launch on an older version, gets the second.
        if(Utils.isFirstTimeLaunchApp(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            text_intro_detail = getResources().getString(R.string.intro_first_detail);
        } else {
            text_intro_detail = getResources().getString(R.string.intro_first_detail_second);
        }

        // Instead of fragments, you can also use our default slide
        // Just set a title, description, background and image. AppIntro will do the rest.
        addSlide(AppIntro2Fragment.newInstance(getResources().getString(R.string.intro_first_title), text_intro_detail, R.drawable.intro0, Color.parseColor("#de3879")));
        addSlide(AppIntro2Fragment.newInstance(getResources().getString(R.string.intro_second_title), getResources().getString(R.string.intro_second_detail), R.drawable.intro01, Color.parseColor("#ef5350")));
        addSlide(AppIntro2Fragment.newInstance(getResources().getString(R.string.intro_third_title), getResources().getString(R.string.intro_third_detail), R.drawable.intro02, Color.parseColor("#42a5f5")));
        addSlide(AppIntro2Fragment.newInstance(getResources().getString(R.string.intro_fourth_title), getResources().getString(R.string.intro_fourth_detail), R.drawable.intro3, Color.parseColor("#ab47bc")));

        showSkipButton(false);
        showStatusBar(false);

        // Turn vibration on and set intensity.
        setVibrate(true);
        setVibrateIntensity(40);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(MainActivity.getInterstitialAppIntro());

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // The listener is attached after loadAd is called; reloading after each close means a
        // later call to loadMainActivity can find a loaded ad again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

        // Do something when users tap on Skip button.
        loadMainActivity();
        LogUtils.d(TAG, "onSkipPressed");
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Do something when users tap on Done button.
        loadMainActivity();
        LogUtils.d(TAG, "onDonePressed");
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
        // Do something when the slide changes.

        LogUtils.d(TAG, "onSlideChanged was called");
    }

    private void loadMainActivity(){
        LogUtils.d(TAG, "firstTimelaunch = " + Utils.isFirstTimeLaunchApp(this));
        LogUtils.d(TAG, "AdLoaded? = " + mInterstitialAd.isLoaded());
        Intent main = new Intent(this, MainActivity.class);
        // Lets MainActivity tell that it was started from the intro rather than from elsewhere.
        main.putExtra("from_intro_activity", true);
        startActivity(main);

        // On a first launch the ad is never shown, even if loaded; on later launches it is shown
        // only when isLoaded is true and getVIPStatus is false. The ad is shown after MainActivity
        // has already been requested.
        if(!Utils.isFirstTimeLaunchApp(this) && mInterstitialAd.isLoaded() && !Utils.getVIPStatus()) {
            mInterstitialAd.show();
        } else {
            LogUtils.d(TAG,"The interstitial wasn't loaded yet.");
        }

    }
}
