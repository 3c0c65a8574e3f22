/*
 * Callback that receives a phone number when a row's call icon is tapped.
 */
package com.apps.svcl.svclconnect.app.util;

public interface GetCallListener {

    public void getCall(String phoneNumber);

}
