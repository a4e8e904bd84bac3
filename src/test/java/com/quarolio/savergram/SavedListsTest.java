/*
 * Tests the saved photo and video screens end to end under Robolectric. Each item is a real file
 * in the app's download folder plus a Realm row written by DBUtils. A test opens a list through
 * MainActivity's menu, waits for the loader to fill it, clicks buttons inside rows, and checks the
 * started intents, dialogs, toasts, clipboard and files. Helpers unwrap chooser intents and
 * confirm the don't-ask-again dialogs that deleting and reposting share.
 */
package com.quarolio.savergram;

import static com.quarolio.savergram.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quarolio.savergram.common.MainActivity;
import com.quarolio.savergram.common.PhotoViewActivity;
import com.quarolio.savergram.common.SimpleVideoPlayerActivity;
import com.quarolio.savergram.utils.DBUtils;
import com.quarolio.savergram.utils.Utils;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The saved photos and videos: listing, viewing, playing, sharing, reposting and deleting. */
@RunWith(RobolectricTestRunner.class)
public class SavedListsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Picasso's provider is set up by hand so that Picasso.get() has a context; its authority
        // is the application id followed by the library's suffix.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.quarolio.savergram.com.squareup.picasso");
        // Clearing the first-launch flag keeps MainActivity from opening the intro screen, and
        // auto-download is turned off so that text the tests copy starts no downloads.
        Utils.setFirstTimeLaunchApp(app, false);
        Utils.setAutoDownloadSettingPreferences(app, false);
        // The folders are fixed when Utils loads, in the first test's storage: as in one process,
        // the storage that the FileProvider shares from stays where they are.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Utils.IMAGE_DOWNLOADED_FOLDER).getParent());
        // Each folder is created if missing and then emptied, so files from an earlier test never
        // count toward a list.
        for (String folder : new String[]{Utils.IMAGE_DOWNLOADED_FOLDER, Utils.VIDEO_DOWNLOADED_FOLDER}) {
            new File(folder).mkdirs();
            for (File saved : new File(folder).listFiles()) Files.delete(saved.toPath());
        }
    }

    private String savePhoto(String name) throws Exception {
        String path = Utils.IMAGE_DOWNLOADED_FOLDER + name + ".png";
        // A real PNG from the app's resources is copied so that Picasso can decode it in the
        // viewer test.
        Files.copy(Paths.get("src/main/res/drawable/user_placeholder.png"), Paths.get(path));
        // The name serves as both the owner name and the post slug, and the caption is built from
        // it; the profile photo URL is left empty.
        DBUtils.createNewPhotoRow("https://www.instagram.com/p/" + name + "/", "Caption of " + name, "", path, name);
        return path;
    }

    private String saveVideo(String name) throws Exception {
        String path = Utils.VIDEO_DOWNLOADED_FOLDER + name + ".mp4";
        // One byte is enough, because the video tests only check paths and player states and never
        // decode the file.
        Files.write(Paths.get(path), new byte[]{0});
        DBUtils.createNewVideoRow("https://www.instagram.com/p/" + name + "/", "Caption of " + name, "", path, name);
        return path;
    }

    private RecyclerView open(int menuItem, int listId, int rows) throws Exception {
        // Every call builds a new MainActivity, and the list is polled until its adapter holds the
        // expected row count, since the loader delivers asynchronously.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(menuItem);
        waitUntil(() -> {
            RecyclerView list = activity.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
        });
        return activity.findViewById(listId);
    }

    private static View row(RecyclerView list, int position, int viewId) {
        // Only positions with a bound view holder work; for any other position the lookup returns
        // null and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private Intent chosen() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Shares go through a chooser, so the intent that names the type, stream or package is the
        // chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Ticks the dialog's don't-ask-again box and presses its positive button. */
    private static void tickAndConfirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.skip_checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted. Resetting the shadows then keeps
        // getLatestDialog null until another dialog opens, which the no-dialog checks rely on.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
    }

    /**
     * Deletes the newest row through the dialog with its box ticked, then the other with no dialog;
     * each removes the row and the file, and the list reloads down to its empty-state text.
     */
    private void deleteBothRows(RecyclerView list, int deleteButton, String newest, String oldest, int emptyText) throws Exception {
        row(list, 0, deleteButton).performClick();
        // The first delete asks for confirmation, and the file is gone as soon as the dialog is
        // confirmed; the list then reloads on its own.
        tickAndConfirm();
        assertFalse(new File(newest).exists());
        waitUntil(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0, deleteButton).performClick();
        // The ticked box now suppresses the dialog, so this click deletes straight away.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(new File(oldest).exists());
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        // With both rows gone, the fragment shows its empty-state text.
        assertEquals(View.VISIBLE, activity.findViewById(emptyText).getVisibility());
    }

    @Test
    public void thePhotoListShowsTheNewestFirstAndReloadsWhenARowIsAdded() throws Exception {
        savePhoto("first");
        savePhoto("second");
        RecyclerView list = open(R.id.menu_photos, R.id.photo_list, 2);
        // Row 0 is the last item saved, because each insert gets the next higher id and the list
        // is ordered newest first.
        assertEquals("second", ((TextView) row(list, 0, R.id.tv_profile_name)).getText().toString());
        assertEquals("Caption of second", ((TextView) row(list, 0, R.id.status_content)).getText().toString());

        savePhoto("third");
        // No menu click is needed here: adding a row while the list is open makes it reload to
        // three rows.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void deletingAPhotoAsksUntilTheBoxIsTickedAndRemovesRowAndFile() throws Exception {
        String first = savePhoto("first");
        String second = savePhoto("second");
        RecyclerView list = open(R.id.menu_photos, R.id.photo_list, 2);

        deleteBothRows(list, R.id.imb_delete, second, first, R.id.tv_empty_photo);
    }

    @Test
    public void aSavedPhotoOpensInTheViewerAndIsSharedThroughTheFileProvider() throws Exception {
        String path = savePhoto("photo");
        RecyclerView list = open(R.id.menu_photos, R.id.photo_list, 1);

        row(list, 0, R.id.image).performClick();
        // Tapping the image starts PhotoViewActivity with the file's path. Building that activity
        // from the same intent proves that Picasso decodes the file into its view.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(path, view.getStringExtra("filePath"));
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, view).setup().get();
        waitUntil(() -> ((ImageView) viewer.findViewById(R.id.photo_view)).getDrawable() != null);

        row(list, 0, R.id.share_image_button).performClick();
        Intent share = chosen();
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo goes out as a content URI from the app's FileProvider, which names the file
        // under its photos path rather than by its file-system path.
        assertEquals("content://com.quarolio.savergram/photos/photo.png", stream.toString());

        int[] buttons = {R.id.imb_share_facebook, R.id.imb_share_twitter, R.id.imb_share_snapchat};
        String[] packages = {Utils.FACEBOOK, Utils.TWITTER, Utils.SNAPCHAT};
        // Each app button opens a chooser whose inner intent is limited to the package in the
        // matching Utils constant, in the same order as the buttons.
        for (int i = 0; i < buttons.length; i++) {
            row(list, 0, buttons[i]).performClick();
            assertEquals(packages[i], chosen().getPackage());
        }
    }

    @Test
    public void sharingAPhotoToInstagramCopiesTheCaptionAndGuidesUntilTheBoxIsTicked() throws Exception {
        savePhoto("photo");
        RecyclerView list = open(R.id.menu_photos, R.id.photo_list, 1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        row(list, 0, R.id.imb_share_instagram).performClick();
        assertEquals("Caption of photo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The caption is copied first, and nothing is started until the guide dialog is confirmed.
        assertNull(shadowOf(app).peekNextStartedActivity());
        tickAndConfirm();
        assertEquals(Utils.INSTAGRAM, chosen().getPackage());

        row(list, 0, R.id.imb_share_instagram).performClick();
        // Once the box is ticked, the same button shares directly with no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Utils.INSTAGRAM, chosen().getPackage());
    }

    @Test
    public void theVisibleVideoRowPlaysInPlaceAndOpensInThePlayer() throws Exception {
        saveVideo("older");
        String newest = saveVideo("newest");
        RecyclerView list = open(R.id.menu_videos, R.id.player_container, 2);
        // Only row 0, the newest and the one in view, starts playing in place, and a later check
        // shows that row 1 is not started.
        waitUntil(() -> shadowOf((VideoView) row(list, 0, R.id.player)).getCurrentVideoState() == ShadowVideoView.START);

        assertEquals("newest", ((TextView) row(list, 0, R.id.tv_profile_name)).getText().toString());
        assertEquals(newest, shadowOf((VideoView) row(list, 0, R.id.player)).getVideoURIString());
        assertTrue(shadowOf((VideoView) row(list, 1, R.id.player)).getCurrentVideoState() != ShadowVideoView.START);

        // The open button starts SimpleVideoPlayerActivity, which, built from that intent, gets
        // the same path and starts at once.
        row(list, 0, R.id.open_video_button).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        SimpleVideoPlayerActivity player = Robolectric.buildActivity(SimpleVideoPlayerActivity.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(newest, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void aSavedVideoIsSharedRepostedAndDeleted() throws Exception {
        String older = saveVideo("older");
        String path = saveVideo("clip");
        RecyclerView list = open(R.id.menu_videos, R.id.player_container, 2);

        row(list, 0, R.id.share_video_button).performClick();
        Intent share = chosen();
        assertEquals("video/mp4", share.getType());
        // Unlike the photo's, the video's stream URI has the absolute file path as its path.
        assertEquals(path, share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());

        row(list, 0, R.id.reup_video_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reposting copies the caption and opens the same guide dialog as the photo share before
        // showing the chooser.
        assertEquals("Caption of clip", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tickAndConfirm();
        assertEquals(Utils.INSTAGRAM, chosen().getPackage());

        deleteBothRows(list, R.id.delete_video_button, path, older, R.id.tv_empty_video);
    }

    @Test
    public void theEmptyVideoTextOpensInstagramOrSaysItIsMissing() throws Exception {
        open(R.id.menu_videos, R.id.player_container, 0);
        View empty = activity.findViewById(R.id.tv_empty_video);

        empty.performClick();
        // With no such package installed, a click on the empty-state text shows the not-installed
        // toast.
        assertEquals(app.getString(R.string.toas_instagram_not_installed), ShadowToast.getTextOfLatestToast());

        // Registering an activity with a MAIN/LAUNCHER filter under the Utils.INSTAGRAM package
        // makes that package launchable, and the next click starts it.
        ComponentName instagram = new ComponentName(Utils.INSTAGRAM, Utils.INSTAGRAM + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, launcher);
        empty.performClick();
        assertEquals(Utils.INSTAGRAM, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}
