/*
 * Mutable holder with no logic: DBHelper fills it through the setters and callers read it through
 * the getters. Every field except id is a String, scale and timestamp included, so any parsing
 * falls to the reader. timestamp has a setter but no getter, so it cannot be read back through
 * this class.
 */
package com.app.yadayada.model;

/**
 * One saved item of the media_list table, as DBHelper reads it back.
 */
public class SavedMediaList {

    private int id;
    private String crop_image_path;
    private String record_video_path;
    private String record_audio_path;
    /**
     * Has the same name as the extra that FullScreenPlayerActivity reads its video path from.
     */
    private String final_out_put_path;
    private String scale;
    private String timestamp;
    private String media_type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCrop_image_path() {
        return crop_image_path;
    }

    public void setCrop_image_path(String crop_image_path) {
        this.crop_image_path = crop_image_path;
    }

    public String getRecord_video_path() {
        return record_video_path;
    }

    public void setRecord_video_path(String record_video_path) {
        this.record_video_path = record_video_path;
    }

    public String getRecord_audio_path() {
        return record_audio_path;
    }

    public void setRecord_audio_path(String record_audio_path) {
        this.record_audio_path = record_audio_path;
    }

    public String getFinal_out_put_path() {
        return final_out_put_path;
    }

    public void setFinal_out_put_path(String final_out_put_path) {
        this.final_out_put_path = final_out_put_path;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }
}
