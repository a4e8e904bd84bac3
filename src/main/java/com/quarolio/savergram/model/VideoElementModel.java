/*
 * Holds one saved video entry as a Realm object, with the same fields as the image model but with
 * video_path in place of image_path. The other fields are the post URL, the poster's name and
 * photo path, and two status strings. Callers reach the private fields only through the accessors.
 */
package com.quarolio.savergram.model;

import io.realm.RealmObject;

public class VideoElementModel extends RealmObject {
    /**
     * Stays 0 unless setId is called; none of the three constructors assigns it.
     */
    private int id;
    private String profile_photo_path;
    private String profile_name;
    private String post_url;
    private String original_status;
    private String update_status;
    private String video_path;

    /**
     * Kept for Realm, which creates instances through a public no-argument constructor when
     * loading them.
     */
    public VideoElementModel(){}

    /**
     * Same argument order as the image model: media path, original status, update status, profile
     * photo path, profile name; post_url stays null until setPost_url.
     */
    public VideoElementModel(String video_path, String original_status, String update_status, String profile_photo_path, String profile_name) {
        this.video_path = video_path;
        this.original_status = original_status;
        this.update_status = update_status;
        this.profile_photo_path = profile_photo_path;
        this.profile_name = profile_name;
    }

    /**
     * Sets only the path; the name, photo path, statuses and post_url stay null and id stays 0.
     */
    public VideoElementModel(String video_path) {
        this.video_path = video_path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoPath() {
        return video_path;
    }

    public void setVideoPath(String video_path) {
        this.video_path = video_path;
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

    public String getProfile_photo_path() {
        return profile_photo_path;
    }

    public void setProfile_photo_path(String profile_photo_path) {
        this.profile_photo_path = profile_photo_path;
    }

    public String getProfile_name() {
        return profile_name;
    }

    public void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }

    public String getPost_url() {
        return post_url;
    }

    public void setPost_url(String post_url) {
        this.post_url = post_url;
    }
}
