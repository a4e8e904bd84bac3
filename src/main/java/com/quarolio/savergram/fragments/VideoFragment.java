/*
 * Shows the downloaded videos in a scrolling player container, fed by a ListVideoLoader through
 * the LoaderManager callbacks. onCreateView builds the list with an initially empty adapter and
 * the empty-state label, then starts the loader. Each onLoadFinished swaps in a new adapter over
 * the delivered list and brings either the list or the label to the front. The scroll position
 * travels through listState: it is read from the saved bundle in onCreate, refreshed in
 * onSaveInstanceState, and reapplied only after data arrives. Tapping the label launches the
 * package named by Utils.INSTAGRAM, or shows a toast when no launch intent exists.
 */
package com.quarolio.savergram.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.quarolio.savergram.R;
import com.quarolio.savergram.adapters.BasicVideoListAdapter;
import com.quarolio.savergram.loaders.ListVideoLoader;
import com.quarolio.savergram.model.VideoElementModel;
import com.quarolio.savergram.utils.LogUtils;
import com.quarolio.savergram.utils.Utils;

import im.ene.toro.widget.Container;

import java.util.ArrayList;

public class VideoFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<ArrayList<VideoElementModel>> {

    private static final String TAG = "VideoFragment";

    // Key for storing the state of the recycler list
    public static final String LIST_STATE_KEY = "recycler_list_state";

    Container containervideo;
    TextView tv_video_state;
    LinearLayoutManager layoutManager;
    /**
     * Last known layout manager state, kept across loads so that a refreshed list can return to
     * the same scroll position.
     */
    Parcelable listState;
    /**
     * Starts empty so the first adapter has something to bind before any data arrives;
     * onLoadFinished replaces it with the loader's own list.
     */
    private ArrayList<VideoElementModel> videoElementModelArrayList = new ArrayList<>();
    BasicVideoListAdapter videoListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first creation there is no bundle, so listState stays null and no position is
        // restored later.
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
        }
    }

    /**
     * Saves the list position so it can be restored once the loader delivers data.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // After onDestroyView the manager is null, so a save at that point leaves the key out of
        // the bundle and keeps the previous listState.
        if(layoutManager != null){
            listState = layoutManager.onSaveInstanceState();
            savedInstanceState.putParcelable(LIST_STATE_KEY, listState);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View itemView = inflater.inflate(R.layout.fragment_video, container, false);
        containervideo = itemView.findViewById(R.id.player_container);
        // A new manager is made on each view creation, so the earlier position survives only
        // through listState.
        layoutManager = new LinearLayoutManager(getContext());
        containervideo.setLayoutManager(layoutManager);

        tv_video_state = itemView.findViewById(R.id.tv_empty_video);
        Utils.makeDownloadedVideoFolder();
        initAdapter();
        if(tv_video_state != null) {
            tv_video_state.bringToFront();
        }
        tv_video_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG,"onClick");
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launchable activity.
                Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(Utils.INSTAGRAM);
                if (launchIntent != null) {
                    LogUtils.d(TAG,"onClick launchIntent != null");
                    startActivity(launchIntent);
                } else {
                    LogUtils.d(TAG,"onClick launchIntent == null");
                    Toast toast = Toast.makeText(getContext(),R.string.toas_instagram_not_installed, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
        // If a loader with this id already exists in this fragment's manager, it is reused and its
        // last result is delivered again instead of a new loader being created.
        getLoaderManager().initLoader(2, null, this);
        return itemView;
    }

    private void initAdapter() {

        videoListAdapter = new BasicVideoListAdapter(getContext(), videoElementModelArrayList);
        containervideo.setAdapter(videoListAdapter);

    }

    @Override
    public Loader<ArrayList<VideoElementModel>> onCreateLoader(int id, Bundle args) {
        LogUtils.d(TAG,"start - onCreateLoader");
        ListVideoLoader videoLoader = new ListVideoLoader(getContext());
        // Starts a load at once; the loader's own onStartLoading may also force one.
        videoLoader.forceLoad();
        return videoLoader;

    }

    @Override
    public void onLoadFinished(Loader<ArrayList<VideoElementModel>> loader,
                               ArrayList<VideoElementModel> data) {

        // This is the same list object the loader keeps as its cache, not a copy.
        videoElementModelArrayList = data;
        // A null or empty result shows the label in front; for example 0 videos shows the label,
        // while 3 hide it and raise the list.
        if(videoElementModelArrayList != null && videoElementModelArrayList.size() > 0){
            tv_video_state.setVisibility(View.GONE);
            containervideo.bringToFront();
        }else {
            tv_video_state.setVisibility(View.VISIBLE);
            tv_video_state.bringToFront();
        }
        // A new adapter is built because the old one still holds the earlier list reference.
        videoListAdapter = new BasicVideoListAdapter(getContext(), videoElementModelArrayList);
        containervideo.setAdapter(videoListAdapter);
        videoListAdapter.notifyDataSetChanged();
        // Runs after setAdapter, so the saved position is applied to the newly bound items.
        restoreLayoutManagerPosition();
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<VideoElementModel>> loader) {
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtils.d(TAG, "onPause");

    }

    @Override
    public void onStop() {
        super.onStop();
        videoListAdapter = null;
        // After a load this is the loader's cached list, so clearing it also empties that cache;
        // the loader's next start then skips its immediate redelivery and waits for a fresh load.
        videoElementModelArrayList.clear();

        LogUtils.d(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        layoutManager = null;
        videoListAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        layoutManager = null;
        videoListAdapter = null;
        super.onDestroy();

        LogUtils.d(TAG, "onDestroy");
    }

    /**
     * Restore List State after passing it through the Loader
     */
    private void restoreLayoutManagerPosition() {
        if (listState != null) {
            // This is the manager set in onCreateView, so it accepts the state saved by
            // onSaveInstanceState.
            containervideo.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

}
