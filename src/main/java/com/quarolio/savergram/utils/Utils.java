/*
 * Static helpers used across the app: settings and counters kept in one private SharedPreferences
 * file, Instagram page scraping with Jsoup, share and view intents, deletion of saved media along
 * with their Realm rows, confirmation dialogs, and DownloadManager downloads. The download methods
 * tie these together. Each enqueues a file into the photo or video folder, fetches the post page
 * once, and passes the caption, profile photo address and owner name from the scraping helpers to
 * DBUtils as a new row. The dialogs write the user's skip-checkbox choice back through the
 * preference setters, and the share dialogs increment the share counter that the interstitial
 * check reads. The page-fetching methods block on network I/O, so they belong off the main thread.
 */
package com.quarolio.savergram.utils;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.quarolio.savergram.R;
import com.quarolio.savergram.common.MainActivity;
import com.quarolio.savergram.common.PhotoViewActivity;
import com.quarolio.savergram.common.SimpleVideoPlayerActivity;
import com.quarolio.savergram.model.ImageElementModel;
import com.quarolio.savergram.model.VideoElementModel;
import com.quarolio.savergram.services.ReceiveClipboardService;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * All members are static and the class keeps no instance state, so the static fields below are
 * shared by the whole process.
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    /**
     * Package names of target apps; shareToPackage limits its intent to one of these, and
     * getAppNameFromPackage maps each one to a display label.
     */
    public static final String INSTAGRAM = "com.instagram.android";
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String TWITTER = "com.twitter.android";
    public static final String SNAPCHAT = "com.snapchat.android";

    public static final boolean DEBUG_ADS = true;

    /**
     * Name of the single private preferences file that every setting and counter in this class
     * reads from and writes to.
     */
    private static final String sharedPrefFile = "sharedPrefFile";
    private static final String AUTO_DETECT_URL_KEY = "auto_detect_url_key";
    private static final String FIRST_TIME_LAUNCH_APP_KEY = "first_time_launch_key";
    private static final String SHOW_COPY_STATUS_GUIDE_ALERT_DIALOG_KEY = "show_copy_status_guide_alert_dialog_key";
    private static final String SHOW_DELETE_ALERT_DIALOG_KEY = "show_delete_alert_dialog_key";
    private static final String SHOW_DELETE_VIDEO_ALERT_DIALOG_KEY = "show_delete_video_alert_dialog_key";
    private static final String COPY_URL_KEY = "copy_url_key";
    private static final String AUTO_DOWNLOAD_KEY = "auto_download_key";
    private static final String DOWNLOAD_URL_KEY = "download_url_key";

    /**
     * These keys are public so other code can read them directly; getScreenWidth and
     * getScreenHeight read them with fallback defaults when setScreenWidthHeight has not run yet.
     */
    public static final String SCREEN_WIDTH_KEY = "screen_width_key";
    public static final String SCREEN_HEIGHT_KEY = "screen_heoght_key";

    private static final String SETTING_NUMBER_OF_EDIT = "SETTING_NUMBER_OF_EDIT";
    private static final String IS_VIDEO_AVAILABLE_KEY = "is_video_available_key";

    private static final String NUMBER_OF_SHARE_KEY = "number_of_share_key";
    private static final String NUMBER_OF_OPEN_IMAGE_KEY = "number_of_open_image_key";

    /**
     * Both folders are built once, when the class loads, from the external storage root. The
     * trailing slash lets a bare file name be appended, as the download methods do.
     */
    public static final String IMAGE_DOWNLOADED_FOLDER = Environment.getExternalStorageDirectory() + "/InstaSaver_photos/";
    public static final String VIDEO_DOWNLOADED_FOLDER = Environment.getExternalStorageDirectory() + "/InstaSaver_videos/";
    /**
     * Shared cached handle. Every accessor reassigns it from the given context before using it, so
     * its earlier value never affects a result.
     */
    private static SharedPreferences mPreferences;

    /**
     * The VIP flag and order id live only in memory: they start as false and "N/A" at each process
     * start, and these setters do not persist them.
     */
    private static boolean isVIP = false;
    private static String orderID = "N/A";

    public static void setVIPMember(boolean isVipMember) {
        isVIP = isVipMember;
    }

    public static boolean getVIPStatus() {
        return isVIP;
    }

    public static void setOrderID(String orderId) {
        orderID = orderId;
    }

    public static String getOrderID() {
        return orderID;
    }

    /**
     * Stores the value with apply(), which updates memory at once and writes to disk
     * asynchronously, so a later read in the same process already sees it. There is no null check
     * here, unlike setCopyUrl.
     */
    public static void setDownloadUrl(Context mContext, String download_url) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString(DOWNLOAD_URL_KEY, download_url);
        mEditor.apply();
    }

    /**
     * A null copy_url is ignored and the previously stored value stays in place; getCopyURL
     * returns an empty string until something has been stored.
     */
    public static void setCopyUrl(Context mContext, String copy_url) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        if (copy_url != null) {
            mEditor.putString(COPY_URL_KEY, copy_url);
            mEditor.apply();
        }
    }

    public static String getCopyURL(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        return mPreferences.getString(COPY_URL_KEY, "");
    }

    public static void setAutoDetectSettingPreferences(Context mContext, boolean isAutoDetect) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean(AUTO_DETECT_URL_KEY, isAutoDetect);
        mEditor.apply();
    }

    /**
     * Defaults to false, so auto-detect is off until the user enables it.
     */
    public static boolean isAutoDetectURL(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        return mPreferences.getBoolean(AUTO_DETECT_URL_KEY, false);
    }

    public static void setAutoDownloadSettingPreferences(Context mContext, boolean isAutoDetect) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean(AUTO_DOWNLOAD_KEY, isAutoDetect);
        mEditor.apply();
    }

    /**
     * Defaults to true, unlike auto-detect, so auto download counts as on before the user changes
     * it.
     */
    public static boolean isAutoDownload(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        return mPreferences.getBoolean(AUTO_DOWNLOAD_KEY, true);
    }

    public static void setFirstTimeLaunchApp(Context mContext, boolean isFirsttimeLaunch) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean(FIRST_TIME_LAUNCH_APP_KEY, isFirsttimeLaunch);
        mEditor.apply();
    }

    /**
     * Returns true until setFirstTimeLaunchApp stores false.
     */
    public static boolean isFirstTimeLaunchApp(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        return mPreferences.getBoolean(FIRST_TIME_LAUNCH_APP_KEY, true);
    }

    public static void setShowAlertDeleteDialog(Context mContext, boolean show) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean(SHOW_DELETE_ALERT_DIALOG_KEY, show);
        mEditor.apply();
    }

    public static void setShowAlertDeleteVideoDialog(Context mContext, boolean show) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean(SHOW_DELETE_VIDEO_ALERT_DIALOG_KEY, show);
        mEditor.apply();
    }

    /**
     * Defaults to true, so the video delete confirmation appears until the user checks its skip
     * box.
     */
    public static boolean isShowAlertDeleteVideoDialog(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        return mPreferences.getBoolean(SHOW_DELETE_VIDEO_ALERT_DIALOG_KEY, true);
    }

    /**
     * Once written, the counter stays in the range 1 to 1000: a stored 1000 wraps to 0 before the
     * increment, so the next stored value is 1. For example, 999 becomes 1000, and the call after
     * that stores 1.
     */
    public static void setNumberOfOpen(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        int numberOfOpen = mPreferences.getInt(SETTING_NUMBER_OF_EDIT, 0);
        if (numberOfOpen >= 1000) numberOfOpen = 0;
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putInt(SETTING_NUMBER_OF_EDIT, ++numberOfOpen);
        mEditor.apply();
    }

    public static int getNumberOfOpen(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        return mPreferences.getInt(SETTING_NUMBER_OF_EDIT, 0);
    }

    /**
     * Unbounded increment, called by the copy-status guide dialogs after a share;
     * resetNumberOfShareKey sets it back to 0.
     */
    public static void setNumberOfShareKey(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        int num_of_share = mPreferences.getInt(NUMBER_OF_SHARE_KEY, 0);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putInt(NUMBER_OF_SHARE_KEY, ++num_of_share);
        mEditor.apply();
    }

    public static void resetNumberOfShareKey(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putInt(NUMBER_OF_SHARE_KEY, 0);
        mEditor.apply();
    }

    private static int getNumberOfShareKey(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        return mPreferences.getInt(NUMBER_OF_SHARE_KEY, 0);
    }

    /**
     * True only when the share count is a positive multiple of 8. For example, counts 0, 7 and 12
     * give false, while 8 and 16 give true. The count is fetched from preferences twice for the
     * two tests.
     */
    public static boolean isShowIntertitialAfterSharePhoto(Context mContext) {
        return !(getNumberOfShareKey(mContext) == 0 || (getNumberOfShareKey(mContext) % 8 != 0));
    }

    /**
     * Counts image opens the same way as the share counter, with no wrap-around;
     * isShowIntertitialAfterOpenPhoto reads it.
     */
    public static void setNumberOfOpenImageKey(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        int num_of_open_image = mPreferences.getInt(NUMBER_OF_OPEN_IMAGE_KEY, 0);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putInt(NUMBER_OF_OPEN_IMAGE_KEY, ++num_of_open_image);
        mEditor.apply();
    }

    public static int getNumberOfOpenImageKey(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        return mPreferences.getInt(NUMBER_OF_OPEN_IMAGE_KEY, 0);
    }

    public static void setIsVideoAvailable(Context mContext, boolean isVideoAvailable) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean(IS_VIDEO_AVAILABLE_KEY, isVideoAvailable);
        mEditor.apply();
    }

    /**
     * Applies the same multiple-of-8 rule as the share check to the image-open count: 24 opens
     * give true, 25 give false, and 0 gives false.
     */
    public static boolean isShowIntertitialAfterOpenPhoto(Context mContext) {
        return !(getNumberOfOpenImageKey(mContext) == 0 || (getNumberOfOpenImageKey(mContext) % 8 != 0));
    }

    /**
     * Defaults to true, so the photo delete confirmation shows until the user skips it.
     */
    public static boolean isShowAlertDeleteDialog(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        return mPreferences.getBoolean(SHOW_DELETE_ALERT_DIALOG_KEY, true);
    }

    public static void setShowAlertCopyStatusGuideDialog(Context mContext, boolean show) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean(SHOW_COPY_STATUS_GUIDE_ALERT_DIALOG_KEY, show);
        mEditor.apply();
    }

    /**
     * Defaults to true; the copy-status guide dialogs store false here when the user checks skip
     * and presses OK.
     */
    public static boolean isShowAlertCopyStatusGuideDialog(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        return mPreferences.getBoolean(SHOW_COPY_STATUS_GUIDE_ALERT_DIALOG_KEY, true);
    }

    /**
     * Reads the default display's size in pixels and caches it in preferences. If the window
     * service is unavailable, the metrics are never filled in, and whatever a freshly built
     * DisplayMetrics holds is stored instead.
     */
    public static void setScreenWidthHeight(Context mContext) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putInt(SCREEN_WIDTH_KEY, width);
        mEditor.putInt(SCREEN_HEIGHT_KEY, height);
        mEditor.apply();
    }

    /**
     * Falls back to 1080 when setScreenWidthHeight has never stored a width.
     */
    public static int getScreenWidth(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        return mPreferences.getInt(SCREEN_WIDTH_KEY, 1080);
    }

    /**
     * Falls back to 1920 when no height has been stored.
     */
    public static int getScreenHeight(Context mContext) {
        mPreferences = mContext.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        return mPreferences.getInt(SCREEN_HEIGHT_KEY, 1920);
    }

    /**
     * Accepts only text that contains an Instagram post path over http or https after trimming.
     * The check uses contains, so a link surrounded by other text still passes. The url must not
     * be null, because trim is called before any check.
     */
    public static boolean isValidUrl(String url) {
        if (!(url.trim().contains("https://www.instagram.com/p/") || url.trim().contains("http://www.instagram.com/p/"))) {
            return false;
        }
        return url.trim().length() != 0;
    }

    /**
     * Fetches the page synchronously and returns the content attribute of the og:image meta tag.
     * Any failure, whether a network error, an HTTP error status or a parsing problem, is caught
     * and logged, and the result is an empty string.
     */
    public static String extractToDownloadUrl(String copy_url) {
        String download_url = "";
        try {
            Document doc = Jsoup.connect(copy_url).get();
            Elements metas = doc.getElementsByTag("meta");

            for (Element meta : metas) {
                // The property name is compared without regard to case. The loop does not break,
                // so when a page has several such tags the last one wins.
                if (meta.attr("property").equalsIgnoreCase("og:image")) {
                    download_url = meta.attr("content");
                }
            }
        } catch (Throwable t) {
            LogUtils.d(TAG, "failed to extract the download link from copy_url");
        }

        return download_url;
    }

    /**
     * Returns null when the fetch throws IOException; the scraping helpers below treat a null
     * document as having no data and return empty strings. Unchecked exceptions are not caught
     * here.
     */
    public static Document getJsoupDocument(String copy_url) {
        Document doc = null;
        try {
            doc = Jsoup.connect(copy_url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Searches the serialized HTML for the first "text":"..." pair and returns its value with Java
     * escapes decoded, so a literal backslash-n in the page becomes a newline. The capture stops
     * at the next double quote. A null document or no match gives an empty string.
     */
    public static String getInstagramStatus(Document doc) {
        String ig_status = "";

        String regex = "\"text\":\"([^\"]+)\"";
        Pattern pattern = Pattern.compile(regex);
        if (pattern == null || doc == null) {
            return "";
        }
        Matcher matcher = pattern.matcher(doc.toString());

        if (matcher.find()) {
            ig_status = StringEscapeUtils.unescapeJava(matcher.group(1));
            return ig_status;
        }

        return ig_status;
    }

    /**
     * Finds the post owner's id in the instapp:owner_user_id meta tag, then searches for
     * profile_pic_url starting at the last place that id appears in the page. The photo returned
     * is therefore the first one after the owner's final mention, not the first one in the page.
     */
    public static String getProfilePhotoURL(Document doc) {
        String page_content, profile_photo_url;
        page_content = profile_photo_url = "";
        int start_position;

        String owner_id = "";
        if (doc == null) {
            return profile_photo_url;
        }

        page_content = doc.toString();

        Elements metas = doc.getElementsByTag("meta");

        for (Element meta : metas) {
            // Only the first owner tag is used; the loop stops there.
            if (meta.attr("property").equalsIgnoreCase("instapp:owner_user_id")) {
                owner_id = meta.attr("content");
                break;
            }
        }

        LogUtils.d("PROFILE_", "owner id = " + owner_id);
        // If there is no owner meta tag, owner_id stays empty. lastIndexOf of an empty string
        // returns the content length, so the search below starts at the end, finds nothing, and
        // the result is an empty string.
        start_position = page_content.lastIndexOf(owner_id);
        LogUtils.d("PROFILE_", "last position of owner id = " + start_position);

        Pattern patternPhoto = Pattern.compile("\"profile_pic_url\":\"([^\"]+)\"");
        Matcher matcherPhoto = patternPhoto.matcher(page_content);

        // find(int) resets the matcher and searches from start_position onward; only the first
        // match after that point is used.
        if (matcherPhoto.find(start_position)) {
            String value = matcherPhoto.group(1);
            profile_photo_url = value;
            LogUtils.d("PROFILE_", "in profile_photo_url = " + value);
        }

        LogUtils.d("PROFILE_", "out profile_photo_url = " + profile_photo_url);

        return profile_photo_url;
    }

    /**
     * Uses the same anchoring as getProfilePhotoURL but captures the first username value after
     * the owner id's last occurrence. It returns an empty string for a null document, a missing
     * owner tag or no match.
     */
    public static String getOwnerUserName(Document doc) {
        String page_content, owner_name;
        page_content = owner_name = "";
        int start_position;

        String owner_id = "";
        if (doc == null) {
            return owner_name;
        }

        page_content = doc.toString();

        Elements metas = doc.getElementsByTag("meta");

        for (Element meta : metas) {
            if (meta.attr("property").equalsIgnoreCase("instapp:owner_user_id")) {
                owner_id = meta.attr("content");
                break;
            }
        }

        LogUtils.d("Jsoup", "owner id = " + owner_id);
        start_position = page_content.lastIndexOf(owner_id);
        LogUtils.d("Jsoup", "last postion of owner id = " + start_position);

        Pattern patternUsername = Pattern.compile("\"username\":\"([^\"]+)\"");
        Matcher matcherUsername = patternUsername.matcher(page_content);

        if (matcherUsername.find(start_position)) {
            String value = matcherUsername.group(1);
            owner_name = value;
            LogUtils.d("Jsoup", "owner_name = " + value);
        }

        return owner_name;
    }

    /**
     * Fetches the page and collects every video_url value in page order. Duplicates are kept, and
     * values are returned raw, without the escape decoding that getInstagramStatus applies. If the
     * fetch fails, the result is an empty list.
     */
    public static ArrayList<String> getVideoUrl(String copy_url) {
        ArrayList<String> list_video = new ArrayList<>();
        try {
            Document doc = Jsoup.connect(copy_url).get();
            String regex = "\"video_url\":\"([^\"]+)\"";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(doc.toString());
            while (matcher.find()) {
                list_video.add(matcher.group(1));
                LogUtils.d("Jsoup", "m.group(1) = " + matcher.group(1));
            }

        } catch (Throwable t) {
            LogUtils.d(TAG, "failed to extract the download link from copy_url");
        }
        return list_video;
    }

    /**
     * Returns true when the active network is connected or still connecting. It returns false when
     * the connectivity service or an active network is missing. The result is a boxed Boolean but
     * is never null.
     */
    public static Boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = null;

        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }

        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Creates the photo folder, with any missing parents, only when it does not exist yet. A
     * failure is only logged, so later downloads into the folder can still fail.
     */
    public static void makeDownloadedImageFolder() {
        File file_image = new File(IMAGE_DOWNLOADED_FOLDER);
        if (!file_image.exists()) {
            if (file_image.mkdirs()) {
                LogUtils.d(TAG, "mkdirs Photos successfully");
            } else {
                LogUtils.d(TAG, "mkdirs Photos failed");
            }
        }
    }

    /**
     * Video counterpart of makeDownloadedImageFolder, with the same existence check and log-only
     * failure.
     */
    public static void makeDownloadedVideoFolder() {
        File file_video = new File(VIDEO_DOWNLOADED_FOLDER);
        if (!file_video.exists()) {
            if (file_video.mkdirs()) {
                LogUtils.d(TAG, "mkdirs Video successfully");
            } else {
                LogUtils.d(TAG, "mkdirs Video failed");
            }
        }
    }

    /**
     * Wraps the file in a content URI from the FileProvider registered under this authority and
     * grants the receiver read access. getUriForFile runs outside the try, so a file outside the
     * provider's configured paths throws to the caller. The MIME type is always image/jpeg. Only a
     * failure to start the chooser is turned into a toast.
     */
    public static void shareImage(Context mContext, File file) {
        Intent share = new Intent();
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setAction(Intent.ACTION_SEND);
        Uri fileUri = FileProvider.getUriForFile(mContext, "com.quarolio.savergram", file);
        share.putExtra(Intent.EXTRA_STREAM, fileUri);

        share.setType("image/jpeg");    /*set img type*/

        try {
            mContext.startActivity(Intent.createChooser(share, "share")); /*set context to share*/
        } catch (Exception e) {
            Toast.makeText(mContext, "Please enable Write External permission in other apps", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the given uri unchanged with type video/mp4. It adds no read-grant flag, so the
     * receiver's access depends on the kind of uri the caller passes.
     */
    public static void shareVideo(Context mContext, Uri uri_video) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_STREAM, uri_video);
        share.setType("video/mp4");    /*set  type*/

        try {
            mContext.startActivity(Intent.createChooser(share, "share"));
        } catch (Exception e) {
            Toast.makeText(mContext, "Please enable Write External permission in other apps", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Works like shareImage, but setPackage limits the intent to one app and the chooser title
     * ends with that app's label. Any exception from starting the chooser becomes a toast naming
     * the app.
     */
    public static void shareToPackage(Context mContext, File file, String packageName) {
        Intent shareToPackage = new Intent();
        shareToPackage.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri fileUri = FileProvider.getUriForFile(mContext, "com.quarolio.savergram", file);

        shareToPackage.setAction(Intent.ACTION_SEND);

        shareToPackage.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareToPackage.setPackage(packageName);

        shareToPackage.setType("image/jpeg");    /*set img type*/

        try {
            mContext.startActivity(Intent.createChooser(shareToPackage, mContext.getResources().getString(R.string.share_to_title) + " " + getAppNameFromPackage(packageName)));
        } catch (Exception e) {
            Toast.makeText(mContext, getAppNameFromPackage(packageName) + " do not have Write External permission", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Video counterpart of shareToPackage: it passes the uri through unchanged with type video/mp4
     * and sets no read-grant flag.
     */
    public static void shareVideoToPackage(Context mContext, Uri video, String packageName) {
        Intent shareToPackage = new Intent();
        shareToPackage.setAction(Intent.ACTION_SEND);
        shareToPackage.putExtra(Intent.EXTRA_STREAM, video);
        shareToPackage.setPackage(packageName);
        shareToPackage.setType("video/mp4");    /*set video type*/
        try {
            mContext.startActivity(Intent.createChooser(shareToPackage, mContext.getResources().getString(R.string.share_to_title) + " " + getAppNameFromPackage(packageName)));
        } catch (Exception e) {
            Toast.makeText(mContext, getAppNameFromPackage(packageName) + " do not have Write External permission", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the four package constants to labels; any other package gives an empty string, so
     * titles and toasts then show only their fixed text. A null packageName throws, as a switch on
     * a null string does.
     */
    private static String getAppNameFromPackage(String packageName) {
        switch (packageName) {
            case INSTAGRAM:
                return "Instagram";
            case FACEBOOK:
                return "Facebook";
            case TWITTER:
                return "Twitter";
            case SNAPCHAT:
                return "Snapchat";
            default:
                return "";
        }
    }

    /**
     * Removes every photoRealm row whose image_path equals the file's path string, then deletes
     * the file. Rows are removed even when the file is missing or cannot be deleted, and no toast
     * appears when the file did not exist.
     */
    public static void deletePhoto(Context mContext, final File filePath) {
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("photoRealm.realm").build());
        // The query runs before the transaction. Its live results are used only inside the
        // transaction, before close, because closing the Realm would invalidate them.
        final RealmResults<ImageElementModel> results = realm.where(ImageElementModel.class).equalTo("image_path", filePath.toString()).findAll();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                results.deleteAllFromRealm();
            }
        });

        // Each call opens and closes its own Realm instance, and the instance is closed before the
        // file work starts.
        realm.close();

        if (filePath.exists()) {
            if (filePath.delete()) {
                Toast.makeText(mContext, R.string.delete_photo_success, Toast.LENGTH_LONG).show();
                LogUtils.d(TAG, filePath + " deleted successfully");
            } else {
                Toast.makeText(mContext, R.string.delete_photo_failed, Toast.LENGTH_LONG).show();
                LogUtils.d(TAG, filePath + " deleted failed");
            }
        }
    }

    /**
     * Same steps as deletePhoto, applied to the video database and matching on video_path.
     */
    public static void deleteVideo(Context mContext, final File filePath) {
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("videoRealm.realm").build());
        final RealmResults<VideoElementModel> results = realm.where(VideoElementModel.class).equalTo("video_path", filePath.toString()).findAll();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                results.deleteAllFromRealm();
            }
        });

        realm.close();

        if (filePath.exists()) {
            if (filePath.delete()) {
                Toast.makeText(mContext, R.string.delete_video_success, Toast.LENGTH_LONG).show();
                LogUtils.d(TAG, filePath + " deleted successfully");
            } else {
                Toast.makeText(mContext, R.string.delete_video_failed, Toast.LENGTH_LONG).show();
                LogUtils.d(TAG, filePath + " deleted failed");
            }
        }
    }

    /**
     * Shows the copy-status guide before sharing the photo to Instagram. Only the OK button acts.
     * It stores the inverse of the skip box, so checking skip hides the dialog next time, and then
     * it shares and increments the share counter. Dismissing the dialog any other way stores
     * nothing and shares nothing.
     */
    public static void showCopyStatusGuideDialog(final Context context, final File filePath) {
        final AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(context);
        View mView = LayoutInflater.from(context).inflate(R.layout.alert_copy_status_guide_layout, null);
        final CheckBox skip_checkbox = mView.findViewById(R.id.skip_checkbox);

        mAlertDialog.setView(mView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.setShowAlertCopyStatusGuideDialog(context, !skip_checkbox.isChecked());
                        try {
                            // The share and the counter update sit in one try, so if
                            // shareToPackage throws, the counter is not incremented and the error
                            // is only printed.
                            shareToPackage(context, filePath, INSTAGRAM);
                            setNumberOfShareKey(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // A plain TextView is used as the title to get centered black text with custom padding
        // instead of the default dialog title.
        TextView mTextView = new TextView(context);
        mTextView.setText(context.getResources().getString(R.string.alert_dialog_copy_status_title));
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(17);
        mTextView.setPadding(20, 30, 20, 8);
        mTextView.setTextColor(Color.BLACK);
        mAlertDialog.setCustomTitle(mTextView);
        mAlertDialog.create().show();
    }

    /**
     * Video version of showCopyStatusGuideDialog, with the same preference and counter handling;
     * it shares the uri through shareVideoToPackage.
     */
    public static void showCopyStatusGuideDialogVideo(final Context context, final Uri filePathVideo) {
        final AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(context);
        View mView = LayoutInflater.from(context).inflate(R.layout.alert_copy_status_guide_layout, null);
        final CheckBox skip_checkbox = mView.findViewById(R.id.skip_checkbox);

        mAlertDialog.setView(mView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.setShowAlertCopyStatusGuideDialog(context, !skip_checkbox.isChecked());
                        try {
                            shareVideoToPackage(context, filePathVideo, INSTAGRAM);
                            setNumberOfShareKey(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        TextView mTextView = new TextView(context);
        mTextView.setText(context.getResources().getString(R.string.alert_dialog_copy_status_title));
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(17);
        mTextView.setPadding(20, 30, 20, 8);
        mTextView.setTextColor(Color.BLACK);
        mAlertDialog.setCustomTitle(mTextView);
        mAlertDialog.create().show();
    }

    /**
     * Both buttons save the skip choice, so checking skip and pressing Cancel also hides later
     * confirmations. Only Delete calls deletePhoto.
     */
    public static void showAlertDialogToDeletePhoto(final Context context, final File filePath) {
        final AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(context);
        View mView = LayoutInflater.from(context).inflate(R.layout.alert_checkbox_layout, null);
        final CheckBox skip_checkbox = mView.findViewById(R.id.skip_checkbox);

        mAlertDialog.setView(mView)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.setShowAlertDeleteDialog(context, !skip_checkbox.isChecked());
                        deletePhoto(context, filePath);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.setShowAlertDeleteDialog(context, !skip_checkbox.isChecked());
                    }
                });
        mAlertDialog.setTitle(R.string.alert_dialog_delete_title);
        mAlertDialog.create().show();
    }

    /**
     * Same flow for videos, using the separate video skip preference and deleteVideo.
     */
    public static void showAlertDialogToDeleteVideo(final Context context, final File filePath) {
        final AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(context);
        View mView = LayoutInflater.from(context).inflate(R.layout.alert_checkbox_layout, null);
        final CheckBox skip_checkbox = mView.findViewById(R.id.skip_checkbox);

        mAlertDialog.setView(mView)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.setShowAlertDeleteVideoDialog(context, !skip_checkbox.isChecked());
                        deleteVideo(context, filePath);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.setShowAlertDeleteVideoDialog(context, !skip_checkbox.isChecked());
                    }
                });
        mAlertDialog.setTitle(R.string.alert_dialog_delete_video_title);
        mAlertDialog.create().show();
    }

    /**
     * Reads the static flag kept on ReceiveClipboardService; this class never sets it.
     */
    public static boolean isReceiveClipboardServiceRunning() {
        return ReceiveClipboardService.isReceiveClipboardServiceRunning;
    }

    /**
     * Passes the path under the extra key filePath, so the receiving activity must read that same
     * key.
     */
    public static void startPhotoViewActivity(Context mContext, String imagePath) {
        Intent mIntent = new Intent(mContext, PhotoViewActivity.class);
        mIntent.putExtra("filePath", imagePath);
        mContext.startActivity(mIntent);
    }

    /**
     * Passes the path under the extra key videoPath and logs it before launching the activity.
     */
    public static void startVideoPlayerActivity(Context mContext, String videoPath) {
        Intent intent = new Intent(mContext, SimpleVideoPlayerActivity.class);
        intent.putExtra("videoPath", videoPath);
        LogUtils.d(TAG, "videoPath = " + videoPath);
        mContext.startActivity(intent);
    }

    /**
     * Appends the store listing link for this package to the localized share text. Any exception
     * is swallowed with no feedback to the user.
     */
    public static void shareAppToFriends(Context mContext) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.share_friend_extra_subject));
            String sAux = mContext.getResources().getString(R.string.share_friend_extra_text);
            sAux = sAux + "https://play.google.com/store/apps/details?id=com.quarolio.savergram \n\n";
            intent.putExtra(Intent.EXTRA_TEXT, sAux);
            mContext.startActivity(Intent.createChooser(intent, "Share by"));
        } catch (Exception e) {
        }
    }

    /**
     * From API level M onward, returns 0 without enqueuing anything when storage write permission
     * is missing; on earlier levels that permission is granted at install time. Otherwise it
     * returns the DownloadManager id of the enqueued request.
     */
    public static long downloadVideo(Context mContext, String download_url, ProgressBar progressBar, String permalink) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) return 0;
        }
        long downloadID;
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(download_url);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(mContext.getResources().getString(R.string.dm_video_title));
        request.setDescription(mContext.getResources().getString(R.string.dm_video_description));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        // The saved file name is guessed from the URL alone, without a MIME type or content
        // disposition. The same name is used for the download destination and for the database
        // row, so the two paths agree.
        String nameOfFile = URLUtil.guessFileName(download_url, null, null);

        request.setDestinationUri(Uri.fromFile(new File(VIDEO_DOWNLOADED_FOLDER + nameOfFile)));
        // The row below is written right after enqueuing, before the download finishes, so the
        // stored path can point to a file that does not exist yet.
        downloadID = manager.enqueue(request);

        // One blocking fetch of the post page feeds all three scrapers. If the fetch fails, they
        // receive null and the row is stored with an empty caption, profile photo and owner.
        Document jsoup = getJsoupDocument(permalink);
        String ig_status = getInstagramStatus(jsoup);
        String profile_path = getProfilePhotoURL(jsoup);
        LogUtils.d("PROFILE", "profile_path = " + profile_path);
        String owner_name = getOwnerUserName(jsoup);
        DBUtils.createNewVideoRow(permalink, ig_status, profile_path,
                VIDEO_DOWNLOADED_FOLDER + nameOfFile, owner_name);

        return downloadID;
    }

    public static boolean hasWriteExternalPermission(Context mContext) {
        return EasyPermissions.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Same as downloadVideo, but it returns nothing and skips enqueuing when the download service
     * is unavailable. The video row is written either way.
     */
    public static void downloadVideosFromService(Context mContext, String videoUrl, String pageURL) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) return;
        }

        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(videoUrl);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(mContext.getResources().getString(R.string.dm_video_title));
        request.setDescription(mContext.getResources().getString(R.string.dm_video_description));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        String nameOfFile = URLUtil.guessFileName(videoUrl, null, null);

        request.setDestinationUri(Uri.fromFile(new File(VIDEO_DOWNLOADED_FOLDER + nameOfFile)));

        if (downloadManager != null) {
            downloadManager.enqueue(request);
        }

        Document jsoup = getJsoupDocument(pageURL);
        String ig_status = getInstagramStatus(jsoup);
        String profile_path = getProfilePhotoURL(jsoup);
        String owner_name = getOwnerUserName(jsoup);
        DBUtils.createNewVideoRow(pageURL, ig_status, profile_path,
                VIDEO_DOWNLOADED_FOLDER + nameOfFile, owner_name);
    }


    /**
     * Image variant of downloadVideosFromService: it saves into the photo folder, uses the photo
     * description string, and writes a photo row through DBUtils.createNewPhotoRow.
     */
    public static void downloadPhotosFromService(Context mContext, String imageUrl, String pageURL) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) return;
        }
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(imageUrl);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(mContext.getResources().getString(R.string.dm_video_title));
        request.setDescription(mContext.getResources().getString(R.string.dm_photo_description));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        String nameOfFile = URLUtil.guessFileName(imageUrl, null, null);

        request.setDestinationUri(Uri.fromFile(new File(IMAGE_DOWNLOADED_FOLDER + nameOfFile)));

        if (downloadManager != null) {
            downloadManager.enqueue(request);
        }

        Document jsoup = getJsoupDocument(pageURL);
        String ig_status = getInstagramStatus(jsoup);
        String profile_path = getProfilePhotoURL(jsoup);
        String owner_name = getOwnerUserName(jsoup);
        DBUtils.createNewPhotoRow(pageURL, ig_status, profile_path,
                IMAGE_DOWNLOADED_FOLDER + nameOfFile, owner_name);
    }

    /**
     * Posts a notification that opens MainActivity when tapped. Because the id is always 1, each
     * call replaces the previous notification instead of adding another. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses a single PendingIntent.
     */
    public static void showNotificationWhenAutoDownload(Context mContext) {
        Intent intent = new Intent(mContext, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(mContext.getResources().getString(R.string.notification_title))
                        .setContentText(mContext.getResources().getString((R.string.notification_content)));

        builder.setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.notify(1, builder.build());
        }
    }
}
