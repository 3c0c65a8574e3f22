/*
 * Picks one-time codes out of incoming SMS and passes them to the rest of the app through an
 * in-process local broadcast. onReceive checks each PDU in the intent on its own, so the marker
 * text and the code must arrive in the same part. When a body has the marker, its first number is
 * read, and sendMessage broadcasts it only if it has exactly six digits.
 */
package com.apps.svcl.svclconnect.app.otp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.Scanner;

public class SmsBroadcastReceiver extends BroadcastReceiver {


    /**
     * Set at the start of each onReceive so that sendMessage, called later in the same call, can
     * reach LocalBroadcastManager.
     */
    private Context context;

    public void onReceive(Context context, Intent intent) {
        this.context=context;
        Bundle data = intent.getExtras();

        if (data != null) {
            try {

                Object[] pdus = (Object[]) data.get("pdus");

                for (Object pdu : pdus) {
                    String message = SmsMessage.createFromPdu((byte[]) pdu).getDisplayMessageBody();

                    if (message.contains("SVCLCONNECT App")) {

                        // Runs of non-digits act as delimiters, so only the first number counts.
                        // "123456 is your code" yields 123456. "012345" becomes 12345, fails the
                        // six-digit test and is dropped.
                        Scanner scanner = new Scanner(message).useDelimiter("[^0-9]+");
                        if (scanner.hasNextInt()) {
                            int otpNumber = scanner.nextInt();
                            if (String.valueOf(otpNumber).length() == 6) {
                                sendMessage(""+otpNumber);
                            }
                        }
                        scanner.close();
                    }


                }

            } catch (Exception e) {

                e.printStackTrace();

            }
        }

    }


    private void sendMessage(String otpNumber) {
        // Listeners must register for this action and read the "otpNumber" extra.
        Intent intent = new Intent("Get-OTP-LocalBroadcastManager");
        intent.putExtra("message", "Message is Correct");
        intent.putExtra("otpNumber", otpNumber);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
