/*
 * Share request for music, identified by type 5, that adds four URL strings to the base post
 * message. setBundle and getDataFromBundle first delegate to the superclass, then write or read
 * the four fields under fixed keys, so both sides must use the same key constants. isLegal adds
 * URL checks on top of the base checks.
 */
package com.netease.godlikeshare;

import android.os.Bundle;
import android.text.TextUtils;

public class GLMusicMessage extends PostShareReqMessage{
    private static final String TAG = "GLMusicMessage";

    /**
     * Maximum length, 10 * 1024 = 10240 characters, for each of the two play URLs checked in
     * isLegal.
     */
    private static final int LENGTH_LIMIT = 10 * 1024;

    public static final String MUSIC_URL_FIELD = "_glmessage_post_musicUrl";
    public static final String MUSIC_LOWBAND_URL_FIELD = "_glmessage_post_musicLowBandUrl";
    public static final String MUSIC_DATA_URL_FIELD = "_glmessage_post_musicDataUrl";
    public static final String MUSIC_LOWBANDDATA_URL_FIELD = "_glmessage_post_musicLowBandDataUrl";


    public String musicUrl;

    public String musicLowBandUrl;

    public String musicDataUrl;

    public String musicLowBandDataUrl;

    @Override
    public int getType() {
        return 5;
    }

    /**
     * Requires at least one non-empty play URL, each at most 10240 characters. The two data URLs
     * are not checked, and any exception counts as illegal.
     */
    @Override
    public boolean isLegal() {
        try {
            if (!super.isLegal()) {
                return false;
            }

            if (TextUtils.isEmpty(musicUrl) && TextUtils.isEmpty(musicLowBandUrl)) {
                GLLogUtil.e(TAG, "both url are null");
                return false;
            }

            if (musicUrl != null && musicUrl.length() > LENGTH_LIMIT) {
                GLLogUtil.e(TAG, "musicUrl is too long");
                return false;
            }

            if (musicLowBandUrl != null && musicLowBandUrl.length() > LENGTH_LIMIT) {
                GLLogUtil.e(TAG, "musicLowBandUrl is too long");
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void getDataFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        try {
            super.getDataFromBundle(bundle);

            // Missing or null entries read back as "", so these fields are non-null after a
            // successful read; setBundle, by contrast, writes null fields as they are.
            musicUrl = bundle.getString(MUSIC_URL_FIELD, "");
            musicLowBandUrl = bundle.getString(MUSIC_LOWBAND_URL_FIELD,"");
            musicDataUrl = bundle.getString(MUSIC_DATA_URL_FIELD,"");
            musicLowBandDataUrl = bundle.getString(MUSIC_LOWBANDDATA_URL_FIELD,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBundle(Bundle bundle) {
        try {
            super.setBundle(bundle);
            if (bundle != null) {
                bundle.putString(MUSIC_URL_FIELD, musicUrl);
                bundle.putString(MUSIC_LOWBAND_URL_FIELD,musicLowBandUrl);
                bundle.putString(MUSIC_DATA_URL_FIELD,musicDataUrl);
                bundle.putString(MUSIC_LOWBANDDATA_URL_FIELD,musicLowBandDataUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
