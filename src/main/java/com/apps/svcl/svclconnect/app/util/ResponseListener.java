/*
 * Callback that receives a request's body text or a short error message.
 */
package com.apps.svcl.svclconnect.app.util;

public interface ResponseListener {

    public void getResponse(String result);
}
