package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.DeleteRequest;
import com.hjq.http.request.GetRequest;
import com.hjq.http.request.PostRequest;
import com.hjq.http.request.PutRequest;

/**
 * Stand-in for EasyHttp (com.hjq.http is not served): starts a request bound to the owner's
 * lifecycle. OkHttp sends it and Gson reads the reply (see BaseRequest).
 */
public final class EasyHttp {

    public static GetRequest get(LifecycleOwner owner) {
        return new GetRequest(owner);
    }

    public static PostRequest post(LifecycleOwner owner) {
        return new PostRequest(owner);
    }

    public static PutRequest put(LifecycleOwner owner) {
        return new PutRequest(owner);
    }

    public static DeleteRequest delete(LifecycleOwner owner) {
        return new DeleteRequest(owner);
    }
}
