package com.quarolio.savergram.common;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.quarolio.savergram.R;
import com.quarolio.savergram.fragments.PhotoFragment;
import com.quarolio.savergram.fragments.SaverFragment;
import com.quarolio.savergram.fragments.SettingsFragment;
import com.quarolio.savergram.fragments.VideoFragment;
import com.quarolio.savergram.services.ReceiveClipboardService;
import com.quarolio.savergram.utils.LogUtils;
import com.quarolio.savergram.utils.Utils;

/**
 * The launcher. Shows SaverFragment first; the options menu switches to the saved photos, the
 * saved videos, the settings and the VIP screen. It is single top, so the service's intents reach
 * SaverFragment through onNewIntent too.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    // Same request code as SaverFragment's, so the result reaches its handler.
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    // Placeholders: the publisher's keys and ids are not part of the code.
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    private static final String IAP_PRODUCT_ID = "YOUR_IAP_PRODUCT_ID";
    private static final String INTERSTITIAL_APP_INTRO = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public static String getLicenseKey() {
        return LICENSE_KEY;
    }

    public static String getMerchantId() {
        return MERCHANT_ID;
    }

    public static String getIAPProductID() {
        return IAP_PRODUCT_ID;
    }

    public static String getInterstitialAppIntro() {
        return INTERSTITIAL_APP_INTRO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utils.setScreenWidthHeight(this);

        if (getIntent().getBooleanExtra("from_intro_activity", false)) {
            Utils.setFirstTimeLaunchApp(this, false);
        } else if (Utils.isFirstTimeLaunchApp(this)) {
            startActivity(new Intent(this, IntroActivity.class));
        }

        // BootBroadcastReceiver opens this activity on API 24+ instead of starting the service.
        if ((Utils.isAutoDetectURL(this) || Utils.isAutoDownload(this)) && !Utils.isReceiveClipboardServiceRunning()) {
            LogUtils.d(TAG, "start ReceiveClipboardService");
            startService(new Intent(this, ReceiveClipboardService.class));
        }

        if (savedInstanceState == null) {
            showFragment(new SaverFragment());
        }
        requestPermissionIfAsked(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // SaverFragment reads getIntent() when it is created.
        setIntent(intent);
        if (intent.getBooleanExtra("intent_from_service", false)) {
            showFragment(new SaverFragment());
        }
        requestPermissionIfAsked(intent);
    }

    /** ReceiveClipboardService sends hasPerm=false when it could not download for want of it. */
    private void requestPermissionIfAsked(Intent intent) {
        if (!intent.getBooleanExtra("hasPerm", true)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // SaverFragment asks through ActivityCompat, so its answer arrives here.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showFragment(Fragment fragment) {
        removeShownScreen();
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commit();
    }

    /** SettingsFragment is a framework PreferenceFragment, so it goes through getFragmentManager(). */
    private void showSettings() {
        removeShownScreen();
        getFragmentManager().beginTransaction().add(R.id.main_container, new SettingsFragment()).commit();
    }

    /**
     * Removed at once, so the old screen has stopped before the next is created: SaverFragment
     * clears the stored link when it stops and stores the service's link when it is created.
     */
    private void removeShownScreen() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (shown != null) {
            getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        }
        android.app.Fragment settings = getFragmentManager().findFragmentById(R.id.main_container);
        if (settings != null) {
            getFragmentManager().beginTransaction().remove(settings).commitNow();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_saver:
                showFragment(new SaverFragment());
                return true;
            case R.id.menu_photos:
                showFragment(new PhotoFragment());
                return true;
            case R.id.menu_videos:
                showFragment(new VideoFragment());
                return true;
            case R.id.menu_settings:
                showSettings();
                return true;
            case R.id.menu_vip:
                startActivity(new Intent(this, BillingAppActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
