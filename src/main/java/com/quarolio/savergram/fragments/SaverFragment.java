/*
 * Lets the user paste or receive a post link, resolves it in the background to a photo URL and a
 * list of video URLs, previews the photo, and downloads the media on demand. onCreate reads the
 * launching intent: when it came from the clipboard service, the photo URL, link and video URLs
 * arrive ready, so the parse step can be skipped for that link. The Show button validates the link
 * and then either loads the known photo URL or runs ParseURL, which fills download_url and
 * video_urls for the Download button. copy_url is also stored through Utils so that onResume can
 * refill the text box, and onStop and onDestroy store an empty value.
 */
package com.quarolio.savergram.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quarolio.savergram.R;
import com.quarolio.savergram.common.IntroActivity;
import com.quarolio.savergram.utils.LogUtils;
import com.quarolio.savergram.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SaverFragment extends Fragment {


    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult switches on this same
     * value.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private static final String TAG = SaverFragment.class.getSimpleName();
    ImageView img_photo;
    /**
     * Video URLs for the current link, set from the service intent or by ParseURL.doInBackground
     * and read by the download thread.
     */
    ArrayList<String> video_urls;
    private Context mContext;
    private Button bt_paste, bt_download, bt_show_content, bt_howtouse;
    private EditText ed_url;
    /**
     * download_url is the photo URL for the link held in copy_url; video_url is only read from the
     * intent and logged.
     */
    private String download_url, copy_url, video_url;
    /**
     * True only when the launching intent carries intent_from_service; onCreateView uses it to
     * prefill the link, and onDestroy resets it.
     */
    private boolean isService;
    /**
     * Set when the service passed at least one video URL; cleared in onStop and whenever a new
     * link is parsed.
     */
    private boolean is_video;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();

        Intent intent = getActivity().getIntent();
        // Empty defaults apply when the app was opened by hand; a service intent overwrites them
        // with its extras.
        download_url = "";
        copy_url = "";
        video_url = "";
        is_video = false;
        if (intent != null) {
            isService = intent.getBooleanExtra("intent_from_service", false);
            if (isService) {
                download_url = intent.getStringExtra("photo_url");
                copy_url = intent.getStringExtra("copy_url");
                video_url = intent.getStringExtra("video_url");
                video_urls = intent.getStringArrayListExtra("video_urls");
                LogUtils.d(TAG, "video_urls = " + video_urls);
                // One or more entries marks the post as video, e.g. a two-item list sets is_video
                // and later makes the download thread run twice.
                if (video_urls != null && video_urls.size() >= 1)
                    is_video = true;
                // Stores the link so that onResume, which runs after onCreateView, writes it into
                // the text box.
                Utils.setCopyUrl(getContext(), copy_url);
                LogUtils.d(TAG, "COPY_URL from service = " + copy_url);
                LogUtils.d(TAG, "VIDEO_URL from service = " + video_url);
            }
        }

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered for the fragment's whole lifetime and paired with unregisterReceiver in
        // onDestroy.
        mContext.registerReceiver(downloadReceiver,filter);
    }

    /**
     * This variable receiver get signal from downloadManager
     * "referenceId" is the ID of the Request that was added. It can be used to set up filters in Intents and BroadcastReceivers, etc.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to -1 when the extra is absent; the id is only logged and is not
            // compared, so the success toast appears for each completion broadcast delivered.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Toast.makeText(mContext, getString(R.string.download_video_success), Toast.LENGTH_LONG).show();
            LogUtils.d(TAG, "referenceId = "+ referenceId);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saver, container, false);


        ed_url = view.findViewById(R.id.ed_url);
        bt_paste = view.findViewById(R.id.bt_paste);
        bt_show_content = view.findViewById(R.id.bt_show_content);
        img_photo = view.findViewById(R.id.img_photo);
        bt_download = view.findViewById(R.id.bt_download_media);
        bt_howtouse = view.findViewById(R.id.bt_help);
        // Declared final so that the download thread's anonymous Runnable can capture it.
        final ProgressBar downloadProgress = view.findViewById(R.id.pb_download);

        if (isService) {
            // Service was start Auto Detect URL
            ed_url.setText("");
            // The stored link that onResume reads is later written over this text.
            ed_url.setText(copy_url);
            LogUtils.d(TAG, "set again edit text");
        } else {
            // false  = user manually open app => set edit text empty
            ed_url.setText("");
        }


        bt_paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
                    // Only the first item of the clip is used; String.valueOf turns an item with
                    // null text into the word null.
                    ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
                    String paste = String.valueOf(item.getText());
                    ed_url.setText(paste);
                }

            }
        });


        bt_show_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request for permissions
                requestWriteExternalStorage();

                // Show content in ImageView
                startShowContent();

                // The permission request returns before the user answers, so these folder calls
                // run whether or not access has been granted yet.
                Utils.makeDownloadedImageFolder();
                Utils.makeDownloadedVideoFolder();

            }
        });

        bt_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "start download media from Instagram");

                    // Without the permission the download stops here and the app settings dialog
                    // is shown so the user can grant it there.
                    if (!EasyPermissions.hasPermissions(v.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        if (getActivity() != null) {
                            new AppSettingsDialog.Builder(getActivity()).build().show();
                        }
                        return;
                    }

                    if (!Utils.isNetworkAvailable(mContext)) {
                        Toast.makeText(mContext, getString(R.string.unavailable_network_toast), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Takes the video branch when is_video is set with a list present, or when the
                    // list's first entry is non-empty; a one-item list holding only an empty
                    // string goes to the photo branch unless is_video is set.
                    if ((is_video && video_urls != null) || (video_urls != null && video_urls.size() >= 1 && !"".equals(video_urls.get(0)))) {
                        // it's video

                        // request progressbar view
                        downloadProgress.setVisibility(View.VISIBLE);

                        LogUtils.d(TAG, "is_video = " + is_video);
                        LogUtils.d(TAG, "video_urls size = " + video_urls.size());

                        // One background thread downloads each video URL in list order, and each
                        // call receives the progress bar shown above.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < video_urls.size(); i++) {
                                    Utils.downloadVideo(mContext, video_urls.get(i),downloadProgress, copy_url);
                                }

                            }
                        });
                        thread.start();


                    } else {
                        // it's photo

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.downloadPhotosFromService(mContext, download_url, copy_url);
                            }
                        });
                        thread.start();

                    }

            }
        });

        bt_howtouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IntroActivity.class);
                startActivity(intent);
            }
        });


        return view;
    }

    /**
     * Both permission branches issue the same request; only the first-time branch also creates the
     * image folder here.
     */
    private void requestWriteExternalStorage() {
        // Check if the WRITE_EXTERNAL_STORAGE permission has been granted...
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // PERMISSION HAS NOT BEEN GRANTED!
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                LogUtils.d(TAG, "shouldShowRequestPermissionRationale()");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                // PERMISSION NEVER BEEN ASKED...so ask for permission.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                LogUtils.d(TAG, "ELSE of shouldShowRequestPermissionRationale()");

                Utils.makeDownloadedImageFolder();
            }
        }
    }


    /**
     * Validates the typed link and network, stores the link, then previews either the known photo
     * URL (same link) or starts ParseURL for a new link.
     */
    private void startShowContent() {

        String current_url_content = ed_url.getText().toString();
        // An empty box or a link rejected by Utils.isValidUrl stops here with a toast, before any
        // network check.
        if ("".equals(current_url_content) || !Utils.isValidUrl(current_url_content)) {
            Toast.makeText(mContext, getString(R.string.invalid_url_toast), Toast.LENGTH_LONG).show();
            return;
        }

        // check internet connection
        boolean isConnected = Utils.isNetworkAvailable(mContext);

        if (!isConnected) {
            // show toast
            Toast.makeText(mContext, getString(R.string.unavailable_network_toast), Toast.LENGTH_LONG).show();
            return;
        }


        // The image view is made visible before loading, so it shows even if a later check below
        // returns.
        img_photo.setVisibility(View.VISIBLE);

        // set save url of user paste
        Utils.setCopyUrl(getContext(), current_url_content);

        // check valid url (download_url != "")
        if (current_url_content.equals(copy_url)) {

            // Same link but no photo URL known, e.g. the service passed this link with an empty
            // photo_url: a toast is shown and nothing loads.
            if (download_url.trim().length() == 0) {
                Toast.makeText(mContext, getString(R.string.invalid_url_toast), Toast.LENGTH_LONG).show();
                return;
            }

            // same url as before: load the known download url without running ParseURL again
            Picasso.get().load(download_url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .resize(810, 0)
                    .into(img_photo);

        } else {

            LogUtils.d(TAG, "current_url_content = " + current_url_content);

            // Check url valid
            if (current_url_content.trim().length() == 0) {
                Toast.makeText(mContext, getString(R.string.invalid_url_toast), Toast.LENGTH_LONG).show();
                return;
            }

            // copy_url changes before the parse finishes, so a repeat click in that window takes
            // the same-URL branch with the old download_url. The service's video flag was for its
            // own link, so the new link's video_urls alone decides the branch.
            copy_url = current_url_content;
            is_video = false;
            // AsyncTask runs onPreExecute on this UI thread immediately, then doInBackground on a
            // worker thread.
            ParseURL parseUrl = new ParseURL();
            parseUrl.execute(current_url_content);
        }


        // Reached only when no check returned early; in the parse branch the help button is hidden
        // as soon as the task starts, not when it ends.
        bt_howtouse.setVisibility(View.GONE);
    }

    /**
     * Shows a modal dialog, fills download_url and video_urls off the UI thread, then on the UI
     * thread either loads the preview and shows the download button or hides it on an empty
     * result.
     */
    private class ParseURL extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mContext, "",
                    getResources().getString(R.string.parse_url_progress));
        }

        @Override
        protected String doInBackground(String... strings) {

            // Both fields are written from the worker thread; the returned photo URL is what
            // onPostExecute receives.
            download_url = Utils.extractToDownloadUrl(strings[0]);
            video_urls = Utils.getVideoUrl(strings[0]);
            return download_url;
        }

        @Override
        protected void onPostExecute(String source_url) {
            super.onPostExecute(source_url);
            // Dismissed before the result checks so that the dialog closes on the empty-result
            // path too.
            if (progressDialog != null) progressDialog.dismiss();

            // An empty result means no media URL was found; the download button is hidden, so the
            // earlier link's button can't download with the emptied download_url.
            if (source_url.trim().length() == 0) {
                bt_download.setVisibility(View.GONE);
                Toast.makeText(mContext, getString(R.string.invalid_url_toast), Toast.LENGTH_LONG).show();
                return;
            }

            // Memory and network caches are bypassed so each show fetches fresh; resize(810, 0)
            // sets the width to 810 pixels and scales the height to keep the aspect ratio.
            Picasso.get().load(source_url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .resize(810, 0)
                    .into(img_photo);

            // The download button becomes visible only after a non-empty photo URL has been found.
            bt_download.setVisibility(View.VISIBLE);

        }

    }



    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume()");
        // Reads the link last stored through Utils.setCopyUrl, which onStop sets to empty before
        // the fragment comes back.
        ed_url.setText(Utils.getCopyURL(getContext()));
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.setCopyUrl(getContext(), "");
        LogUtils.d(TAG, "onStop()");
        // After a stop, only the contents of video_urls decide the video branch in the download
        // button.
        is_video = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isService = false;
        Utils.setCopyUrl(getContext(), "");
        // Balances the registerReceiver call in onCreate on the same context.
        mContext.unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the write-storage request code is handled; any other code is ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                LogUtils.d(TAG, "case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE");

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    LogUtils.d(TAG, "Write External was granted before");

                } else {
                    // permission denied
                    Toast.makeText(mContext, getString(R.string.deny_write_storage_toast), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }

    }

    // Downloads images; currently not started anywhere in this fragment
    private class DownloadTask extends AsyncTask<String, Void, Void> {

        private ProgressDialog progressDialog;
        /**
         * This default is replaced in doInBackground by a name guessed from the URL, which is only
         * logged.
         */
        private String fileName = "instaram_picture.jpg";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mContext, "",
                    getResources().getString(R.string.download_image_progress));
        }


        @Override
        protected Void doInBackground(String... downloadUrl) {
            fileName = URLUtil.guessFileName(downloadUrl[0], null, null);
            LogUtils.d(TAG, "DownloadTask - fileName = " + fileName);

            // Downloads from the download_url and copy_url fields, not from the URL passed to
            // execute.
            Utils.downloadPhotosFromService(mContext, download_url, copy_url);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            // delay dismiss progressDialog
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) progressDialog.dismiss();
                }
            }, 1000);

        }

    }

}
