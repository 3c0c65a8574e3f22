/*
 * Answers whether the device, and the app's server, can be reached. isConnectingToInternet checks
 * only the active network, and isConnectionActive accepts any network in the connected state.
 * isGood makes a real request to Utility.SERVER_HOST and waits for the answer. All three use the
 * context given to the constructor.
 */
package com.apps.svcl.svclconnect.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionDetector {

    private Context context;

    public ConnectionDetector(Context context) {
        this.context = context;

        // Lifts all StrictMode thread limits for whichever thread builds this object, so network
        // or disk work later run on that thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
    @SuppressLint("StaticFieldLeak")
    public boolean isGood() {
        // A one-slot array is used because the anonymous task may capture only effectively final
        // locals. It starts false, which stays the result if the request throws or get() fails.
        final boolean[] isActive = new boolean[1];
        AsyncTask<Boolean, Boolean, Boolean> check = new AsyncTask<Boolean, Boolean, Boolean>() {
            @Override
            protected Boolean doInBackground(Boolean... params) {
                try {
                    HttpURLConnection urlc= (HttpURLConnection) new URL(Utility.SERVER_HOST).openConnection();
                    urlc.setRequestProperty("User-Agent", "Test");
                    urlc.setRequestProperty("Connection", "close");
                    // These timeouts limit how long a stalled server keeps the caller waiting
                    // before the catch block returns false.
                    urlc.setConnectTimeout(3000);
                    urlc.setReadTimeout(4000);
                    urlc.connect();
                    isActive[0] =(urlc.getResponseCode()==HttpURLConnection.HTTP_OK);
                    System.out.println("isActive 1 : "+isActive[0]);
                    return isActive[0];
                } catch (Exception e) {
                    isActive[0] =false;
                    System.out.println("isActive 2 : "+isActive[0]);
                    return isActive[0];
                }
            }
        }.execute();
        try {
            // Blocks the calling thread until the background request ends, which makes the async
            // task a synchronous check.
            check.get();
        } catch (Exception ignored) {
        }
        System.out.println("isActive 3 : "+isActive[0]);
        return isActive[0];

    }

    @SuppressLint("ALL")
    public boolean isConnectionActive(){
        boolean haveConnectedNetwork = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm!=null)
        {
            // Returns true as soon as any network reports CONNECTED. A null manager or a null
            // array leaves the result false.
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState()==NetworkInfo.State.CONNECTED) {
                        haveConnectedNetwork=true;
                        break;
                    }
                }
            }
        }
        if(!haveConnectedNetwork){
            return false;
        }else{
            return true;
        }
    }

}
