/*
 * Share request for a web page, identified by type 4, carrying a page URL plus free-form extra
 * info and canvas page XML. Serialization first delegates to the superclass, then uses the three
 * key constants in both directions. isLegal adds a URL check on top of the base checks.
 */
package com.netease.godlikeshare;

import android.os.Bundle;
import android.text.TextUtils;

public class GLWebpageMessage extends PostShareReqMessage {
    private static final String TAG = "GLWebpageMessage";

    private static final int LENGTH_LIMIT = 10 * 1024;

    public static final String WEBPAGE_URL_FIELD = "_glmessage_post_webpage_url";

    public static final String EXT_INFO_FIELD = "_glmessage_post_ext_info";

    public static final String CANVAS_PAGE_FIELD = "_glmessage_post_canvas_page_xml";

    public String webpageUrl;

    public String extInfo;

    public String canvasPageXml;

    @Override
    public boolean isLegal() {
        try {
            if (!super.isLegal()) {
                return false;
            }

            // The URL is mandatory and limited to 10 * 1024 = 10240 characters; extInfo and
            // canvasPageXml are not validated.
            if (TextUtils.isEmpty(webpageUrl) || webpageUrl.length() > LENGTH_LIMIT) {
                GLLogUtil.e(TAG, "webpageUrl is invalid");
                return false;
            }

            return true;
        } catch (Exception e) {
        }

        // Reached only when an exception was swallowed without printing, so such a failure counts
        // as illegal.
        return false;
    }

    @Override
    public void getDataFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        try {
            super.getDataFromBundle(bundle);
            // Absent or null entries read back as "", not null.
            webpageUrl = bundle.getString(WEBPAGE_URL_FIELD, "");
            extInfo = bundle.getString(EXT_INFO_FIELD, "");
            canvasPageXml = bundle.getString(CANVAS_PAGE_FIELD, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBundle(Bundle bundle) {
        try {
            super.setBundle(bundle);
            if (bundle != null) {
                bundle.putString(WEBPAGE_URL_FIELD, webpageUrl);
                bundle.putString(EXT_INFO_FIELD, extInfo);
                bundle.putString(CANVAS_PAGE_FIELD, canvasPageXml);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getType() {
        return 4;
    }
}
