/*
 * Share-only channel wrapping the GodLike share API. init must run first: it builds the API object
 * from the APPID property and registers it, and share and isSupportFileProvider use it without a
 * null check. login stores fixed placeholder credentials and reports success at once. share checks
 * that the app is installed and supports the API, then maps the ShareInfo type to a message. It
 * sets the scene from share channel 124 or 125 and sends the request. Each early failure reports
 * shareFinished(false).
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.godlikeshare.GLAPIFactory;
import com.netease.godlikeshare.GLLogUtil;
import com.netease.godlikeshare.GLMusicMessage;
import com.netease.godlikeshare.GLPictureMessage;
import com.netease.godlikeshare.GLTextMessage;
import com.netease.godlikeshare.GLVideoMessage;
import com.netease.godlikeshare.GLWebpageMessage;
import com.netease.godlikeshare.IGodLikeOpenApi;
import com.netease.godlikeshare.SendMessageToGL;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SdkGl extends SdkBase {

    private static final String SDK_VERSION = "1.0.10";
    private static final String TAG = "UniSdk glsdk";

    private IGodLikeOpenApi api;
    /**
     * Read only in init, so setDebugMode must be called before init to affect GL logging.
     */
    private boolean debugMode = false;

    public SdkGl(Context ctx) {
        super(ctx);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener callback) {
        setFeature("FEATURE_HAS_SHARE", true);
        UniSdkUtils.d(TAG, "init...");

        String appId = getPropStr("APPID");
        api = GLAPIFactory.createGLAPI(appId, myCtx);
        api.registerApp(appId);
        GLLogUtil.setDebug(debugMode);
        callback.finishInit(0);
    }

    @Override
    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    protected String getUniSDKVersion() {
        // Yields "1.0.10(1)".
        return SDK_VERSION + "(" + 1 + ")";
    }

    @Override
    public String getChannel() {
        return "glsdk";
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void login() {
        // No GodLike account is involved: fixed UIN and SESSION strings and LOGIN_STAT 1 are set,
        // and success is reported immediately.
        setPropStr("UIN", "GlsdkUid");
        setPropStr("SESSION", "GlsdkSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public void logout() {

    }

    @Override
    public String getLoginUid() {
        // Before login this returns an empty uid; getLoginSession returns "not_login".
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public void checkOrder(final OrderInfo orderInfo) {

    }

    @Override
    public void openManager() {
    }

    private boolean isSupportFileProvider() {
        // URI-based image sharing is used only when the installed app reports API level 5 or
        // higher.
        return api.getGLAppSupportAPI() >= 5;
    }

    @Override
    public void share(ShareInfo shareInfo) {
        if (null == shareInfo) {
            UniSdkUtils.d(TAG, "shareInfo is null");
            shareFinished(false);
            return;
        }
        UniSdkUtils.d(TAG, "share...shareInfo=" + shareInfo.toString());
        // 判断本地是否装有godlike并且是否支持shareSdk功能
        if (!api.isGLInstalled()) {
            UniSdkUtils.d(TAG, "godlike app is not installed");
            shareFinished(false);
            return;
        }

        if (!api.isGLSupportApi()) {
            UniSdkUtils.d(TAG, "don't support godlike share");
            shareFinished(false);
            return;
        }

        String text = shareInfo.getText();
        String title = shareInfo.getTitle();
        String desc = shareInfo.getDesc();
        String link = shareInfo.getLink();
        String image = shareInfo.getImage();

        String musicUrl = shareInfo.getMusicUrl();
        String videoUrl = shareInfo.getVideoUrl();

        // Thumbnail encoded as PNG (quality is ignored for PNG); it is attached to music, remote
        // video and link messages only.
        Bitmap thumb = shareInfo.getShareThumb();
        byte[] thumbArr = null;
        if (thumb != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
            thumbArr = baos.toByteArray();
        }

        SendMessageToGL.Req req = new SendMessageToGL.Req();
        if ("TYPE_TEXT_ONLY".equals(shareInfo.getType())) {
            GLTextMessage textMsg = new GLTextMessage();
            textMsg.text = text;

            req.message = textMsg;

        } else if ("TYPE_IMAGE".equals(shareInfo.getType())) {
            GLPictureMessage imgMsg = new GLPictureMessage();
            if (!TextUtils.isEmpty(image)) {
                // URI path needs both app support and Android newer than 7.0 (API 24); otherwise
                // plain paths are passed.
                if (isSupportFileProvider() && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    List<Uri> imgUris = new ArrayList<>();
                    if (!TextUtils.isEmpty(image)) {
                        String[] imageArray = image.split(";");
                        // at most 9 images
                        for (int i = 0; i < imageArray.length && i != 9; i++) {
                            imgUris.add(imgMsg.getFileUri(myCtx,imageArray[i]));
                        }
                    }
                    imgMsg.setImagesUri(imgUris);
                    imgMsg.setContext(myCtx);
                } else {
                    List<String> imgPaths = new ArrayList<String>();
                    String[] imageArray = image.split(";");
                    for (int i = 0; i < imageArray.length && i != 9; i++) {
                        imgPaths.add(imageArray[i]);
                    }
                    imgMsg.setImagesPath(imgPaths);
                }
            } else {
                // With no image path, the in-memory bitmap is sent instead as a single JPEG at
                // quality 85.
                Bitmap bitmap = shareInfo.getShareBitmap();
                if (bitmap == null) {
                    UniSdkUtils.d(TAG, "image/bitmap all empty");
                    shareFinished(false);
                    return;
                }

                List<byte[]> imgDataList = new ArrayList<byte[]>();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                byte[] bytesArr = baos.toByteArray();
                Log.d(TAG, "bytesArr.length=" + bytesArr.length);
                imgDataList.add(bytesArr);

                imgMsg.setImagesData(imgDataList);
            }

            // Text is attached to image shares only when non-empty.
            if (!TextUtils.isEmpty(text)) {
                imgMsg.setText(text);
            }

            req.message = imgMsg;

        } else if ("TYPE_MUSIC".equals(shareInfo.getType())) {
            GLMusicMessage musicMsg = new GLMusicMessage();
            musicMsg.musicUrl = musicUrl;
            musicMsg.title = title;
            musicMsg.description = desc;
            musicMsg.content = text;
            musicMsg.thumbData = thumbArr;

            req.message = musicMsg;

        } else if ("TYPE_VIDEO".equals(shareInfo.getType())) {
            GLVideoMessage videoMsg = new GLVideoMessage();
            videoMsg.setContext(myCtx);
            videoMsg.content = text;

            if (videoUrl.startsWith("http://") || videoUrl.startsWith("https://")) {
                videoMsg.videoUrl = videoUrl;
                videoMsg.title = title;
                videoMsg.description = desc;
                videoMsg.thumbData = thumbArr;
            } else {
                // videoUrl是本地绝对路径
                videoMsg.setVideoPath(videoUrl);
                // The local video is sent by path, with the URI created automatically.
                videoMsg.setAutoCreateVideoUri(true);
            }

            req.message = videoMsg;

        } else if ("TYPE_LINK".equals(shareInfo.getType())) {
            GLWebpageMessage webpageMsg = new GLWebpageMessage();
            webpageMsg.webpageUrl = link;
            webpageMsg.title = title;
            webpageMsg.description = desc;
            webpageMsg.content = text;
            webpageMsg.thumbData = thumbArr;

            req.message = webpageMsg;
        }

        // Channel 124 selects scene 0 and 125 selects scene 1; any other channel leaves the
        // request's default scene.
        if (shareInfo.getShareChannel() == 124) {
            req.scene = 0;
        } else if (shareInfo.getShareChannel() == 125) {
            req.scene = 1;
        }

        api.sendRequest(req);
    }
    @Override
    protected String specialShareChannel(ShareInfo info) {
        // Claims only channels 124 and 125 for this channel ("glsdk"); others return an empty
        // string.
        return info.getShareChannel()==124||info.getShareChannel()==125?getChannel():"";
    }
    @Override
    public boolean hasPlatform(String platform) {
        // Matches "GodLike" case-insensitively; returns false before init, while api is still
        // null.
        if ("GodLike".equalsIgnoreCase(platform)) {
            return api != null ? api.isGLInstalled() : false;
        } else {
            return false;
        }
    }
}
