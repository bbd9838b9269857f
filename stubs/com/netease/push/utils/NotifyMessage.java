package com.netease.push.utils;

/** Stand-in (push SDK not here): one pushed message. */
public class NotifyMessage {
    private final String title;
    private final String msg;
    private int icon;

    public NotifyMessage(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "{title=" + title + ", msg=" + msg + "}";
    }
}
