/*
 * Mutable settings holder used through the manager singleton. It holds identity fields set in the
 * constructor, a main host that can be replaced later, the stub used for API calls, and a flag for
 * the automatic timeout alert. Its fields are public and are written directly by callers such as
 * AasManager.
 */
package com.netease.mpay.ps.antiaddiction;

import android.text.TextUtils;

import com.netease.mpay.ps.aas.stub.ApiStub;
import com.netease.mpay.ps.aas.stub.StubFactory;
import com.netease.mpay.ps.aas.utils.Logger;

public class AasConfig {

    public String gameId;
    public String apiKey;
    public String loginChannel;
    public String udid;
    public String mainHost;
    public ApiStub apiStub;
    /**
     * Defaults to true; AasManager.setAutoTimeoutAlert writes the inverse of its argument here.
     */
    public boolean timeoutAlertEnabled = true;

    /**
     * Replaces the current stub with one built from the given channel marker.
     */
    public void setChannelApi(Marker channelApi) {
        apiStub = new StubFactory(channelApi).createStub();
    }

    public void updateMainHost(String mainHost) {
        // Null or empty hosts are ignored, so the previous host stays in place.
        if (!TextUtils.isEmpty(mainHost)) {
            this.mainHost = mainHost;
            Logger.debug("updateMainHost to " + this.mainHost);
        }
    }

    public AasConfig() {

    }

    public boolean hasMainHost() {
        return !TextUtils.isEmpty(mainHost);
    }

    public AasConfig(String gameId, String apiKey, String loginChannel, String udid, String mainHost) {
        this.gameId = gameId;
        this.apiKey = apiKey;
        this.loginChannel = loginChannel;
        this.udid = udid;
        if (TextUtils.isEmpty(this.mainHost)) {
            this.mainHost = mainHost;
        }
        // Starts with a stub built without a channel marker; setChannelApi replaces it later.
        this.apiStub = new StubFactory().createStub();
    }
}
