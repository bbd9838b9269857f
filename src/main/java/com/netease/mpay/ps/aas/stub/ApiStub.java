/*
 * Builds the request for a play event; a null result tells AasTask to finish without sending
 * anything.
 */
package com.netease.mpay.ps.aas.stub;

import com.netease.mpay.ps.antiaddiction.PlayEvent;
import com.netease.mpay.ps.aas.request.ApiResult;
import com.netease.mpay.ps.aas.request.BaseRequest;

public interface ApiStub {
    boolean isDefault();
    BaseRequest<ApiResult> createRequest(String host, String id, String key, PlayEvent event);
}
