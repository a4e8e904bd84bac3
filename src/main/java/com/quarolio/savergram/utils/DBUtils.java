/*
 * Adds one row per saved photo or video to its own named Realm file, opening a Realm instance for
 * a single write transaction and closing it afterwards; the photo and video methods mirror each
 * other and differ only in model class and file name.
 */
package com.quarolio.savergram.utils;

import androidx.annotation.NonNull;

import com.quarolio.savergram.model.ImageElementModel;
import com.quarolio.savergram.model.VideoElementModel;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Writes the rows of saved posts into the realms that ListImageLoader, ListVideoLoader and
 * Utils.deletePhoto/deleteVideo read. Each new row gets an id one above the largest stored, since
 * the loaders sort on id to put the newest first.
 */
public class DBUtils {

    public static void createNewPhotoRow(String postUrl, String status, String profilePhotoUrl, String imagePath, String ownerName) {
        final ImageElementModel row = new ImageElementModel(imagePath, status, status, profilePhotoUrl, ownerName);
        row.setPost_url(postUrl);
        // This file name must match the one the readers open; any other name would create a
        // separate, empty realm.
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("photoRealm.realm").build());
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                RealmResults<ImageElementModel> rows = realm.where(ImageElementModel.class).findAll().sort("id", Sort.DESCENDING);
                // The id is picked inside the transaction, so reading the current maximum and
                // inserting happen together: stored ids 1, 2 and 5 give 6, and an empty realm
                // starts at 1.
                row.setId(rows.size() == 0 ? 1 : rows.get(0).getId() + 1);
                realm.copyToRealm(row);
            }
        });
        // Closing after the transaction has committed releases this call's instance, since each
        // call opens its own.
        realm.close();
    }

    public static void createNewVideoRow(String postUrl, String status, String profilePhotoUrl, String videoPath, String ownerName) {
        final VideoElementModel row = new VideoElementModel(videoPath, status, status, profilePhotoUrl, ownerName);
        row.setPost_url(postUrl);
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("videoRealm.realm").build());
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                RealmResults<VideoElementModel> rows = realm.where(VideoElementModel.class).findAll().sort("id", Sort.DESCENDING);
                row.setId(rows.size() == 0 ? 1 : rows.get(0).getId() + 1);
                realm.copyToRealm(row);
            }
        });
        realm.close();
    }
}
