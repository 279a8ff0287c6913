// Replaces ANRequest of Fast Android Networking (not served): the request and its builders. The HTTP call is made
// by OkHttp on a background thread and the listener is called on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    // Plain Gson: an account inside a listed object comes with its date as plain Gson writes a java.sql.Date.
    private static final Gson GSON = new Gson();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ANRequest");
        thread.setDaemon(true);
        return thread;
    });

    private final String method;
    private String url;
    private final Headers.Builder headers = new Headers.Builder();
    private final FormBody.Builder form = new FormBody.Builder();
    private Map<String, File> multipartFiles;
    private String stringBody;
    private MediaType contentType;

    private ANRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public void getAsString(StringRequestListener listener) {
        execute(body -> () -> listener.onResponse(body), listener::onError);
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        execute(body -> {
            JSONObject response = new JSONObject(body);
            return () -> listener.onResponse(response);
        }, listener::onError);
    }

    public void getAsJSONArray(JSONArrayRequestListener listener) {
        execute(body -> {
            JSONArray response = new JSONArray(body);
            return () -> listener.onResponse(response);
        }, listener::onError);
    }

    public <T> void getAsObjectList(Class<T> objectClass, ParsedRequestListener<List<T>> listener) {
        execute(body -> {
            List<T> response = GSON.fromJson(body, TypeToken.getParameterized(List.class, objectClass).getType());
            return () -> listener.onResponse(response);
        }, listener::onError);
    }

    private interface Parser {
        Runnable parse(String body) throws Exception;
    }

    private interface ErrorListener {
        void onError(ANError error);
    }

    private void execute(Parser parser, ErrorListener errorListener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String body = null;
            try {
                Response response = CLIENT.newCall(toOkHttpRequest()).execute();
                body = response.body().string();
                if (response.isSuccessful()) {
                    mainHandler.post(parser.parse(body));
                    return;
                }
            } catch (Exception e) {
                // a failed connection leaves body null; a body that does not parse is handed on as it came
            }
            // The error holds only the body, which is null after a failed connection. The
            // library's ANError also gives the HTTP status through getErrorCode and a reason, such
            // as a connection error, through getErrorDetail.
            ANError error = new ANError(body);
            mainHandler.post(() -> errorListener.onError(error));
        });
    }

    private Request toOkHttpRequest() {
        RequestBody body = null;
        if (multipartFiles != null) {
            // Built here, on the request's thread: a part that can't be built reaches onError as a failed call does.
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, File> part : multipartFiles.entrySet()) {
                multipart.addFormDataPart(part.getKey(), part.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), part.getValue()));
            }
            body = multipart.build();
        } else if (stringBody != null) {
            body = RequestBody.create(contentType, stringBody);
        } else if (method.equals("POST")) {
            body = form.build();
        }
        return new Request.Builder().url(url).headers(headers.build()).method(method, body).build();
    }

    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder<T>> {

        final ANRequest request;

        Builder(String method, String url) {
            request = new ANRequest(method, url);
        }

        public T addHeaders(String key, String value) {
            request.headers.addUnsafeNonAscii(key, value);
            return (T) this;
        }

        public T addPathParameter(String key, String value) {
            request.url = request.url.replace("{" + key + "}", value);
            return (T) this;
        }

        public ANRequest build() {
            return request;
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {

        public GetRequestBuilder(String url) {
            super("GET", url);
        }
    }

    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {

        public PostRequestBuilder(String url) {
            super("POST", url);
        }

        // The object's non-null fields become form fields; a string body, when given, is sent instead.
        public PostRequestBuilder addBodyParameter(Object object) {
            for (Map.Entry<String, JsonElement> field : GSON.toJsonTree(object).getAsJsonObject().entrySet()) {
                JsonElement value = field.getValue();
                request.form.add(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            return this;
        }

        public PostRequestBuilder addStringBody(String body) {
            request.stringBody = body;
            return this;
        }

        public PostRequestBuilder setContentType(String contentType) {
            request.contentType = MediaType.parse(contentType);
            return this;
        }
    }

    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {

        public MultiPartBuilder(String url) {
            super("POST", url);
            request.multipartFiles = new LinkedHashMap<>();
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            request.multipartFiles.put(key, file);
            return this;
        }
    }
}
