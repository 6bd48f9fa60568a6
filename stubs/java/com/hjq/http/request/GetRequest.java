package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Stand-in for EasyHttp's GetRequest (com.hjq.http is not served): parameters go in the query.
 */
public final class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    Request createRequest(HttpUrl url, Map<String, Object> params) {
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), toText(param.getValue()));
        }
        return new Request.Builder().url(builder.build()).get().build();
    }
}
