/*
 * Builds one OkHttpClient from the config and creates GET, form POST and multipart upload builders
 * that send through it. Each builder holds a URL and a tag, turns its params into an OkHttp
 * request in build, and then executes or enqueues that request. Downloads go straight through the
 * client with their URL as tag, and cancel matches a tag against the dispatcher's queued and
 * running calls. When enabled, cookies live in one in-memory jar shared by all calls.
 */
package lib.network.http.client.wrapper.core;

import android.util.Pair;

import app.net.listener.ProgressListener;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.net.okhttp.plus.model.OkHttpConfig;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import lib.network.http.client.wrapper.core.listener.DownloadCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps one OkHttpClient built from an OkHttpConfig (cookies, debug log, timeout in seconds) and
 * hands out request builders; every request carries a tag so cancel(tag) can find it.
 */
public class HttpClientManager {
    public static final String TAG = "HttpClientManager";

    private final OkHttpClient okHttpClient;

    public HttpClientManager(OkHttpConfig config) {
        // One timeout value, in seconds, bounds connect, read and write alike; a config of 15
        // gives each phase up to 15 seconds.
        int timeout = config.getTimeout();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS);
        if (config.getCookieEnabled()) {
            // Without a jar, OkHttp's default jar neither keeps nor sends cookies.
            builder.cookieJar(new MemoryCookieJar());
        }
        if (config.getDebug()) {
            // Added as an application interceptor, so it runs once per call and its timing covers
            // the whole exchange, including redirects and retries made below it.
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                long start = System.currentTimeMillis();
                Response response = chain.proceed(request);
                LogHelper.d(TAG, request.method() + " " + request.url() + " -> " + response.code()
                        + " in " + (System.currentTimeMillis() - start) + "ms");
                return response;
            });
        }
        okHttpClient = builder.build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public GetBuilder get() {
        return new GetBuilder();
    }

    public PostBuilder post() {
        return new PostBuilder();
    }

    public UploadBuilder upload() {
        return new UploadBuilder();
    }

    /**
     * Downloads into the callback's folder and file; the URL is the tag.
     */
    public void download(String url, DownloadCallback callback) {
        Request request;
        try {
            // The URL itself is the tag, so cancel(url) stops this download. An unparsable URL
            // makes Request.Builder throw IllegalArgumentException, which is wrapped as an
            // IOException and handed to the callback, which posts it to the UI thread.
            request = new Request.Builder().url(url).tag(url).build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(null, new IOException(e));
            return;
        }
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Cancels every queued or running call whose tag equals the given one.
     */
    public void cancel(Object tag) {
        // The queued list is copied and the running calls are added to that copy, so cancelling
        // never touches a list being iterated. The tag must not be null, because equals is called
        // on it.
        List<Call> calls = new ArrayList<>(okHttpClient.dispatcher().queuedCalls());
        calls.addAll(okHttpClient.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Holds the URL and tag shared by all builders plus the two ways to send. B is the concrete
     * builder type, so url and tag return the subclass and chain into its own methods, as in
     * get().url(u).params(p).enqueue(cb).
     */
    public abstract class RequestBuilder<B extends RequestBuilder<B>> {
        protected String url;
        protected Object tag;

        public B url(String url) {
            this.url = url;
            return self();
        }

        public B tag(Object tag) {
            this.tag = tag;
            return self();
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        /**
         * The callback is passed in so UploadBuilder can wrap its body for progress; execute
         * passes null, so synchronous uploads report no progress.
         */
        protected abstract Request build(Callback callback);

        public Response execute() throws IOException {
            try {
                // A bad URL from build surfaces as an IOException, the same type a network failure
                // throws, so callers need to catch only one exception type.
                return okHttpClient.newCall(build(null)).execute();
            } catch (IllegalArgumentException e) {
                throw new IOException(e);
            }
        }

        /**
         * A URL that cannot be parsed comes back through the callback's onFailure like any other
         * failure.
         */
        public void enqueue(Callback callback) {
            Request request;
            try {
                request = build(callback);
            } catch (IllegalArgumentException e) {
                callback.onFailure(null, new IOException(e));
                return;
            }
            okHttpClient.newCall(request).enqueue(callback);
        }
    }

    /**
     * GET with the params appended to the URL's query.
     */
    public class GetBuilder extends RequestBuilder<GetBuilder> {
        private Map<String, String> params;

        public GetBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        @Override
        protected Request build(Callback callback) {
            // A null URL is parsed as the empty string, so, like any unparsable URL, it gives null
            // here and then the IllegalArgumentException that execute and enqueue convert.
            HttpUrl parsed = HttpUrl.parse(url == null ? "" : url);
            if (parsed == null) {
                throw new IllegalArgumentException("bad url: " + url);
            }
            HttpUrl.Builder urlBuilder = parsed.newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Params are appended to any query the URL already has, in the map's own
                    // iteration order, and null values are sent empty: {la: bob, id: null} on a
                    // path /p gives /p?la=bob&id=.
                    urlBuilder.addQueryParameter(entry.getKey(), valueOf(entry.getValue()));
                }
            }
            return new Request.Builder().url(urlBuilder.build()).tag(tag).get().build();
        }
    }

    /**
     * POST of the body params as a url-encoded form.
     */
    public class PostBuilder extends RequestBuilder<PostBuilder> {
        private Map<String, String> bodyParams;

        public PostBuilder bodyParams(Map<String, String> bodyParams) {
            this.bodyParams = bodyParams;
            return this;
        }

        @Override
        protected Request build(Callback callback) {
            FormBody.Builder form = new FormBody.Builder();
            if (bodyParams != null) {
                for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
                    form.add(entry.getKey(), valueOf(entry.getValue()));
                }
            }
            // Unlike GetBuilder, this passes the raw URL string to Request.Builder, which itself
            // throws IllegalArgumentException for an unparsable URL; execute and enqueue convert
            // that exception.
            return new Request.Builder().url(url).tag(tag).post(form.build()).build();
        }
    }

    /**
     * Multipart POST of the body params and one file; a callback that is a ProgressListener is
     * told how many bytes have been sent.
     */
    public class UploadBuilder extends RequestBuilder<UploadBuilder> {
        private Map<String, String> bodyParams;
        private Pair<String, File> file;

        /**
         * Takes a raw Pair whose first is the form field name and whose second is the file. The
         * cast is unchecked, so a Pair of other types fails only later, in build.
         */
        @SuppressWarnings("unchecked")
        public UploadBuilder file(Pair file) {
            this.file = (Pair<String, File>) file;
            return this;
        }

        public UploadBuilder bodyParams(Map<String, String> bodyParams) {
            this.bodyParams = bodyParams;
            return this;
        }

        @Override
        protected Request build(Callback callback) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (bodyParams != null) {
                for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
                    multipart.addFormDataPart(entry.getKey(), valueOf(entry.getValue()));
                }
            }
            if (file != null) {
                // The content type is guessed from the file name's extension, and
                // application/octet-stream is used when the name gives no known type.
                String type = URLConnection.guessContentTypeFromName(file.second.getName());
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                // The file is read when the body is written, not here, so it must still exist when
                // the request is sent.
                multipart.addFormDataPart(file.first, file.second.getName(), RequestBody.create(mediaType, file.second));
            }
            RequestBody body = multipart.build();
            if (callback instanceof ProgressListener) {
                body = new ProgressRequestBody(body, (ProgressListener) callback);
            }
            return new Request.Builder().url(url).tag(tag).post(body).build();
        }
    }

    /**
     * Turns a null parameter value into an empty string, so each builder still sends the key, with
     * an empty value.
     */
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    /**
     * Counts the bytes written to the network and reports them after every write.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once before writing. A delegate of unknown length returns -1, and then written
            // never equals total, so no report is ever marked finished.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // Reports after each chunk reaches the real sink: a 10000-byte body written as
                    // chunks of 8192 and 1808 bytes gives 8192/10000 and then 10000/10000 with
                    // finish true.
                    listener.onProgress(new Progress(written, total, written == total));
                }
            });
            delegate.writeTo(counting);
            // Flushing pushes the bytes still held in the counting buffer into the real sink;
            // without it the last chunk would be neither counted nor sent, and finish would never
            // be reported.
            counting.flush();
        }
    }

    /**
     * Keeps the cookies that servers set, in memory, and sends back those that match a request.
     */
    private static class MemoryCookieJar implements CookieJar {
        /**
         * Keyed by the host that set the cookies; the synchronized methods guard the map and its
         * lists with this jar's monitor.
         */
        private final Map<String, List<Cookie>> store = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            List<Cookie> hostCookies = store.get(url.host());
            if (hostCookies == null) {
                hostCookies = new ArrayList<>();
                store.put(url.host(), hostCookies);
            }
            for (Cookie cookie : cookies) {
                Iterator<Cookie> it = hostCookies.iterator();
                while (it.hasNext()) {
                    Cookie old = it.next();
                    // A new cookie replaces any stored cookie with the same name and path for that
                    // host, so repeated Set-Cookie headers do not pile up duplicates.
                    if (old.name().equals(cookie.name()) && old.path().equals(cookie.path())) {
                        it.remove();
                    }
                }
                hostCookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            long now = System.currentTimeMillis();
            // Scans every host's list, not only this URL's host, and lets Cookie.matches decide by
            // domain, path and secure flag; expired cookies are removed during the same pass.
            for (List<Cookie> hostCookies : store.values()) {
                Iterator<Cookie> it = hostCookies.iterator();
                while (it.hasNext()) {
                    Cookie cookie = it.next();
                    if (cookie.expiresAt() < now) {
                        it.remove();
                    } else if (cookie.matches(url)) {
                        result.add(cookie);
                    }
                }
            }
            return result;
        }
    }
}
