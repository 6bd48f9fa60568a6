package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for EasyHttp's DeleteRequest (com.hjq.http is not served): see BodyRequest.
 */
public final class DeleteRequest extends BodyRequest<DeleteRequest> {

    public DeleteRequest(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    String getMethod() {
        return "DELETE";
    }
}
