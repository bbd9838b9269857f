/*
 * Share request for video, identified by type 3, whose content can be remote URLs, local file
 * paths or content Uris. Callers set a single path or Uri, optionally supply a Context and enable
 * auto-creation. setBundle then flattens everything into Bundle keys indexed by position, plus a
 * count key per list. getDataFromBundle rebuilds the lists from those keys on the receiving side.
 * isLegal accepts the message when any one of the four sources is present and both URLs fit the
 * length limit.
 */
package com.netease.godlikeshare;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GLVideoMessage extends PostShareReqMessage {
    private static final String TAG = "GLVideoMessage";

    /**
     * 10 * 1024 = 10240 characters per URL field.
     */
    private static final int LENGTH_LIMIT = 10 * 1024;

    private static final int SIZE_LIMIT = 1;

    public static final String VIDEO_URL_FIELD = "_glmessage_post_videoUrl";
    public static final String VIDEO_LOWBANDURL_FIELD = "_glmessage_post_videoLowBandUrl";
    /**
     * Count key paired with the indexed keys VIDEOS_PATH_FIELD + i, such as
     * "_glmessage_post_videos_path_0"; the Uri keys follow the same scheme.
     */
    public static final String VIDEOS_SIZE_FIELD = "_glmessage_post_videos_size";
    public static final String VIDEOS_PATH_FIELD = "_glmessage_post_videos_path_";
    // 视频媒体库uri（仅支持一个视频）
    public static final String VIDEOS_URI_FIELD = "_glmessage_post_videos_uri_";
    public static final String VIDEOS_URI_SIZE_FIELD = "_glmessage_post_videos_uri_size";

    public String videoUrl;

    public String videoLowBandUrl;

    private List<String> videosPath;

    private List<Uri> videosUri;

    /**
     * When true and no explicit Uris are set, setBundle calls getFileUri with context for each
     * path.
     */
    private boolean autoCreateVideoUri = false;
    //资源上下文
    private Context context;

    @Override
    public int getType() {
        return 3;
    }

    /**
     * Replaces any earlier paths, so the list holds exactly one path afterwards. A null or empty
     * path is logged and ignored, leaving the previous list as it was.
     */
    public void setVideoPath(String filePath) {
        try {
            if (TextUtils.isEmpty(filePath)) {
                GLLogUtil.e(TAG, "setVideoPath null");
                return;
            }

            GLLogUtil.i(TAG, "setVideoPath:" + filePath);

            if (videosPath == null) {
                videosPath = new ArrayList<String>();
            }

            videosPath.clear();
            videosPath.add(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same single-entry replacement as setVideoPath; a null Uri leaves the current list untouched.
     */
    public void setVideoUri(Uri uri) {
        try {
            if (uri == null) {
                GLLogUtil.e(TAG, "setVideoUri null");
                return;
            }

            logVideoUri(uri);

            if (videosUri == null) {
                videosUri = new ArrayList<Uri>();
            }

            videosUri.clear();
            videosUri.add(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    //若传的是videosPath,是否自动传递上层转化的uri
    public boolean isAutoCreateVideoUri() {
        return autoCreateVideoUri;
    }

    //若传的是videosPath,是否自动传递上层转化的uri
    public void setAutoCreateVideoUri(boolean autoCreateVideoUri) {
        this.autoCreateVideoUri = autoCreateVideoUri;
    }

    /**
     * Returns false when both URLs are empty and neither list has entries, when either URL exceeds
     * 10240 characters, or when an exception occurs.
     */
    @Override
    public boolean isLegal() {
        try {
            if (!super.isLegal()) {
                return false;
            }

            if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(videoLowBandUrl) && isVideosPathEmpty() && isVideosUriEmpty()) {
                GLLogUtil.e(TAG, "url、uri、path all null");
                return false;
            }

            if (videoUrl != null && videoUrl.length() > LENGTH_LIMIT) {
                GLLogUtil.e(TAG, "videoUrl is too long");
                return false;
            }

            if (videoLowBandUrl != null && videoLowBandUrl.length() > LENGTH_LIMIT) {
                GLLogUtil.e(TAG, "videoLowBandUrl is too long");
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void logVideoUri(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            GLLogUtil.i(TAG, "setVideoUri:" + uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isVideosPathEmpty() {
        try {
            return videosPath == null || videosPath.size() == 0;
        } catch (Exception e){
            e.printStackTrace();
            return true;
        }
    }

    private boolean isVideosUriEmpty() {
        try {
            return videosUri == null || videosUri.size() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * True when at least one local path or Uri is held, whatever the URL fields contain.
     */
    public boolean containsVideoFile() {
        try {
            return !isVideosPathEmpty() || !isVideosUriEmpty();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the internal list itself, which is null if no path has been set or read yet.
     */
    public List<String> getVideosPath() {
        return videosPath;
    }

    public List<Uri> getVideosUri() {
        return videosUri;
    }

    /**
     * Always replaces both lists with new ones, even when the count keys are absent, so earlier
     * values are dropped. A missing index key is skipped, so a list can end up shorter than its
     * count.
     */
    @Override
    public void getDataFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        try {
            super.getDataFromBundle(bundle);

            videoUrl = bundle.getString(VIDEO_URL_FIELD, "");
            videoLowBandUrl = bundle.getString(VIDEO_LOWBANDURL_FIELD, "");

            videosPath = new ArrayList<String>();
            videosUri = new ArrayList<Uri>();

            int size = 0;
            if (bundle.containsKey(VIDEOS_SIZE_FIELD)) {
                size = bundle.getInt(VIDEOS_SIZE_FIELD, 0);
            }
            if(size > 0) {
                for (int i = 0; i < size; i++) {
                    String key = VIDEOS_PATH_FIELD + String.valueOf(i);
                    if (bundle.containsKey(key)) {
                        videosPath.add(bundle.getString(key));
                    }
                }
            }
            // uri
            size = 0;
            if (bundle.containsKey(VIDEOS_URI_SIZE_FIELD)) {
                size = bundle.getInt(VIDEOS_URI_SIZE_FIELD, 0);
            }
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    String key = VIDEOS_URI_FIELD + String.valueOf(i);
                    if (bundle.containsKey(key)) {
                        videosUri.add(Uri.parse(bundle.getString(key)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the URLs, then the paths with optional generated Uris, then any explicit Uris. The
     * count keys tell the reader how many indexed keys to probe.
     */
    @Override
    public void setBundle(Bundle bundle) {
        try {
            super.setBundle(bundle);
            if (bundle != null) {
                bundle.putString(VIDEO_URL_FIELD, videoUrl);
                bundle.putString(VIDEO_LOWBANDURL_FIELD, videoLowBandUrl);
                int countPath = 0;
                if (videosPath != null && videosPath.size() > 0) {
                    countPath = videosPath.size();
                    bundle.putInt(VIDEOS_SIZE_FIELD, countPath);

                    // Auto-creation is considered only when the caller supplied no Uris, so
                    // explicit Uris always take precedence.
                    boolean needAutoCreateUri = videosUri == null || videosUri.size() <= 0;
                    logNeedAutoCreateUri(needAutoCreateUri, isAutoCreateVideoUri());
                    for (int i = 0; i < countPath; i++) {
                        String path = videosPath.get(i);
                        bundle.putString(VIDEOS_PATH_FIELD + String.valueOf(i), path);

                        Uri fileUri = null;
                        if (needAutoCreateUri && isAutoCreateVideoUri()) {
                            fileUri = getFileUri(context, path);
                        }
                        // A generated Uri is stored under the same index as its path, and the
                        // count is set to the number of paths on the first success. If getFileUri
                        // returns null for some paths, the count exceeds the entries written. For
                        // example, with paths [a, b] where only b converts, the Uri size is 2 but
                        // only index 1 is written, and getDataFromBundle reads back one Uri.
                        if (fileUri != null) {
                            if (!bundle.containsKey(VIDEOS_URI_SIZE_FIELD)) {
                                bundle.putInt(VIDEOS_URI_SIZE_FIELD, countPath);
                            }
                            String uriStr = fileUri.toString();
                            bundle.putString(VIDEOS_URI_FIELD + String.valueOf(i), uriStr);
                            logUri(uriStr);
                        }
                        logPath(path);
                    }
                }

                // Explicit Uris are written last. Auto-creation was skipped when they exist, so
                // their count and indices never collide with generated ones.
                if (videosUri != null && videosUri.size() > 0) {
                    int count = videosUri.size();
                    bundle.putInt(VIDEOS_URI_SIZE_FIELD, count);

                    for (int i = 0; i < count; i++) {
                        String uriStr = videosUri.get(i).toString();
                        bundle.putString(VIDEOS_URI_FIELD + String.valueOf(i), uriStr);
                        logUri(uriStr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the two log helpers below print "null" for a null or empty value and swallow any
     * logging failure.
     */
    private void logPath(String path) {
        try {
            StringBuilder pathBuilder = new StringBuilder("video path:");
            pathBuilder.append(TextUtils.isEmpty(path) ? "null" : path);
            GLLogUtil.i(TAG, pathBuilder.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void logUri(String uri) {
        try {
            StringBuilder uriBuilder = new StringBuilder("video uri:");
            uriBuilder.append(TextUtils.isEmpty(uri) ? "null" : uri);
            GLLogUtil.i(TAG, uriBuilder.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void logNeedAutoCreateUri(boolean needAutoCreateUri, boolean isAutoCreateVideoUri) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("needAutoCreateUri : ").append(needAutoCreateUri).append(" , ");
            sb.append("isAutoCreateVideoUri : ").append(isAutoCreateVideoUri);
            GLLogUtil.i(TAG, sb.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
