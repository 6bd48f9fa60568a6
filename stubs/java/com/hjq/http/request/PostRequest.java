package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for EasyHttp's PostRequest (com.hjq.http is not served): see BodyRequest.
 */
public final class PostRequest extends BodyRequest<PostRequest> {

    public PostRequest(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    String getMethod() {
        return "POST";
    }
}
