package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

/**
 * Stand-in (channel framework not here): what the game shares. Type is one of TYPE_TEXT_ONLY,
 * TYPE_IMAGE, TYPE_MUSIC, TYPE_VIDEO, TYPE_LINK; image is a ";"-separated list of paths.
 */
public class ShareInfo {
    private String text = "";
    private String title = "";
    private String desc = "";
    private String link = "";
    private String image = "";
    private String musicUrl = "";
    private String videoUrl = "";
    private String type = "";
    private int shareChannel;
    private Bitmap shareThumb;
    private Bitmap shareBitmap;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public Bitmap getShareThumb() {
        return shareThumb;
    }

    public void setShareThumb(Bitmap shareThumb) {
        this.shareThumb = shareThumb;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    @Override
    public String toString() {
        return "{type=" + type + ", channel=" + shareChannel + ", title=" + title + ", text=" + text + ", link=" + link + ", image=" + image + "}";
    }
}
