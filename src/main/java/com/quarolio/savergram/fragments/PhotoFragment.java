/*
 * Lists saved photos in a vertical RecyclerView fed by ListImageLoader through the fragment's
 * LoaderManager. The list and its empty-state text are found first, then the download folder is
 * created if needed, and only then is the loader started, so the first load already sees the
 * folder. Each finished load swaps in a new ImageListAdapter and shows or hides the empty-state
 * text.
 */
package com.quarolio.savergram.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarolio.savergram.R;
import com.quarolio.savergram.adapters.ImageListAdapter;
import com.quarolio.savergram.loaders.ListImageLoader;
import com.quarolio.savergram.model.ImageElementModel;
import com.quarolio.savergram.utils.Utils;

import java.util.ArrayList;

/**
 * Lists the saved photos that ListImageLoader supplies, newest first; when there are none, the
 * empty-state text is shown instead. The twin of VideoFragment.
 */
public class PhotoFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<ArrayList<ImageElementModel>> {

    RecyclerView photoList;
    TextView tv_empty_photo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        photoList = view.findViewById(R.id.photo_list);
        photoList.setLayoutManager(new LinearLayoutManager(getContext()));
        tv_empty_photo = view.findViewById(R.id.tv_empty_photo);
        // The loader returns an empty list whenever the folder is not a directory.
        Utils.makeDownloadedImageFolder();
        // Loader id 1 is this fragment's only loader; initLoader reuses a live loader with that
        // id, so a re-created view receives its last result again.
        getLoaderManager().initLoader(1, null, this);
        return view;
    }

    @Override
    public Loader<ArrayList<ImageElementModel>> onCreateLoader(int id, Bundle args) {
        return new ListImageLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<ImageElementModel>> loader, ArrayList<ImageElementModel> data) {
        // A null result and an empty result both show the empty-state text, and the adapter is
        // replaced in either case.
        tv_empty_photo.setVisibility(data == null || data.isEmpty() ? View.VISIBLE : View.GONE);
        photoList.setAdapter(new ImageListAdapter(getContext(), data));
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<ImageElementModel>> loader) {
    }
}
