/*
 * Carries a picture share to the GL app as flat Bundle keys. For each of the three image lists,
 * setBundle writes a count key and then one indexed key per item, and getDataFromBundle rebuilds
 * the lists from those counts. The shared title, description, content and thumbnail go through the
 * superclass first in both directions. Message type 2 marks it for the receiver.
 */
package com.netease.godlikeshare;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture share of up to nine images, given as file Uris, paths or JPEG data, with an optional
 * text. It counts as legal if any one of the three is present.
 */
public class GLPictureMessage extends PostShareReqMessage {
    private static final String TAG = "GLPictureMessage";

    /**
     * Checked against each of the three lists separately in isLegal; ten paths fail even when
     * there are no Uris.
     */
    private static final int SIZE_LIMIT = 9;

    public static final String TEXT_FIELD = "_glmessage_post_text";
    /**
     * Keys are these prefixes plus the index; the *_SIZE_FIELD keys hold the counts.
     */
    public static final String IMAGES_URI_FIELD = "_glmessage_post_images_uri_";
    public static final String IMAGES_URI_SIZE_FIELD = "_glmessage_post_images_uri_size";
    public static final String IMAGES_PATH_FIELD = "_glmessage_post_images_path_";
    public static final String IMAGES_PATH_SIZE_FIELD = "_glmessage_post_images_path_size";
    public static final String IMAGES_DATA_FIELD = "_glmessage_post_images_data_";
    public static final String IMAGES_DATA_SIZE_FIELD = "_glmessage_post_images_data_size";

    /**
     * All three lists start empty, never null, so isLegal and setBundle can read their sizes
     * directly; the setters replace them with fresh lists.
     */
    private List<Uri> imagesUri = new ArrayList<Uri>();

    private List<String> imagesPath = new ArrayList<String>();

    private List<byte[]> imagesData = new ArrayList<byte[]>();

    private String text;
    //资源上下文
    private Context context;

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Uris that could not be made (null) are left out.
     */
    public void setImagesUri(List<Uri> uris) {
        // A fresh list each time, so a second call replaces the Uris rather than adding to them.
        imagesUri = new ArrayList<Uri>();
        for (Uri uri : uris) {
            if (uri != null) {
                imagesUri.add(uri);
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Unlike setImagesUri, null entries are kept; the list is copied, so later changes to the
     * caller's list do not reach this message.
     */
    public void setImagesPath(List<String> paths) {
        imagesPath = new ArrayList<String>(paths);
    }

    /**
     * Only the list is copied; the byte arrays themselves are shared with the caller.
     */
    public void setImagesData(List<byte[]> data) {
        imagesData = new ArrayList<byte[]>(data);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean isLegal() {
        if (!super.isLegal()) {
            return false;
        }
        // Text alone is not enough: at least one image source must be non-empty.
        if (imagesUri.isEmpty() && imagesPath.isEmpty() && imagesData.isEmpty()) {
            GLLogUtil.e(TAG, "uri、path、data all empty");
            return false;
        }
        if (imagesUri.size() > SIZE_LIMIT || imagesPath.size() > SIZE_LIMIT || imagesData.size() > SIZE_LIMIT) {
            GLLogUtil.e(TAG, "more than " + SIZE_LIMIT + " images");
            return false;
        }
        return true;
    }

    @Override
    public void getDataFromBundle(Bundle bundle) {
        super.getDataFromBundle(bundle);
        // A missing or null text comes back as "".
        text = bundle.getString(TEXT_FIELD, "");
        imagesUri = new ArrayList<Uri>();
        // The loop bound is the stored count, so only indexes 0 to count-1 are read.
        for (int i = 0; i < bundle.getInt(IMAGES_URI_SIZE_FIELD, 0); i++) {
            imagesUri.add(Uri.parse(bundle.getString(IMAGES_URI_FIELD + i)));
        }
        imagesPath = new ArrayList<String>();
        for (int i = 0; i < bundle.getInt(IMAGES_PATH_SIZE_FIELD, 0); i++) {
            imagesPath.add(bundle.getString(IMAGES_PATH_FIELD + i));
        }
        imagesData = new ArrayList<byte[]>();
        for (int i = 0; i < bundle.getInt(IMAGES_DATA_SIZE_FIELD, 0); i++) {
            imagesData.add(bundle.getByteArray(IMAGES_DATA_FIELD + i));
        }
    }

    @Override
    public void setBundle(Bundle bundle) {
        super.setBundle(bundle);
        // A null text is stored as null; getDataFromBundle turns it into "".
        bundle.putString(TEXT_FIELD, text);
        // Each count is written with its items, so two Uris give size 2 plus the keys
        // "_glmessage_post_images_uri_0" and "_glmessage_post_images_uri_1".
        bundle.putInt(IMAGES_URI_SIZE_FIELD, imagesUri.size());
        for (int i = 0; i < imagesUri.size(); i++) {
            // Uris are sent in their string form and are turned back into Uris with Uri.parse when
            // read.
            bundle.putString(IMAGES_URI_FIELD + i, imagesUri.get(i).toString());
        }
        bundle.putInt(IMAGES_PATH_SIZE_FIELD, imagesPath.size());
        for (int i = 0; i < imagesPath.size(); i++) {
            bundle.putString(IMAGES_PATH_FIELD + i, imagesPath.get(i));
        }
        bundle.putInt(IMAGES_DATA_SIZE_FIELD, imagesData.size());
        for (int i = 0; i < imagesData.size(); i++) {
            bundle.putByteArray(IMAGES_DATA_FIELD + i, imagesData.get(i));
        }
    }
}
