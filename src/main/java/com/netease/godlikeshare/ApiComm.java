/*
 * The Context overload asks PackageManager for the GL package together with its signatures and
 * passes the result to the PackageInfo overload. That overload compares each signature's char
 * string against the certificate, which certificate() reads lazily and caches. A failed lookup, a
 * wrong package, missing signatures or an empty certificate all give false.
 */
package com.netease.godlikeshare;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.InputStream;
import java.util.Properties;

/**
 * Trusts only the GL app: package com.netease.gl signed with the certificate the app is
 * configured with (godlikeshare.properties, gl.certificate).
 */
public class ApiComm {
	private static final String TAG = "ApiComm";
	private static final String GL_PACKAGE = "com.netease.gl";
	private static String sCertificate;

	private static synchronized String certificate() {
		// Loaded once under the class lock; a missing or unreadable file leaves "" cached, so
		// later calls do not reload it and every check returns false.
		if (sCertificate == null) {
			Properties properties = new Properties();
			try (InputStream in = ApiComm.class.getResourceAsStream("/godlikeshare.properties")) {
				properties.load(in);
			} catch (Exception e) {
				GLLogUtil.e(TAG, "no GL certificate configured: " + e.getMessage());
			}
			sCertificate = properties.getProperty("gl.certificate", "").trim().toLowerCase();
		}
		return sCertificate;
	}

	public static boolean isGLAppPackageNameAndSignaturesMatch(PackageInfo info) {
		if (info == null || !GL_PACKAGE.equals(info.packageName) || info.signatures == null || certificate().isEmpty()) {
			return false;
		}
		for (Signature signature : info.signatures) {
			if (signature != null && certificate().equals(signature.toCharsString())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isGLAppPackageNameAndSignaturesMatch(Context context) {
		try {
			return isGLAppPackageNameAndSignaturesMatch(context.getPackageManager().getPackageInfo(GL_PACKAGE, 64));
		} catch (Exception e) {
			return false;
		}
	}
}
