/*
 * Loads the saved video records from the video Realm database into plain VideoElementModel
 * objects, highest id first, on a background thread. onStartLoading delivers the last cached list
 * again, creates a FileObserver for the video folder whose events only log, and opens a
 * main-thread Realm whose change listener calls onContentChanged, so a database write triggers a
 * reload while the loader is started. loadInBackground opens a separate Realm instance for its own
 * thread. onReset stops the observer and releases the listener and the Realm.
 */
package com.quarolio.savergram.loaders;

import android.content.Context;
import android.os.FileObserver;

import androidx.loader.content.AsyncTaskLoader;

import com.quarolio.savergram.model.VideoElementModel;
import com.quarolio.savergram.utils.LogUtils;
import com.quarolio.savergram.utils.Utils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;

public class ListVideoLoader extends AsyncTaskLoader<ArrayList<VideoElementModel>> {
    private static final String TAG = "ListVideoLoader";

    /**
     * Last delivered list, set in deliverResult and handed out again at the next start.
     */
    private ArrayList<VideoElementModel> mRecyclerViewItems = new ArrayList<>();
    private FileObserver mFileObserver;
    /**
     * Never assigned in this class, so it stays null.
     */
    private ArrayList<VideoElementModel> mData;
    private Realm realm;
    private RealmChangeListener realmListener;
    /**
     * Results of the latest query, reassigned on each background load.
     */
    RealmResults<VideoElementModel> videos;


    public ListVideoLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Sends the cached list at once so the view fills before the reload finishes; an empty
        // cache is not sent.
        if(mRecyclerViewItems != null && !mRecyclerViewItems.isEmpty()){
            deliverResult(mRecyclerViewItems);
        }
        // The observer is built once per loader lifetime; onReset nulls it so a later start builds
        // a new one.
        if(mFileObserver == null){
            LogUtils.d(TAG, "mFileObserver is null, so start setup some configuration" );
            mFileObserver = new FileObserver(Utils.VIDEO_DOWNLOADED_FOLDER) {
                @Override
                public void onEvent(int event, String path) {
                    LogUtils.d(TAG,"event = " + event);
                    if(event == FileObserver.CLOSE_WRITE){
                        LogUtils.d(TAG,"onStartLoading - there is CLOSE_WRITE event in download folder");
                    }
                    if(event == FileObserver.DELETE){
                        LogUtils.d(TAG,"onStartLoading - there is file deleted in download folder");
                    }
                }
            };

        }
        // A new start first releases the previous start's instance and listener.
        if (realm != null && realmListener != null) {
            realm.removeChangeListener(realmListener);
            realm.close();
        }
        // Uses the same database name as loadInBackground, so the listener watches the file that
        // the loads read.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder().name("videoRealm.realm").build(); // return a RealmConfiguration
        realm = Realm.getInstance(realmConfig);

        realmListener = new RealmChangeListener() {
            @Override
            public void onChange(Object o) {
                // While the loader is started this forces a load; otherwise it sets the flag that
                // takeContentChanged reads on the next start.
                onContentChanged();
                LogUtils.d("Realm", "onContentChanged is called");
            }
        };

        realm.addChangeListener(realmListener);

        // Because mData is always null, every start forces a fresh load.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<VideoElementModel> loadInBackground() {
        File savePath = new File(Utils.VIDEO_DOWNLOADED_FOLDER);
        ArrayList<VideoElementModel> mStoreData = new ArrayList<>();
        // If the video folder is not a directory, an empty list is returned without opening the
        // database.
        if (savePath.isDirectory()) {
            RealmConfiguration realmConfig = new RealmConfiguration.Builder().name("videoRealm.realm").build(); // return a RealmConfiguration
            Realm instance = Realm.getInstance(realmConfig);
            // refresh moves this instance to the latest version, so writes from other threads are
            // visible.
            instance.refresh();
            videos = instance.where(VideoElementModel.class).findAll();
            videos = videos.sort("id", Sort.ASCENDING);
            if (videos != null){
                LogUtils.d("Realm", "photos size = " + videos.size());
                if(videos.size() > 0){
                    LogUtils.d("Realm", "photo first path = " + videos.get(0).getVideoPath());
                }
            }else{
                LogUtils.d("Realm", "photo == null");
            }

            LogUtils.d("Realm", "results in queryAllPhotos");

            if (videos != null) {
                // Reads rows from the end; with 4 rows it reads indexes 3, 2, 1 and 0, so the list
                // runs from the highest id to the lowest.
                for (int i = 0; i <= videos.size() - 1; i++) {
                    LogUtils.d("Realm1", videos.get(videos.size() - i - 1).getOriginal_status());
                    mStoreData.add(new VideoElementModel(videos.get(videos.size() - i - 1).getVideoPath(), videos.get(videos.size() - i - 1).getOriginal_status() , videos.get(videos.size() - i - 1).getUpdate_status(), videos.get(videos.size() - i - 1).getProfile_photo_path(),videos.get(videos.size() - i - 1).getProfile_name()));
                }
            }else {
                LogUtils.d("Realm", "photos is null in the database");
            }
            // The rows are copied, so this thread's instance is released.
            instance.close();
        }

        return mStoreData;
    }

    @Override
    public void deliverResult(ArrayList<VideoElementModel> data) {
        // Caches the list before passing it on so that the next start can deliver it again.
        mRecyclerViewItems = data;
        super.deliverResult(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // The observer is stopped and nulled so that a later start builds a new one.
        if (mFileObserver != null){
            mFileObserver.stopWatching();
            mFileObserver  = null;
        }
        // Detaches the listener before closing the Realm opened in onStartLoading.
        realm.removeChangeListener(realmListener);
        realm.close();
    }
}
