package com.hjq.http.config;

/**
 * Stand-in for EasyHttp's IRequestApi (com.hjq.http is not served): the path of a request,
 * relative to EasyConfig's server. The Api object's non-null fields are its parameters.
 */
public interface IRequestApi {

    String getApi();
}
