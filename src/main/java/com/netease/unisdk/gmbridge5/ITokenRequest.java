package com.netease.unisdk.gmbridge5;

/**
 * The game's way to get a GM token; it answers with GmBridge.setGenTokenResponse.
 */
public interface ITokenRequest {
    /**
     * Called when a token is needed; the answer may come later through
     * GmBridge.setGenTokenResponse.
     */
    void doRequest();
}
