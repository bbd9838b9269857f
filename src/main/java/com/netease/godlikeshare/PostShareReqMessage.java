package com.netease.godlikeshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * A message for the GL app: the title, description, content and thumbnail every kind carries,
 * plus its own fields in the subclass.
 */
public abstract class PostShareReqMessage {
	private static final String TAG = "PostShareReqMessage";

	private static final int LENGTH_LIMIT = 10 * 1024;

	private static final int THUMB_LIMIT = 64 * 1024;

	public static final String TITLE_FIELD = "_glmessage_post_title";
	public static final String DESCRIPTION_FIELD = "_glmessage_post_description";
	public static final String CONTENT_FIELD = "_glmessage_post_content";
	public static final String THUMB_FIELD = "_glmessage_post_thumbData";

	public String title;

	public String description;

	public String content;

	public byte[] thumbData;

	public abstract int getType();

	public boolean isLegal() {
		// && binds before ||, so a null field passes and only a present one over 10240 chars
		// fails.
		if (title != null && title.length() > LENGTH_LIMIT || description != null && description.length() > LENGTH_LIMIT
				|| content != null && content.length() > LENGTH_LIMIT) {
			GLLogUtil.e(TAG, "text is too long");
			return false;
		}
		// The thumbnail may be absent. When present, it may hold at most 65536 bytes.
		if (thumbData != null && thumbData.length > THUMB_LIMIT) {
			GLLogUtil.e(TAG, "thumbData is too large");
			return false;
		}
		return true;
	}

	public void setBundle(Bundle bundle) {
		bundle.putString(TITLE_FIELD, title);
		bundle.putString(DESCRIPTION_FIELD, description);
		bundle.putString(CONTENT_FIELD, content);
		bundle.putByteArray(THUMB_FIELD, thumbData);
	}

	public void getDataFromBundle(Bundle bundle) {
		// Missing strings become "", but a missing thumbnail stays null.
		title = bundle.getString(TITLE_FIELD, "");
		description = bundle.getString(DESCRIPTION_FIELD, "");
		content = bundle.getString(CONTENT_FIELD, "");
		thumbData = bundle.getByteArray(THUMB_FIELD);
	}

	/**
	 * A content Uri for a local file through the app's share FileProvider, readable by the GL
	 * app; null when the file cannot be shared.
	 */
	public Uri getFileUri(Context context, String path) {
		try {
			// The authority is the app's package plus ".glshare" and must match a FileProvider the
			// app declares. Otherwise, or for a null path, this throws and the method returns
			// null.
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".glshare", new File(path));
			// Only read access is granted, and only to the GL package.
			context.grantUriPermission("com.netease.gl", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			return uri;
		} catch (Exception e) {
			GLLogUtil.e(TAG, "getFileUri " + path + ": " + e.getMessage());
			return null;
		}
	}
}
