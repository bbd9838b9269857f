/*
 * Chooses the ApiStub from the optional channel API. An HWChannelApi yields a HuaweiStub wrapping
 * it, while null or any other Marker yields a DefaultStub. Each createStub call returns a new
 * stub.
 */
package com.netease.mpay.ps.aas.stub;

import android.support.annotation.Nullable;

import com.netease.mpay.ps.antiaddiction.Marker;
import com.netease.mpay.ps.aas.hw.HWChannelApi;
import com.netease.mpay.ps.aas.util.Logger;

public class StubFactory {
    @Nullable
    private Marker api = null;
    public StubFactory() {

    }

    public StubFactory(Marker api) {
        this.api = api;
    }

    public ApiStub createStub() {
        if (api instanceof HWChannelApi) {
            Logger.log("hw stub");
            return new HuaweiStub((HWChannelApi) api);
        } else {
            Logger.log("default stub");
            return new DefaultStub();
        }
    }
}
