/*
 * Watches the system clipboard while the service lives and acts on text that contains an Instagram
 * post link. onCreate registers the clipboard listener and starts a HandlerThread. On each clip
 * change the listener reads the text and posts a Runnable through ServiceHandler, and that
 * Runnable extracts the links and routes them on the background thread. With auto download on, the
 * media is downloaded in place; otherwise MainActivity is opened with the links as extras.
 * onDestroy unregisters the listener and quits the thread.
 */
package com.quarolio.savergram.services;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.webkit.URLUtil;

import com.quarolio.savergram.common.MainActivity;
import com.quarolio.savergram.utils.LogUtils;
import com.quarolio.savergram.utils.Utils;

import java.util.ArrayList;

public class ReceiveClipboardService extends Service {
    private static final String TAG = "ReceiveClipboardService";
    private ClipboardManager mClipboardManager;
    private ServiceHandler mServiceHandler;
    /**
     * Static, so it describes this process only. It is true from onCreate until onDestroy, and it
     * resets to false if the process dies.
     */
    public static boolean isReceiveClipboardServiceRunning;
    private volatile HandlerThread mHandlerThread;

    private static final String instagram_url_1 = "https://www.instagram.com/p/";
    private static final String instagram_url_2 = "http://www.instagram.com/p/";

    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "onCreate is called");
        mContext = getApplicationContext();

        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (mClipboardManager != null) {
            mClipboardManager.addPrimaryClipChangedListener(listener);
        }

        isReceiveClipboardServiceRunning = true;

        // Start the thread
        mHandlerThread = new HandlerThread("MyCustomService.HandlerThread");
        // getLooper returns null for a thread that is not alive, so start must come first.
        mHandlerThread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceHandler = new ServiceHandler(mHandlerThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A START_STICKY restart can pass a null intent; this method never reads it.
        LogUtils.d(TAG, "onSartCommand flag = " + flags + " startID = " + startId);
        // START_STICKY is used for services that are explicitly started
        // and stopped as needed
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The service is going whatever the settings say, so it always lets go of the clipboard and
        // its thread; while auto download or auto detect is enabled, START_STICKY and the next
        // launch of MainActivity start it again.
        super.onDestroy();
        mClipboardManager.removePrimaryClipChangedListener(listener);
        // quit drops messages and Runnables still queued, so a clip change not yet processed is
        // lost.
        mHandlerThread.quit();
        isReceiveClipboardServiceRunning = false;
        LogUtils.d(TAG, "destroy Service");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            LogUtils.d(TAG, "onPrimaryClipChangedListener");

            ClipboardManager cb = (ClipboardManager) getSystemService(ReceiveClipboardService.CLIPBOARD_SERVICE);
            if (cb != null && cb.hasPrimaryClip()) {
                // Only item 0 is read; String.valueOf turns null text into the string "null",
                // which then fails the Instagram check.
                final String pasteData = String.valueOf(cb.getPrimaryClip().getItemAt(0).getText());

                LogUtils.d(TAG, "cb.hasPrimaryClip()  " + "isNetworkUrl = " + URLUtil.isNetworkUrl(pasteData));
                LogUtils.d(TAG, pasteData + " isValid Instagram URL = " + (pasteData.contains(instagram_url_1) || pasteData.contains(instagram_url_2)));

                mServiceHandler.sendEmptyMessageDelayed(0, 500L);
                // Runs on mHandlerThread, so the Utils extraction and downloads stay off the
                // listener's thread.
                mServiceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> video_urls = new ArrayList<>();
                        // Both extractions run before the Instagram check, so every clip text
                        // reaches them; a non-matching clip then does nothing more.
                        String download_url = Utils.extractToDownloadUrl(pasteData);
                        video_urls = Utils.getVideoUrl(pasteData);

                        LogUtils.d(TAG, "download_url = " + download_url);

                        if (pasteData.contains(instagram_url_1) || pasteData.contains(instagram_url_2)) {
                            LogUtils.d(TAG, "This is valid instagram url");
                            // The notification is shown before the permission check, so it appears
                            // even when nothing is downloaded.
                            if(Utils.isAutoDownload(mContext)) {
                                /**
                                 * if auto download is enable
                                 */
                                Utils.showNotificationWhenAutoDownload(mContext);
                                // Without write permission nothing downloads; MainActivity is
                                // brought forward with hasPerm false instead.
                                if( !Utils.hasWriteExternalPermission(mContext) ){
                                    Intent gotoMainFragmentIntent = new Intent(mContext, MainActivity.class);
                                    gotoMainFragmentIntent.putExtra("hasPerm", false);

                                    // setFlags replaces all flags, so it must come before addFlags
                                    // or NEW_TASK would be wiped; SINGLE_TOP reuses MainActivity
                                    // when it is already on top.
                                    gotoMainFragmentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    gotoMainFragmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    startActivity(gotoMainFragmentIntent);
                                }else {
                                    // Videos take precedence: two video links give two downloads
                                    // and download_url goes unused.
                                    if (video_urls.size() >= 1) {
                                        LogUtils.d(TAG, "This link contains video data");
                                        for (int i = 0; i < video_urls.size(); i++) {
                                            Utils.downloadVideosFromService(mContext, video_urls.get(i), pasteData);
                                        }
                                    } else {
                                        // An empty download_url means no photo link was found, so
                                        // nothing is downloaded.
                                        if ("".equals(download_url)) {
                                        } else {
                                            LogUtils.d(TAG, "This link contains photo data");
                                            Utils.downloadPhotosFromService(mContext, download_url, pasteData);
                                        }
                                    }
                                }
                            }else {
                                /**
                                 * if auto download is disable
                                 */
                                if (video_urls.size() >= 1) {
                                    // Auto download off: MainActivity gets the whole video list,
                                    // download_url (possibly empty) and the copied text, under
                                    // plain string keys the reader must spell the same.
                                    LogUtils.d(TAG, "video_urls.get(0) = " + video_urls.get(0));

                                    Intent gotoMainFragmentIntent = new Intent(mContext, MainActivity.class);
                                    gotoMainFragmentIntent.putStringArrayListExtra("video_urls", video_urls);
                                    gotoMainFragmentIntent.putExtra("photo_url", download_url);
                                    gotoMainFragmentIntent.putExtra("copy_url", pasteData);
                                    gotoMainFragmentIntent.putExtra("intent_from_service", true);

                                    gotoMainFragmentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    gotoMainFragmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    startActivity(gotoMainFragmentIntent);
                                } else {
                                    // With no videos and no photo link, no activity starts;
                                    // otherwise only photo_url and copy_url are sent.
                                    if ("".equals(download_url)) {
                                    } else {
                                        Intent gotoMainFragmentIntent = new Intent(mContext, MainActivity.class);
                                        gotoMainFragmentIntent.putExtra("photo_url", download_url);
                                        gotoMainFragmentIntent.putExtra("copy_url", pasteData);
                                        gotoMainFragmentIntent.putExtra("intent_from_service", true);

                                        gotoMainFragmentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        gotoMainFragmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        startActivity(gotoMainFragmentIntent);
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                LogUtils.d(TAG, "cb.doesn't have PrimaryClip");
            }
        }
    };

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        /**
         * Bound to the HandlerThread's looper, so posted Runnables run on that thread in posting
         * order.
         */
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }
}
