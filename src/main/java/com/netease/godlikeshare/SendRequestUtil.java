/*
 * Delivers a request bundle to a fixed entry activity in the external app's package. send first
 * checks that package with ApiComm, then stamps the caller's package name and the SDK version into
 * the bundle. putChecksumToIntent then computes a checksum over content, version and package and
 * puts it on the intent beside the bundle. Because the checksum covers the two stamped values,
 * they must be written before it is computed.
 */
package com.netease.godlikeshare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SendRequestUtil
{
  public static final String TAG = "SendRequestUtil";

  public static boolean send(Context context, Bundle data)
  {
	  try {
		  GLLogUtil.i(TAG, "SendRequestUtil send");

		  // Nothing is sent unless the installed package passes the name and signature check, so a
		  // mismatched app never receives the bundle.
		  if (!ApiComm.isGLAppPackageNameAndSignaturesMatch(context)) {
			  GLLogUtil.e(TAG, "GL Signature mismatch");
			  return false;
		  }
		  GLLogUtil.i(TAG, "GL Signature match");

		  Intent intent = new Intent();
		  // An explicit component is used, so the intent is delivered only to that activity class.
		  intent.setClassName("com.netease.gl", "com.netease.gl.open.GLEntryActivity");

		  data.putString("_glmessage_app_package", context.getPackageName());
		  data.putInt("_glmessage_sdkVersion", getSdkVersion());

		  // The checksum is computed after the package and version puts so that it covers them;
		  // the receiver recomputes it from the same keys.
		  putChecksumToIntent(data, intent);

		  intent.putExtras(data);

		  try {
			  // Lets the receiving activity read and write any content URIs carried by the intent;
			  // a failure here is only logged, and sending continues.
			  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		  } catch (Exception e) {
			  GLLogUtil.e(TAG, "GL grant uri permission fail");
		  }
		  context.startActivity(intent);
		  GLLogUtil.i(TAG, "Send data");
		  
		  return true;
	  } catch (Exception e) {
		  e.printStackTrace();
		  GLLogUtil.e(TAG, e.getMessage());
    }
	  return false;
  }
  
  public static int getSdkVersion() {
	    // Stamped into every bundle under "_glmessage_sdkVersion" and covered by the checksum.
	    return 5;
	  }
  
  public static void putChecksumToIntent(Bundle bundle, Intent intent) {
	    try {
	      if ((bundle == null) || (intent == null)) {
	        GLLogUtil.e(TAG, "bundle or intent is null");
	        return;
	      }

	      // Absent keys become null, 0 and null. If no checksum can be computed, the intent is
	      // still sent without one.
	      byte[] checkSum = CheckSumUtil.getCheckSum(
	          bundle.containsKey("_glmessage_content") ? bundle.getString("_glmessage_content") : null, 
	          bundle.containsKey("_glmessage_sdkVersion") ? bundle.getInt("_glmessage_sdkVersion", 0) : 0, 
	          bundle.containsKey("_glmessage_app_package") ? bundle.getString("_glmessage_app_package", "") : null);

	      if (checkSum != null) {
	        intent.putExtra("_glmmessage_checksum", checkSum);
	        GLLogUtil.i(TAG, "Put checksum");
	      }
	      else
	        GLLogUtil.e(TAG, "checkSum null");
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
}
