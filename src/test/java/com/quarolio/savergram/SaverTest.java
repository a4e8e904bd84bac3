/*
 * Robolectric tests of MainActivity's download screen, driven against a local
 * TestSupport.PostServer that serves post pages and images. setUp gives each test a fresh server,
 * registers Picasso's provider, turns off the first-launch and auto-download settings, and builds
 * the activity before any test touches it. Most tests go through preview(), which submits a server
 * link and waits for the download button to appear. Tests that download then poll the realms
 * through TestSupport.rows. They finally check both the saved rows and the requests the shadow
 * DownloadManager recorded. tearDown stops the server, so every test uses its own port and its own
 * value of server.base.
 */
package com.quarolio.savergram;

import static com.quarolio.savergram.TestSupport.rows;
import static com.quarolio.savergram.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quarolio.savergram.common.MainActivity;
import com.quarolio.savergram.model.ImageElementModel;
import com.quarolio.savergram.model.VideoElementModel;
import com.quarolio.savergram.utils.Utils;
import com.squareup.picasso.PicassoProvider;

import io.realm.RealmResults;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import java.util.ArrayList;
import java.util.Arrays;

/** The download screen: paste, preview and download a post. */
@RunWith(RobolectricTestRunner.class)
public class SaverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestSupport.PostServer server;
    private MainActivity activity;
    private EditText ed_url;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        server = new TestSupport.PostServer();
        // Picasso.get() takes its context from this provider, which Robolectric does not start on
        // its own; without it, the preview image could not be loaded. The authority is the
        // application id followed by the library's suffix.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.quarolio.savergram.com.squareup.picasso");
        // Both settings are written before the activity is built, because setup() runs onCreate.
        // With the first-launch flag still set, MainActivity would start IntroActivity (see
        // StartTest).
        Utils.setFirstTimeLaunchApp(app, false);
        Utils.setAutoDownloadSettingPreferences(app, false);
        // setup() takes the activity through create, start and resume, so its views can be looked
        // up at once.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ed_url = activity.findViewById(R.id.ed_url);
        // The shadow only records enqueued requests and downloads nothing, so tests can count and
        // inspect them.
        downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Shared first step: the server link holds the post prefix the app accepts. The show-content
     * click fetches the page off the main thread, and a visible download button counts as a parsed
     * post. waitUntil throws AssertionError after about 10 seconds if the button never appears.
     */
    private void preview(String post) throws Exception {
        ed_url.setText(server.link(post));
        activity.findViewById(R.id.bt_show_content).performClick();
        waitUntil(() -> activity.findViewById(R.id.bt_download_media).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pasteCopiesTheClipboardIntoTheField() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/xyz/"));

        activity.findViewById(R.id.bt_paste).performClick();

        assertEquals("https://www.instagram.com/p/xyz/", ed_url.getText().toString());
    }

    @Test
    public void anEmptyOrForeignLinkOrNoNetworkIsRefused() {
        // The empty string and a non-Instagram host must give the same toast. The toast shadow is
        // reset on each pass, so the latest toast belongs to this click.
        for (String link : new String[]{"", "https://example.com/p/xyz/"}) {
            ShadowToast.reset();
            ed_url.setText(link);
            activity.findViewById(R.id.bt_show_content).performClick();
            assertEquals(app.getString(R.string.invalid_url_toast), ShadowToast.getTextOfLatestToast());
        }

        // A null active network makes the ConnectivityManager report no connection. A valid server
        // link is then refused with the network toast, and the download button never leaves GONE.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ed_url.setText(server.link("photo"));
        activity.findViewById(R.id.bt_show_content).performClick();
        assertEquals(app.getString(R.string.unavailable_network_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_download_media).getVisibility());
    }

    @Test
    public void aPhotoPostIsPreviewedThenSavedAsOneDownloadAndOneRow() throws Exception {
        // Without this grant, pressing download opens the app settings instead (see the last
        // test).
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preview("photo");
        // Waits for Picasso to fill the preview image from the server before downloading.
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.img_photo)).getDrawable() != null);

        activity.findViewById(R.id.bt_download_media).performClick();
        waitUntil(() -> rows("photoRealm.realm", ImageElementModel.class).size() == 1);

        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0); // the shadow numbers requests from 0
        // The request takes the page's og:image URL, and its destination keeps that URL's last
        // path segment. For example, base + "/photo.jpg" is saved as IMAGE_DOWNLOADED_FOLDER +
        // "photo.jpg".
        assertEquals(server.base + "/photo.jpg", shadowOf(request).getUri().toString());
        assertEquals(Utils.IMAGE_DOWNLOADED_FOLDER + "photo.jpg", shadowOf(request).getDestination().getPath());
        ImageElementModel row = rows("photoRealm.realm", ImageElementModel.class).get(0);
        assertEquals(Utils.IMAGE_DOWNLOADED_FOLDER + "photo.jpg", row.getImagePath());
        // Both caption fields start out equal to the page's caption text.
        assertEquals("Caption of photo", row.getOriginal_status());
        assertEquals("Caption of photo", row.getUpdate_status());
        assertEquals("alice", row.getProfile_name());
        assertEquals(server.base + "/alice.jpg", row.getProfile_photo_path());
        // The stored post URL is the link exactly as typed, including its query part.
        assertEquals(server.link("photo"), row.getPost_url());
    }

    @Test
    public void aVideoPostSavesEachVideo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preview("video");

        activity.findViewById(R.id.bt_download_media).performClick();
        // A post named "video" carries two video_url entries, so two rows and two requests are
        // expected.
        waitUntil(() -> rows("videoRealm.realm", VideoElementModel.class).size() == 2);

        assertEquals(2, downloads.getRequestCount());
        RealmResults<VideoElementModel> videos = rows("videoRealm.realm", VideoElementModel.class);
        assertEquals(Utils.VIDEO_DOWNLOADED_FOLDER + "video-1.mp4", videos.get(0).getVideoPath());
        assertEquals(Utils.VIDEO_DOWNLOADED_FOLDER + "video-2.mp4", videos.get(1).getVideoPath());
        // rows() sorts by id, so row 0 holds video-1. The ids are expected to run on by one for
        // each saved video.
        assertEquals(videos.get(0).getId() + 1, videos.get(1).getId());
        // The video page also has an og:image, but no photo row may be written for it.
        assertEquals(0, rows("photoRealm.realm", ImageElementModel.class).size());
    }

    @Test
    public void aPhotoLinkEnteredAfterTheServicesVideoPostIsSavedAsAPhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The activity is rebuilt as if opened by the clipboard service with a video list. A photo
        // link previewed afterwards must still give a photo row and no video row, so the service's
        // list must not carry over.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("intent_from_service", true)
                .putExtra("copy_url", server.link("video"))
                .putStringArrayListExtra("video_urls", new ArrayList<>(Arrays.asList(server.base + "/video-1.mp4")))).setup().get();
        ed_url = activity.findViewById(R.id.ed_url);
        preview("photo");

        activity.findViewById(R.id.bt_download_media).performClick();
        waitUntil(() -> rows("photoRealm.realm", ImageElementModel.class).size() == 1);
        assertEquals(0, rows("videoRealm.realm", VideoElementModel.class).size());
    }

    @Test
    public void withoutStoragePermissionDownloadOpensTheAppSettingsAndSavesNothing() throws Exception {
        // WRITE_EXTERNAL_STORAGE is not granted in this test.
        preview("photo");
        // Clears the queue, so the next started activity read below is the one the download click
        // starts.
        shadowOf(app).clearNextStartedActivities();

        activity.findViewById(R.id.bt_download_media).performClick();

        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Gives the background threads time to enqueue or save anything they were going to.
        // Without the pause, the zero counts could pass only because that work had not run yet.
        Thread.sleep(200);
        assertEquals(0, downloads.getRequestCount());
        assertTrue(rows("photoRealm.realm", ImageElementModel.class).isEmpty());
    }
}
