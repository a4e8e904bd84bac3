/*
 * Robolectric tests of SettingsFragment, opened through MainActivity's settings menu item. setUp
 * resets state and opens the screen. It then idles the main looper to commit the fragment, and
 * clears the services started so far. The tests call each preference's listeners directly through
 * click() and switchTo(). They then read the results from Utils, the shadow application's queues
 * of started activities and services, and the shadow NotificationManager.
 */
package com.quarolio.savergram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.TextView;

import com.quarolio.savergram.common.IntroActivity;
import com.quarolio.savergram.common.LicensesActivity;
import com.quarolio.savergram.common.MainActivity;
import com.quarolio.savergram.common.PrivacyPolicyActivity;
import com.quarolio.savergram.fragments.SettingsFragment;
import com.quarolio.savergram.services.ReceiveClipboardService;
import com.quarolio.savergram.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The settings screen, reached from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private SettingsFragment settings;

    @Before
    public void setUp() {
        // The flag is a static field, so it is set back to false before each test rather than kept
        // from an earlier one.
        ReceiveClipboardService.isReceiveClipboardServiceRunning = false;
        Utils.setFirstTimeLaunchApp(app, false);
        Utils.setAutoDownloadSettingPreferences(app, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // Runs the fragment transaction posted by the menu click, so the lookup below can find the
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // SettingsFragment lives in the platform FragmentManager, not the support one.
        settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
        // The billing library's own binding is recorded with the started services.
        shadowOf(app).clearStartedServices();
    }

    /**
     * Calls the click listener directly instead of going through the preference's own click
     * handling. A key with no listener throws a NullPointerException.
     */
    private void click(String key) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /**
     * onPreferenceChange must return true to accept the value. Since the helper bypasses the
     * preference itself, the Utils checks that follow show that the listener stores the setting on
     * its own.
     */
    private void switchTo(String key, boolean on) {
        Preference preference = settings.findPreference(key);
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, on));
    }

    /**
     * Chooser and other intents may have no component, so the action is returned for them. Calling
     * this when nothing was started fails.
     */
    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void autoDetectStoresItsSettingAndStartsAndStopsTheService() {
        switchTo("pref_key_auto_detect_url", true);
        assertTrue(Utils.isAutoDetectURL(app));
        // This check relies on setUp having cleared the billing binding. Otherwise that binding
        // would be the next started service.
        assertEquals(ReceiveClipboardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        switchTo("pref_key_auto_detect_url", false);
        assertFalse(Utils.isAutoDetectURL(app));
        assertEquals(ReceiveClipboardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void autoDownloadPostsItsNotificationAndCancelsIt() {
        switchTo("pref_key_auto_download", true);
        assertTrue(Utils.isAutoDownload(app));
        assertEquals(ReceiveClipboardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The auto-download notification is expected under id 1, with the app's notification
        // title.
        assertEquals(app.getString(R.string.notification_title),
                shadowOf(notifications.getNotification(1)).getContentTitle().toString());

        switchTo("pref_key_auto_download", false);
        assertFalse(Utils.isAutoDownload(app));
        // Switching auto-download off must cancel notification 1, not just leave it in place.
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void theEntriesOpenTheIntroTheChoosersAndTheTextScreens() {
        click("pref_key_app_intro");
        assertEquals(IntroActivity.class.getName(), nextStarted());

        click("pref_key_share_to_friend");
        // Share and feedback start choosers, so the intent being checked is the one wrapped in
        // EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        click("pref_key_feedback");
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());

        click("pref_key_license");
        Intent licenses = shadowOf(app).getNextStartedActivity();
        assertEquals(LicensesActivity.class.getName(), licenses.getComponent().getClassName());
        // Builds the licenses screen from the captured intent, checking that what was started
        // really shows the licenses text.
        TextView licenseText = Robolectric.buildActivity(LicensesActivity.class, licenses).setup().get().findViewById(R.id.text);
        assertEquals(app.getString(R.string.licenses_text), licenseText.getText().toString());

        click("pref_key_privacy_policy");
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        TextView privacyText = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get().findViewById(R.id.text);
        assertEquals(app.getString(R.string.privacy_policy_text), privacyText.getText().toString());
    }

    @Test
    public void thePurchaseEntryLeavesTheAppUnpaid() {
        // The assertions expect the purchase entry to start no activity and to leave VIP status
        // false.
        click("pref_key_app_billing");

        assertFalse(Utils.getVIPStatus());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
