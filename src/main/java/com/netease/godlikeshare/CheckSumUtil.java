package com.netease.godlikeshare;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The exchange's checksum: SHA-256 over the content, the SDK version and the sending app's
 * package, a missing text counting as empty, so both sides get the same bytes.
 */
public class CheckSumUtil {
	public static byte[] getCheckSum(String content, int sdkVersion, String appPackage) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// Fields are joined by newlines: "hi", 3 and "a.b" hash the text "hi\n3\na.b".
			String value = (content == null ? "" : content) + "\n" + sdkVersion + "\n" + (appPackage == null ? "" : appPackage);
			return digest.digest(value.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isChecksumMatch(byte[] checksum, byte[] expected) {
		// Null on either side never matches. isEqual does not stop at the first differing byte.
		return checksum != null && expected != null && MessageDigest.isEqual(checksum, expected);
	}
}
