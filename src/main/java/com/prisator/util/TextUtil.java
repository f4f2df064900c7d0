package com.prisator.util;

import android.text.TextUtils;
import android.util.Patterns;

public class TextUtil {

    /**
     * True for a non-empty string shaped like an e-mail address (name@domain.tld).
     */
    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
