/*
 * Makes a Cronet provider whose engine turns each UrlRequest into a JDK HttpURLConnection call run
 * on the caller's executor. start connects and reports either a redirect or onResponseStarted,
 * followRedirect reconnects to the stored target, and each read fills the buffer until the end of
 * the body gives onSucceeded.
 */
package org.chromium.net.impl;

import android.content.Context;

import org.chromium.net.BidirectionalStream;
import org.chromium.net.CronetEngine;
import org.chromium.net.CronetException;
import org.chromium.net.ExperimentalBidirectionalStream;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.ICronetEngineBuilder;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Stand-in for a Cronet engine, which no registry serves for this machine (cronet-api holds
 * none). cronet-api looks this provider up by name. Its requests are real GETs made with the
 * JDK's HttpURLConnection (so the JVM's http.proxyHost and http.proxyPort apply), driving the
 * UrlRequest.Callback on the executor given, as Cronet does. On the test class path only.
 */
public class JavaCronetProvider extends org.chromium.net.CronetProvider {

    public JavaCronetProvider(Context context) {
        super(context);
    }

    @Override
    public CronetEngine.Builder createBuilder() {
        return new CronetEngine.Builder(new Builder());
    }

    @Override
    public String getName() {
        return PROVIDER_NAME_FALLBACK;
    }

    @Override
    public String getVersion() {
        return "72.3626.96";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    static class Builder extends ICronetEngineBuilder {
        @Override public ICronetEngineBuilder addPublicKeyPins(String host, Set<byte[]> pins, boolean subdomains, Date expiry) { return this; }
        @Override public ICronetEngineBuilder addQuicHint(String host, int port, int alternatePort) { return this; }
        @Override public ICronetEngineBuilder enableHttp2(boolean value) { return this; }
        @Override public ICronetEngineBuilder enableHttpCache(int cacheMode, long maxSize) { return this; }
        @Override public ICronetEngineBuilder enablePublicKeyPinningBypassForLocalTrustAnchors(boolean value) { return this; }
        @Override public ICronetEngineBuilder enableQuic(boolean value) { return this; }
        @Override public ICronetEngineBuilder enableSdch(boolean value) { return this; }
        @Override public ICronetEngineBuilder setExperimentalOptions(String options) { return this; }
        @Override public ICronetEngineBuilder setLibraryLoader(CronetEngine.Builder.LibraryLoader loader) { return this; }
        @Override public ICronetEngineBuilder setStoragePath(String value) { return this; }
        @Override public ICronetEngineBuilder setUserAgent(String userAgent) { return this; }
        @Override public String getDefaultUserAgent() { return null; }

        @Override
        public ExperimentalCronetEngine build() {
            return new Engine();
        }
    }

    /**
     * Only URL requests are built; the version string, URL connections, stream handler factory and
     * bidirectional streams come back null, where Cronet provides them.
     */
    static class Engine extends ExperimentalCronetEngine {
        @Override public String getVersionString() { return null; }
        @Override public void shutdown() { }
        @Override public void startNetLogToFile(String fileName, boolean logAll) { }
        @Override public void stopNetLog() { }
        @Override public byte[] getGlobalMetricsDeltas() { return null; }
        @Override public URLConnection openConnection(URL url) { return null; }
        @Override public URLStreamHandlerFactory createURLStreamHandlerFactory() { return null; }
        @Override public ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(String url, BidirectionalStream.Callback callback, Executor executor) { return null; }

        @Override
        public ExperimentalUrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
            return new RequestBuilder(url, callback, executor);
        }
    }

    static class RequestBuilder extends ExperimentalUrlRequest.Builder {
        private final String url;
        private final UrlRequest.Callback callback;
        private final Executor executor;

        RequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
            this.url = url;
            this.callback = callback;
            this.executor = executor;
        }

        /**
         * Method and headers are dropped, so each request goes out as a plain GET without the
         * caller's headers, unlike Cronet.
         */
        @Override public ExperimentalUrlRequest.Builder setHttpMethod(String method) { return this; }
        @Override public ExperimentalUrlRequest.Builder addHeader(String header, String value) { return this; }
        @Override public ExperimentalUrlRequest.Builder disableCache() { return this; }
        @Override public ExperimentalUrlRequest.Builder setPriority(int priority) { return this; }
        /**
         * The upload body is ignored and never sent, where Cronet reads it from the provider.
         */
        @Override public ExperimentalUrlRequest.Builder setUploadDataProvider(UploadDataProvider provider, Executor executor) { return this; }
        @Override public ExperimentalUrlRequest.Builder allowDirectExecutor() { return this; }

        @Override
        public ExperimentalUrlRequest build() {
            return new Request(url, callback, executor);
        }
    }

    static class Request extends ExperimentalUrlRequest {
        private final UrlRequest.Callback callback;
        private final Executor executor;
        private String url;
        private Info info;
        private InputStream body;
        private String redirectUrl;

        Request(String url, UrlRequest.Callback callback, Executor executor) {
            this.url = url;
            this.callback = callback;
            this.executor = executor;
        }

        @Override
        public void start() {
            executor.execute(this::connect);
        }

        private void connect() {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                info = new Info(connection.getResponseCode());
                String location = connection.getHeaderField("Location");
                if (info.statusCode / 100 == 3 && location != null) {
                    redirectUrl = new URL(connection.getURL(), location).toString();
                    callback.onRedirectReceived(this, info, redirectUrl);
                    return;
                }
                body = info.statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                if (body == null)
                    body = InputStream.nullInputStream();
                callback.onResponseStarted(this, info);
            } catch (Exception e) {
                callback.onFailed(this, info, new Failure(e));
            }
        }

        @Override
        public void followRedirect() {
            url = redirectUrl;
            executor.execute(this::connect);
        }

        /** Fills the caller's buffer with the next bytes of the body; at its end, onSucceeded. */
        @Override
        public void read(ByteBuffer buffer) {
            executor.execute(() -> {
                try {
                    byte[] chunk = new byte[buffer.remaining()];
                    int count = body.read(chunk);
                    if (count < 0) {
                        body.close();
                        callback.onSucceeded(this, info);
                    } else {
                        buffer.put(chunk, 0, count);
                        callback.onReadCompleted(this, info, buffer);
                    }
                } catch (Exception e) {
                    callback.onFailed(this, info, new Failure(e));
                }
            });
        }

        /**
         * Cancel does nothing and isDone stays false, whereas Cronet ends a cancelled request with
         * onCanceled and reports done after its last callback.
         */
        @Override public void cancel() { }
        @Override public boolean isDone() { return false; }
        @Override public void getStatus(UrlRequest.StatusListener listener) { }
    }

    static class Failure extends CronetException {
        Failure(Exception cause) {
            super(cause.toString(), cause);
        }
    }

    /**
     * Only the status code is kept; URL, status text and headers are null, unlike Cronet's
     * filled-in response info.
     */
    static class Info extends UrlResponseInfo {
        private final int statusCode;

        Info(int statusCode) {
            this.statusCode = statusCode;
        }

        @Override public int getHttpStatusCode() { return statusCode; }
        @Override public String getUrl() { return null; }
        @Override public List<String> getUrlChain() { return null; }
        @Override public String getHttpStatusText() { return null; }
        @Override public List<Map.Entry<String, String>> getAllHeadersAsList() { return null; }
        @Override public Map<String, List<String>> getAllHeaders() { return null; }
        @Override public boolean wasCached() { return false; }
        @Override public String getNegotiatedProtocol() { return null; }
        @Override public String getProxyServer() { return null; }
        @Override public long getReceivedByteCount() { return 0; }
    }
}
