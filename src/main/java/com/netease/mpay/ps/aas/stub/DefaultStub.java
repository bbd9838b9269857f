/*
 * Builds plain requests by event type: EnterRequest for ENTER, TimingRequest for TIMING and
 * QuitDetailedRequest for QUIT. Any other type gets null, which makes AasTask finish without a
 * server call. It does not check the uploaded flag, and its package-private constructor leaves
 * creation to StubFactory.
 */
package com.netease.mpay.ps.aas.stub;

import com.netease.mpay.ps.antiaddiction.PlayEvent;
import com.netease.mpay.ps.aas.request.ApiResult;
import com.netease.mpay.ps.aas.request.BaseRequest;
import com.netease.mpay.ps.aas.request.EnterRequest;
import com.netease.mpay.ps.aas.request.QuitDetailedRequest;
import com.netease.mpay.ps.aas.request.TimingRequest;

public class DefaultStub implements ApiStub {

    DefaultStub() {

    }

    @Override
    public BaseRequest<ApiResult> createRequest(String host, String id, String key, PlayEvent sessionInfo) {
        switch (sessionInfo.type) {
            case ENTER:
                return new EnterRequest(host, id, key, sessionInfo);
            case TIMING:
                return new TimingRequest(host, id, key, sessionInfo);
            case QUIT:
                return new QuitDetailedRequest(host, id, key, sessionInfo);
            default:
                return null;
        }
    }

    @Override
    public boolean isDefault() {
        return true;
    }
}
