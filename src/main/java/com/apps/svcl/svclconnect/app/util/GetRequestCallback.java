/*
 * Runs an HTTP GET through Cronet and hands the body, or a short error text, to a
 * ResponseListener. The constructor starts the request at once. Cronet then calls
 * onResponseStarted, followed by repeated onReadCompleted calls that append to bytesReceived, and
 * finally onSucceeded or onFailed. Each instance gathers one response. The engine and the single
 * callback thread are shared by every instance, so listeners run on that thread, not the UI
 * thread.
 */
package com.apps.svcl.svclconnect.app.util;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.chromium.net.CronetEngine;
import org.chromium.net.CronetException;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

public class GetRequestCallback extends UrlRequest.Callback {

    // One engine and one callback thread serve every request.
    private static CronetEngine cronetEngine;
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private WritableByteChannel receiveChannel;
    private ByteArrayOutputStream bytesReceived;
    private ResponseListener responseListener;

    public GetRequestCallback(Activity activity, String servicePath, ResponseListener responseListener) {
        this.bytesReceived = new ByteArrayOutputStream();
        this.receiveChannel = Channels.newChannel(this.bytesReceived);
        System.out.println("URL - "+ servicePath);
        this.responseListener = responseListener;
        if (cronetEngine == null)
            cronetEngine = new CronetEngine.Builder(activity.getApplicationContext()).build();
        cronetEngine.newUrlRequestBuilder(servicePath, this, executor).build().start();
    }

    @Override
    public void onRedirectReceived(UrlRequest request, UrlResponseInfo info, String newLocationUrl) {
        request.followRedirect();
    }

    @Override
    public void onResponseStarted(UrlRequest request, UrlResponseInfo info) {
        // One 32 KB direct buffer is allocated per response and reused by every later read.
        request.read(ByteBuffer.allocateDirect(32 * 1024));
    }

    @Override
    public void onReadCompleted(UrlRequest request, UrlResponseInfo info, ByteBuffer byteBuffer) {
        ((Buffer) byteBuffer).flip();
        try {
            this.receiveChannel.write(byteBuffer);
        } catch (IOException e) {
            // Reading still continues after this, so the listener may be called a second time from
            // onSucceeded.
            responseListener.getResponse("IOException during ByteBuffer read.");
            e.printStackTrace();
        }
        ((Buffer) byteBuffer).clear();
        request.read(byteBuffer);
    }

    @Override
    public void onSucceeded(UrlRequest request, UrlResponseInfo info) {
        if (info.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
            // Decodes the whole body with the platform default charset. Any other final status is
            // reported only as the fixed text.
            String response = bytesReceived.toString();
            responseListener.getResponse(response);
        }else {
            responseListener.getResponse("Service Unavailable");
        }
    }

    @Override
    public void onFailed(UrlRequest request, UrlResponseInfo info, final CronetException e){
        System.out.println("Response - "+ e.getMessage());
        responseListener.getResponse("Request failed.");
    }
}
