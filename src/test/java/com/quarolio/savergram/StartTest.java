/*
 * Robolectric tests of how the app starts: MainActivity's first and later launches, the intro, the
 * menu, the VIP screen and the boot receiver. Each test writes the settings it needs before
 * building an activity, since MainActivity reads them while it is set up. The outcomes are read
 * from the shadow application's queues of started activities and services. shownFragment first
 * idles the main looper and then reads the support fragment in main_container.
 */
package com.quarolio.savergram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quarolio.savergram.common.BillingAppActivity;
import com.quarolio.savergram.common.IntroActivity;
import com.quarolio.savergram.common.MainActivity;
import com.quarolio.savergram.fragments.PhotoFragment;
import com.quarolio.savergram.fragments.SaverFragment;
import com.quarolio.savergram.fragments.SettingsFragment;
import com.quarolio.savergram.fragments.VideoFragment;
import com.quarolio.savergram.receivers.BootBroadcastReceiver;
import com.quarolio.savergram.services.ReceiveClipboardService;
import com.quarolio.savergram.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start: MainActivity, the intro, the boot receiver and the VIP screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The static flag is set back to false before every test.
        ReceiveClipboardService.isReceiveClipboardServiceRunning = false;
    }

    /**
     * Idles first so that pending fragment transactions are committed. Only the support
     * FragmentManager is read, so the platform-based SettingsFragment shows up here as null.
     */
    private Fragment shownFragment(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void firstLaunchShowsTheDownloadScreenAndOpensTheIntro() {
        // The first-launch flag is not set here, so the app's default applies: the download screen
        // is shown and the intro is started.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(shownFragment(activity) instanceof SaverFragment);
        assertEquals(IntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introShowsFourSlidesAndDoneOpensMainWhichEndsTheFirstLaunch() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Four slides need three Next clicks to reach the last one, where the button reads Done.
        // The looper is idled after each click so the slide replacement is committed.
        for (int slide = 1; slide < 4; slide++) {
            TestSupport.viewWithText(intro.getWindow().getDecorView(), "Next").performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        TestSupport.viewWithText(intro.getWindow().getDecorView(), "Done").performClick();

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The intro marks its MainActivity intent with this extra.
        assertTrue(main.getBooleanExtra("from_intro_activity", false));

        // Building MainActivity from the intro's intent must clear the first-launch flag. It must
        // also not start the intro a second time.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertFalse(Utils.isFirstTimeLaunchApp(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anIntentFromTheServiceReachesTheDownloadScreen() {
        Utils.setFirstTimeLaunchApp(app, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String link = "https://www.instagram.com/p/abc/";

        // newIntent hands these extras to the already running activity, the way the clipboard
        // service does. The link must end up in the download screen's field.
        controller.newIntent(new Intent(app, MainActivity.class)
                .putExtra("intent_from_service", true)
                .putExtra("copy_url", link)
                .putExtra("photo_url", "https://cdn.example/abc.jpg"));

        Fragment saver = shownFragment(controller.get());
        assertEquals(link, ((EditText) saver.getView().findViewById(R.id.ed_url)).getText().toString());
    }

    @Test
    public void theClipboardServiceStartsWhenEitherSettingIsOn() {
        Utils.setFirstTimeLaunchApp(app, false);
        Utils.setAutoDownloadSettingPreferences(app, false);
        // With both settings off, no service may start.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());

        // Turning on only auto-detect is enough to start the clipboard service at the next launch.
        Utils.setAutoDetectSettingPreferences(app, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(ReceiveClipboardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionFromTheServiceItAsksAndADenialIsToasted() {
        Utils.setFirstTimeLaunchApp(app, false);
        // The hasPerm=false extra makes MainActivity ask for storage permission at once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("hasPerm", false)).setup().get();

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Answers the captured request with a denial, using its own request code so the activity
        // treats it as its own request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.deny_write_storage_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenuSwitchesScreensAndOpensTheVipScreen() {
        Utils.setFirstTimeLaunchApp(app, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.menu_photos);
        assertTrue(shownFragment(activity) instanceof PhotoFragment);
        shadowOf(activity).clickMenuItem(R.id.menu_videos);
        assertTrue(shownFragment(activity) instanceof VideoFragment);
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // Settings uses the platform FragmentManager, so the support manager shows nothing while
        // it is open.
        assertNull(shownFragment(activity));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof SettingsFragment);
        shadowOf(activity).clickMenuItem(R.id.menu_saver);
        assertTrue(shownFragment(activity) instanceof SaverFragment);
        // Going back to the download screen must also remove SettingsFragment from the platform
        // manager.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.main_container));

        shadowOf(activity).clickMenuItem(R.id.menu_vip);
        assertEquals(BillingAppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theVipScreenShowsTheOrderIdAndStaysUnpaid() {
        BillingAppActivity billing = Robolectric.buildActivity(BillingAppActivity.class).setup().get();

        // The order id shown on screen is expected to equal the one Utils reports.
        assertEquals(Utils.getOrderID(), ((TextView) billing.findViewById(R.id.tv_order_id)).getText().toString());
        // None of the three VIP buttons may start an activity or change the VIP status.
        billing.findViewById(R.id.bt_vip_1).performClick();
        billing.findViewById(R.id.bt_vip_2).performClick();
        billing.findViewById(R.id.bt_vip_3).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(Utils.getVIPStatus());
    }

    @Test
    public void afterBootWithAutoDetectOnMainActivityOpens() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // With auto-detect off, the boot broadcast starts nothing. Once it is on, the same
        // broadcast opens MainActivity.
        new BootBroadcastReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedActivity());

        Utils.setAutoDetectSettingPreferences(app, true);
        new BootBroadcastReceiver().onReceive(app, boot);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
