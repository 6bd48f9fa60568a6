package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for EasyHttp's PutRequest (com.hjq.http is not served): see BodyRequest.
 */
public final class PutRequest extends BodyRequest<PutRequest> {

    public PutRequest(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    String getMethod() {
        return "PUT";
    }
}
