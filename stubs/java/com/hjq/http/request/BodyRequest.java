package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Stand-in for EasyHttp's body requests (com.hjq.http is not served): parameters go as a JSON
 * body, or as a multipart form when one of them is a File.
 */
public abstract class BodyRequest<R extends BodyRequest<?>> extends BaseRequest<R> {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    BodyRequest(LifecycleOwner owner) {
        super(owner);
    }

    abstract String getMethod();

    @Override
    Request createRequest(HttpUrl url, Map<String, Object> params) {
        RequestBody body = RequestBody.create(toJson(params).toString(), JSON);
        for (Object value : params.values()) {
            if (value instanceof File) {
                body = createMultipart(params);
                break;
            }
        }
        return new Request.Builder().url(url).method(getMethod(), body).build();
    }

    private static RequestBody createMultipart(Map<String, Object> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() instanceof File) {
                File file = (File) param.getValue();
                builder.addFormDataPart(param.getKey(), file.getName(),
                        RequestBody.create(file, MediaType.get("application/octet-stream")));
            } else {
                builder.addFormDataPart(param.getKey(), toText(param.getValue()));
            }
        }
        return builder.build();
    }
}
