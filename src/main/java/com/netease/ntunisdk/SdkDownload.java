/*
 * Declares a channel with no login or payment of its own. init reports success to the listener
 * first and then has DownFileReader copy its files with the context. An extendFunc call with
 * methodId "testOrbitV3" opens DownFileReader's display.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.dev.fileread.DownFileReader;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

public class SdkDownload extends SdkBase{
	public SdkDownload(Context ctx) {
		super(ctx);
		setFeature("INNER_MODE_NO_PAY", true);
		setFeature("INNER_MODE_SECOND_CHANNEL", true);
	}

	@Override
	public void init(OnFinishInitListener l) {
		// A null listener is allowed; the copy runs after init is reported finished.
		if (null != l) {
			l.finishInit(0);
		}
		DownFileReader.copy(myCtx);
	}
	
	@Override
	protected String getUniSDKVersion() {
		return getSDKVersion();
	}

	@Override
	public void upLoadUserInfo() {
		
	}
	
	@Override
	public String getSDKVersion() {
		return "3.3.7";
	}

	@Override
	public String getChannel() {
		return "download";
	}
	
	@Override
	public void login() {
		
	}

	@Override
	public void logout() {
		
	}

	@Override
	public String getLoginUid() {
		return null;
	}

	@Override
	public void checkOrder(OrderInfo orderInfo) {
	}

	@Override
	public String getLoginSession() {
		return null;
	}

	@Override
	public void openManager() {
	}

	@Override
	public void extendFunc(String params) {
		try{
			JSONObject jbj = new JSONObject(params);
			String methodId = jbj.optString("methodId");
			if (TextUtils.equals(methodId, "testOrbitV3")) {
				DownFileReader.show(myCtx, null);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
