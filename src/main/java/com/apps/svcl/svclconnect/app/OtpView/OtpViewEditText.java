package com.apps.svcl.svclconnect.app.OtpView;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The OTP box of the two OTP dialogs; its layouts take six digits.
 */
public class OtpViewEditText extends AppCompatEditText {

    public OtpViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
