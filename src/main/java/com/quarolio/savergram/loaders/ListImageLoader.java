/*
 * Loads the saved image records from the photo Realm database into plain ImageElementModel
 * objects, highest id first, on a background thread. onStartLoading delivers the last cached list
 * again, attaches a FileObserver to the image folder whose events only log, and opens a
 * main-thread Realm whose change listener calls onContentChanged, so a database write triggers a
 * reload while the loader is started. loadInBackground opens its own Realm instance, because Realm
 * instances are bound to the thread that opened them. onReset stops the observer and releases the
 * listener and the Realm.
 */
package com.quarolio.savergram.loaders;

import android.content.Context;
import android.os.FileObserver;

import androidx.loader.content.AsyncTaskLoader;

import com.quarolio.savergram.model.ImageElementModel;
import com.quarolio.savergram.utils.LogUtils;
import com.quarolio.savergram.utils.Utils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;

public class ListImageLoader extends AsyncTaskLoader<ArrayList<ImageElementModel>> {

    private static final String TAG = "ListImageLoader";
    /**
     * Last delivered list, set in deliverResult and handed out again at the next start.
     */
    private ArrayList<ImageElementModel> mRecyclerViewItems = new ArrayList<>();
    private FileObserver mFileObserver;
    /**
     * Never assigned in this class, so it stays null.
     */
    private ArrayList<ImageElementModel> mData;
    private Realm realm;
    private RealmChangeListener realmListener;
    /**
     * Results of the latest query, reassigned on each background load.
     */
    RealmResults<ImageElementModel> photos;

    public ListImageLoader(Context context) {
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
            LogUtils.d(TAG, "mFileObserver is null, so start setup some configuration");
            mFileObserver = new FileObserver(Utils.IMAGE_DOWNLOADED_FOLDER) {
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

            mFileObserver.startWatching();
        }
        // A new start first releases the previous start's instance and listener.
        if (realm != null && realmListener != null) {
            realm.removeChangeListener(realmListener);
            realm.close();
        }
        // Uses the same database name as loadInBackground, so the listener watches the file that
        // the loads read.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder().name("photoRealm.realm").build(); // return a RealmConfiguration
        realm = Realm.getInstance(realmConfig);

        realmListener = new RealmChangeListener() {
            @Override
            public void onChange(Object o) {
                // If the loader is started, onContentChanged forces a load; otherwise it sets a
                // flag that takeContentChanged reports on the next start.
                onContentChanged();
                LogUtils.d("Realm", "onContentChanged is called");
            }
        };

        realm.addChangeListener(realmListener);

        // Because mData is always null, every start forces a fresh load.
        if (takeContentChanged() || mData == null) {
            LogUtils.d("Realm", "start forcing Load");
            forceLoad();
        }
        realm.addChangeListener(realmListener);

    }

    @Override
    public ArrayList<ImageElementModel> loadInBackground() {
        LogUtils.d("Realm", "start load In Background");
        File savePath = new File(Utils.IMAGE_DOWNLOADED_FOLDER);
        ArrayList<ImageElementModel> mStoreData = new ArrayList<>();
        // If the folder is not a directory, an empty list is returned without opening the
        // database.
        if (savePath.isDirectory()){
            RealmConfiguration realmConfig = new RealmConfiguration.Builder().name("photoRealm.realm").build(); // return a RealmConfiguration
            Realm instance = Realm.getInstance(realmConfig);
            // refresh moves this instance to the latest version, so writes from other threads are
            // visible.
            instance.refresh();

        	photos = instance.where(ImageElementModel.class).findAll();
            // sort returns the results ordered by ascending id; the loop below reads them in
            // reverse.
            photos = photos.sort("id", Sort.ASCENDING);
            if (photos != null){
                LogUtils.d("Realm", "photos size = " + photos.size());
                if(photos.size() > 0){
                    LogUtils.d("Realm", "photo first path = " + photos.get(0).getImagePath());
                }
            }else{
                LogUtils.d("Realm", "photo == null");
            }

            LogUtils.d("Realm", "results in queryAllPhotos");

            if (photos != null) {
                // Index size-i-1 walks backwards; with 3 rows, i=0 reads row 2, i=1 reads row 1
                // and i=2 reads row 0, so the highest id comes first.
                for (int i = 0; i <= photos.size() - 1; i++) {
                    mStoreData.add(new ImageElementModel(photos.get(photos.size() - i - 1).getImagePath(), photos.get(photos.size() - i - 1).getOriginal_status() , photos.get(photos.size() - i - 1).getUpdate_status(), photos.get(photos.size() - i - 1).getProfile_photo_path(),photos.get(photos.size() - i - 1).getProfile_name()));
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
    public void deliverResult(ArrayList<ImageElementModel> data) {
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

        if (realm != null && realmListener != null) {
            realm.removeChangeListener(realmListener);
        	realm.close();
        }
    }
}
