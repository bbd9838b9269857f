package com.netease.godlikeshare;

/**
 * Hears the GL app's answers that handleIntent accepted.
 */
public interface IGLAPIEventHandler {
	void onResp(SendMessageToGL.Resp resp);
}
