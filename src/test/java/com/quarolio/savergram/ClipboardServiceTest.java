/*
 * Drives ReceiveClipboardService under Robolectric by placing text on the system clipboard and
 * watching what follows: Realm rows, DownloadManager requests, notifications, and started
 * activities or services. A local PostServer from TestSupport serves the pages the links point to,
 * and waitUntil polls because these effects arrive asynchronously after each copy.
 */
package com.quarolio.savergram;

import static com.quarolio.savergram.TestSupport.rows;
import static com.quarolio.savergram.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.quarolio.savergram.common.MainActivity;
import com.quarolio.savergram.model.ImageElementModel;
import com.quarolio.savergram.model.VideoElementModel;
import com.quarolio.savergram.services.ReceiveClipboardService;
import com.quarolio.savergram.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Arrays;

/** The clipboard service, as Android starts it, reacting to copied text. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    private final ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    private TestSupport.PostServer server;
    private ServiceController<ReceiveClipboardService> service;

    @Before
    public void setUp() throws Exception {
        server = new TestSupport.PostServer();
        // Calling create and then startCommand mirrors how Android brings up a started service, so
        // every test begins with a running service.
        service = Robolectric.buildService(ReceiveClipboardService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", text));
    }

    @Test
    public void withAutoDownloadACopiedPostIsNotifiedAndSavedVideosFirst() throws Exception {
        // With write access granted, the service downloads by itself instead of sending
        // MainActivity to ask for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        copy(server.link("video"));
        // The video post's page lists two video URLs, so the service writes two video rows and
        // issues two download requests. The photo realm stays empty and one notification is
        // posted.
        waitUntil(() -> rows("videoRealm.realm", VideoElementModel.class).size() == 2);
        assertEquals(2, downloads.getRequestCount());
        assertEquals(0, rows("photoRealm.realm", ImageElementModel.class).size());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        copy(server.link("photo"));
        waitUntil(() -> rows("photoRealm.realm", ImageElementModel.class).size() == 1);
        // The photo link adds a single request, making three in all, and downloading directly
        // starts no activity.
        assertEquals(3, downloads.getRequestCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionMainActivityIsAskedToGetIt() throws Exception {
        // Without the permission, the copied link makes the service start MainActivity with
        // hasPerm false, and no download is requested.
        copy(server.link("photo"));
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra("hasPerm", true));
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void withoutAutoDownloadTheLinksUrlsGoToMainActivityAndOtherTextDoesNothing() throws Exception {
        // With auto-download off, detected links are handed to MainActivity instead of being
        // downloaded.
        Utils.setAutoDownloadSettingPreferences(app, false);

        // Plain text is copied first and must start nothing: once the link's intent is taken, no
        // second started activity remains.
        copy("just some text");
        copy(server.link("video"));
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent video = shadowOf(app).getNextStartedActivity();
        assertTrue(video.getBooleanExtra("intent_from_service", false));
        assertEquals(server.link("video"), video.getStringExtra("copy_url"));
        // The forwarded video list holds the media URLs from the served page, in page order.
        assertEquals(Arrays.asList(server.base + "/video-1.mp4", server.base + "/video-2.mp4"),
                video.getStringArrayListExtra("video_urls"));
        assertNull(shadowOf(app).getNextStartedActivity());

        copy(server.link("photo"));
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent photo = shadowOf(app).getNextStartedActivity();
        assertEquals(server.base + "/photo.jpg", photo.getStringExtra("photo_url"));
        // A photo link carries photo_url and no video list, and neither copy made a download
        // request.
        assertNull(photo.getStringArrayListExtra("video_urls"));
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void aServiceThatAndroidDestroysWhileASettingIsOnIsStartedAgainByTheNextLaunch() {
        // Destroying the service stands for Android killing it while the settings stay at their
        // defaults.
        service.destroy();

        // With the first-launch flag cleared, MainActivity skips IntroActivity, and launching it
        // must start the service again.
        Utils.setFirstTimeLaunchApp(app, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(ReceiveClipboardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
