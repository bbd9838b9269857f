/*
 * Builds the share API implementation for an app id and context.
 */
package com.netease.godlikeshare;

import android.content.Context;

public class GLAPIFactory {
	public static IGodLikeOpenApi createGLAPI(String appId, Context context) {
		return new GodLikeOpenApi(appId, context);
	}
}
