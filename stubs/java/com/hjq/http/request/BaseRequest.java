package com.hjq.http.request;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyLog;
import com.hjq.http.EasyUtils;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for EasyHttp's request builder (com.hjq.http is not served). The Api object's non-null
 * fields are the parameters: GetRequest puts them in the query, the others in the body. OkHttp
 * sends the request to EasyConfig's server + getApi() with EasyConfig's headers; Gson reads the
 * reply into the type the callback names. A reply whose body code is not 200 still goes to
 * onSucceed (callers check getCode()); a non-2xx HTTP status or a broken connection goes to
 * onFail. Callbacks run on the main thread and are dropped once the owner is destroyed.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<?>> {

    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Void.class, new TypeAdapter<Void>() {
                @Override
                public void write(JsonWriter out, Void value) throws IOException {
                    out.nullValue();
                }

                @Override
                public Void read(JsonReader in) throws IOException {
                    in.skipValue();
                    return null;
                }
            })
            .create();

    private final LifecycleOwner mOwner;
    private IRequestApi mApi;
    /** The owner's ON_DESTROY has fired (a destroyed fragment's new lifecycle no longer shows DESTROYED). */
    private boolean mDestroyed;

    BaseRequest(LifecycleOwner owner) {
        mOwner = owner;
    }

    public R api(IRequestApi api) {
        mApi = api;
        return (R) this;
    }

    /** Builds the request from the url and the Api's parameters. */
    abstract Request createRequest(HttpUrl url, Map<String, Object> params);

    public void request(OnHttpListener<?> listener) {
        OnHttpListener<Object> callback = (OnHttpListener<Object>) listener;
        if (isDestroyed()) {
            return;
        }
        // watched until the reply is delivered; a lifecycle takes observers on the main thread only
        // (some screens request from a worker)
        LifecycleEventObserver observer = (source, event) -> mDestroyed |= event == Lifecycle.Event.ON_DESTROY;
        Runnable unwatch = () -> {
            if (mOwner != null) {
                mOwner.getLifecycle().removeObserver(observer);
            }
        };
        if (mOwner != null) {
            dispatch(() -> mOwner.getLifecycle().addObserver(observer));
        }
        Request.Builder builder = createRequest(buildUrl(), getParams()).newBuilder();
        for (Map.Entry<String, String> header : EasyConfig.getInstance().getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        Call call = EasyConfig.getInstance().getClient().newCall(builder.build());
        dispatch(() -> callback.onStart(call));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EasyLog.print(e);
                dispatch(() -> {
                    callback.onFail(e);
                    callback.onEnd(call);
                    unwatch.run();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                EasyLog.print(mApi.getApi() + " : ", body);
                Object result;
                Exception error = null;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException(getMessage(body, "HTTP " + response.code()));
                    }
                    result = GSON.fromJson(body, getReplyType(listener));
                } catch (Exception e) {
                    error = e;
                    result = null;
                }
                Object finalResult = result;
                Exception finalError = error;
                dispatch(() -> {
                    if (finalError != null) {
                        callback.onFail(finalError);
                    } else {
                        callback.onSucceed(finalResult);
                    }
                    callback.onEnd(call);
                    unwatch.run();
                });
            }
        });
    }

    private HttpUrl buildUrl() {
        String server = EasyConfig.getInstance().getServer();
        String path = mApi.getApi();
        if (!server.endsWith("/") && !path.startsWith("/")) {
            path = "/" + path;
        }
        return HttpUrl.get(server + path);
    }

    /** The Api object's non-null, non-static fields, its superclasses' included. */
    private Map<String, Object> getParams() {
        Map<String, Object> params = new LinkedHashMap<>();
        for (Class<?> clazz = mApi.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = field.get(mApi);
                    if (value != null && !params.containsKey(field.getName())) {
                        params.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }

    /** A parameter as a query or form value: plain values as they are, the rest as JSON. */
    static String toText(Object value) {
        JsonElement element = GSON.toJsonTree(value);
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    static JsonObject toJson(Map<String, Object> params) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (!(param.getValue() instanceof File)) {
                json.add(param.getKey(), GSON.toJsonTree(param.getValue()));
            }
        }
        return json;
    }

    private static String getMessage(String body, String fallback) {
        try {
            JsonObject json = GSON.fromJson(body, JsonObject.class);
            if (json != null && json.has("msg") && !json.get("msg").isJsonNull()) {
                return json.get("msg").getAsString();
            }
        } catch (RuntimeException ignored) {
            // not a JSON reply
        }
        return fallback;
    }

    /** The T of the HttpCallback<T> (or OnHttpListener<T>) the listener's class extends. */
    private static Type getReplyType(Object listener) {
        for (Class<?> clazz = listener.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            Type superType = clazz.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == HttpCallback.class) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
            for (Type type : clazz.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == OnHttpListener.class) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        return JsonElement.class;
    }

    private boolean isDestroyed() {
        return mDestroyed || mOwner != null && mOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED;
    }

    private void dispatch(Runnable runnable) {
        Runnable guarded = () -> {
            if (!isDestroyed()) {
                runnable.run();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            guarded.run();
        } else {
            EasyUtils.post(guarded);
        }
    }
}
