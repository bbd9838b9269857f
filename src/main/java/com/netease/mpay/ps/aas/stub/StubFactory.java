package com.netease.mpay.ps.aas.stub;

import android.support.annotation.Nullable;

import com.netease.mpay.ps.antiaddiction.Marker;
import com.netease.mpay.ps.aas.hw.HWChannelApi;
import com.netease.mpay.ps.aas.util.Logger2;

/**
 * Picks the request builder from the channel API it was given. With no API, or with an API of
 * another type, it falls back to DefaultStub.
 */
public class StubFactory {
    @Nullable
    private Marker api = null;
    public StubFactory() {

    }

    public StubFactory(Marker api) {
        this.api = api;
    }

    /**
     * The null check is redundant next to instanceof, since instanceof is already false for null.
     */
    public ApiStub createStub() {
        if (api != null && api instanceof HWChannelApi) {
            Logger2.log("hw stub");
            return new HuaweiStub((HWChannelApi) api);
        } else {
            Logger2.log("default stub");
            return new DefaultStub();
        }
    }
}
