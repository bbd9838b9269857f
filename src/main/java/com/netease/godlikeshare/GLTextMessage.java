/*
 * Text share, message type 1: the text must be non-empty and within LENGTH_LIMIT, and it goes
 * under its own Bundle key after the superclass's common fields.
 */
package com.netease.godlikeshare;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A text share.
 */
public class GLTextMessage extends PostShareReqMessage {
    private static final String TAG = "GLTextMessage";

    private static final int LENGTH_LIMIT = 10 * 1024;

    public static final String TEXT_FIELD = "_glmessage_text";

    public String text;

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isLegal() {
        if (!super.isLegal()) {
            return false;
        }
        // LENGTH_LIMIT is 10 * 1024 = 10240 chars, so a 10240-char text passes and a 10241-char
        // text fails.
        if (TextUtils.isEmpty(text) || text.length() > LENGTH_LIMIT) {
            GLLogUtil.e(TAG, "text is empty or too long");
            return false;
        }
        return true;
    }

    @Override
    public void getDataFromBundle(Bundle bundle) {
        super.getDataFromBundle(bundle);
        text = bundle.getString(TEXT_FIELD, "");
    }

    @Override
    public void setBundle(Bundle bundle) {
        super.setBundle(bundle);
        bundle.putString(TEXT_FIELD, text);
    }
}
