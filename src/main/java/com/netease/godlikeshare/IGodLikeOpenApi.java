/*
 * Contract returned by the share factory: callers send BaseReq requests through it and pass
 * incoming intents back to it to receive the GL app's answers.
 */
package com.netease.godlikeshare;

import android.content.Intent;

/**
 * The share bridge to the GL app.
 */
public interface IGodLikeOpenApi {
	boolean sendRequest(BaseReq request);

	boolean isGLInstalled();

	boolean isGLSupportApi();

	int getGLAppSupportAPI();

	boolean openGLAPP();

	boolean handleIntent(Intent intent, IGLAPIEventHandler handler);

	boolean registerApp(String appId);

	boolean unRegisterApp(String appId);
}
