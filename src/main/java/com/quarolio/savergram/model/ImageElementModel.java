/*
 * Holds one saved image entry as a Realm object. The entry has the local image path, the post it
 * came from, the poster's name and photo path, and two status strings. Callers read and write the
 * private fields only through the getters and setters. The five-argument constructor fills every
 * field except id and post_url, which need their setters.
 */
package com.quarolio.savergram.model;

import io.realm.RealmObject;

public class ImageElementModel extends RealmObject {
    /**
     * Starts at 0 because neither constructor sets it; setId is the only way to give it another
     * value.
     */
    private int id;

    public String getPost_url() {
        return post_url;
    }

    public void setPost_url(String post_url) {
        this.post_url = post_url;
    }

    private String profile_photo_path;
    private String profile_name;
    private String post_url;
    private String original_status;
    private String update_status;
    private String image_path;

    /**
     * Realm needs a public no-argument constructor to create instances when it reads objects back,
     * so removing this one breaks loading.
     */
    public ImageElementModel(){}

    /**
     * All five parameters are Strings, so swapped arguments still compile; the order is image
     * path, original status, update status, profile photo path, profile name.
     */
    public ImageElementModel(String image_path, String original_status, String update_status, String profile_photo_path, String profile_name) {
        this.image_path = image_path;
        this.original_status = original_status;
        this.update_status = update_status;
        this.profile_photo_path = profile_photo_path;
        this.profile_name = profile_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProfile_photo_path() {
        return profile_photo_path;
    }

    public void setProfile_photo_path(String profile_photo_path) {
        this.profile_photo_path = profile_photo_path;
    }

    public String getOriginal_status() {
        return original_status;
    }

    public void setOriginal_status(String original_status) {
        this.original_status = original_status;
    }

    public String getUpdate_status() {
        return update_status;
    }

    public void setUpdate_status(String update_status) {
        this.update_status = update_status;
    }

    public String getImagePath() {
        return image_path;
    }

    public void setImagePath(String image_path) {
        this.image_path = image_path;
    }

    public String getProfile_name() {
        return profile_name;
    }

    public void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }
}
