package com.netease.godlikeshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

public class GodLikeOpenApi implements IGodLikeOpenApi {
	
	private static final String TAG = "GodLikeOpenApi";
	
	/**
	 * Used both for package manager lookups and for starting activities, so it must stay valid for
	 * the lifetime of this object.
	 */
	private Context context;
	/**
	 * Embedded into every outgoing request; null and empty are both sent as an empty id.
	 */
	private String appId;
   
	public GodLikeOpenApi(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}
	
	/**
	 * Returns true only when the request passes isLegal and SendRequestUtil.send reports that it
	 * started the activity; null input or any exception gives false.
	 */
	@Override
	public boolean sendRequest(BaseReq request) {
		try {
			GLLogUtil.i(TAG, "sendRequest");
			
			if (request == null) {
				GLLogUtil.e(TAG, "The request is null");
				return false;
			}

			if (!request.isLegal()) {
				GLLogUtil.e(TAG, "Illegal request");
				return false;
			}

			GLLogUtil.i(TAG, "Check request completed");

			Bundle bundle = new Bundle();
			bundle.putString("_glmessage_content", "gl://sendreq?appid=" + getAppId());
			bundle.putString("_glmessage_appid", getAppId());
			request.setBundle(bundle);
			GLLogUtil.i(TAG, "Request setData completed");

			boolean isSuccess = SendRequestUtil.send(context, bundle);
			GLLogUtil.i(TAG, "sendRequest isSuccess:" + String.valueOf(isSuccess));
			return isSuccess;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Maps null or empty to "", so a missing id produces content ending in "appid=".
	 */
	private String getAppId() {
		try {
			return TextUtils.isEmpty(appId) ? "" : appId;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * True only when the package exists and ApiComm accepts its package name and signatures; a
	 * missing package throws inside getPackageInfo and is reported as false.
	 */
	@Override
	public boolean isGLInstalled() {
		boolean result = false;

		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo("com.netease.gl",
					64);
			if (pkgInfo == null) {
				return false;
			}
			result = ApiComm.isGLAppPackageNameAndSignaturesMatch(pkgInfo);
		} catch (Exception e) {
			return false;
		}

		return result;
	}
	
	@Override
	public boolean isGLSupportApi() {
		// A result of 0 covers three cases: the app is not installed, the metadata key is absent,
		// or the lookup failed; only a positive version counts as support.
		int supportApi = getGLAppSupportAPI();
		return supportApi > 0;
	}
	
	
	@Override
	public int getGLAppSupportAPI() {
		try {
			if (!isGLInstalled()) {
				return 0;
			}

			// Reads the integer metadata entry and defaults to 0. If the app has no metadata
			// bundle, the null dereference is caught below and 0 is returned.
			return context.getPackageManager().getApplicationInfo("com.netease.gl", 128).metaData
					.getInt("godlike_open_sdk_version", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	
	/**
	 * Launches the external app's default entry point after the installation check; any exception
	 * from starting it is caught and reported as false.
	 */
	@Override
	public boolean openGLAPP() {
		try {
			if (!isGLInstalled()) {
				return false;
			}
			Intent intent = null;
			intent = context.getPackageManager().getLaunchIntentForPackage("com.netease.gl");
			context.startActivity(intent);
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	
	/**
	 * Checks run in a fixed order: the handler, the intent, the signature and checksum, and then
	 * the extras. Only a valid intent reaches the dispatch on command type.
	 */
	@Override
	public boolean handleIntent(Intent intent, IGLAPIEventHandler handler) {
		try {
			GLLogUtil.i(TAG, "handleIntent");
			
			if (handler == null) {
				GLLogUtil.e(TAG, "The IGLAPIEventHandler is null");
				return false;
			}

			if (intent == null) {
				GLLogUtil.e(TAG, "The intent is null");
				return false;
			}

			if (!isCallbackLeagal(intent)) {
				GLLogUtil.e(TAG, "Illegal callback");
				return false;
			}

			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				GLLogUtil.e(TAG, "Data is null");
				return false;
			}

			GLLogUtil.i(TAG, "Check intent completed");

			// A missing command type reads as -1 and, like any value other than 1, falls through
			// to return false without calling the handler.
			int commandType = intent.getIntExtra("_godlikeapi_command_type", -1);
			if (commandType == 1) {
				// GodLike send message to third part app
				GLLogUtil.i(TAG, "handleIntent(share)");
				SendMessageToGL.Resp resp = new SendMessageToGL.Resp();

				// The response fills itself from the same extras that passed the checksum, and the
				// handler is called synchronously on this thread.
				resp.getDataFromBundle(bundle);
				handler.onResp(resp);

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}


	/**
	 * Both conditions must hold: ApiComm must accept the installed package's signature, and the
	 * received checksum must equal one recomputed locally.
	 */
	private boolean isCallbackLeagal(Intent intent) {
		try {
			if (!ApiComm.isGLAppPackageNameAndSignaturesMatch(context)) {
				GLLogUtil.e(TAG ,"Signature mismatch");
				return false;
			}

			if (!checksumMatch(intent)) {
				GLLogUtil.e(TAG ,"Checksum fail");
				return false;
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private boolean checksumMatch(Intent intent) {
		if (intent == null) {
			return false;
		}

		try {
			Bundle bundle = intent.getExtras();

			if (bundle == null) {
				GLLogUtil.e(TAG, "Data is null");
				return false;
			}

			byte[] checksum = null;
			// The key uses the same double-m spelling as SendRequestUtil, so the checksum the
			// sender attaches is found here.
			if (intent.hasExtra("_glmmessage_checksum")) {
				checksum = intent.getByteArrayExtra("_glmmessage_checksum");
			}
			if (checksum == null) {
				GLLogUtil.e(TAG, "CheckSum null");
				return false;
			}

			// Recomputes the checksum from content, SDK version and caller package, using null, 0
			// and "" when a key is absent, and then compares it with the received bytes.
			byte[] myChecksum = CheckSumUtil.getCheckSum(
					bundle.containsKey("_glmessage_content") ? bundle
							.getString("_glmessage_content") : null,
					bundle.containsKey("_glmessage_sdkVersion") ? bundle
							.getInt("_glmessage_sdkVersion") : 0,
					bundle.containsKey("_glmessage_app_package") ? bundle
							.getString("_glmessage_app_package") : "");
			if (myChecksum == null) {
				GLLogUtil.e(TAG, "myCheckSum null");
				return false;
			}

			return CheckSumUtil.isChecksumMatch(checksum, myChecksum);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	
	@Override
	public boolean registerApp(String appId) {
		return true;
		
	}

	
	@Override
	public boolean unRegisterApp(String appId) {
		return true;
	}



}
