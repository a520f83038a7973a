/*
 * Static checks for form input: a mobile number and an email address, each trimmed first and false
 * for null.
 */
package com.veldenex.islamicishtehar.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

public class AppUtil {

    // Indian mobile number: 10 digits, starting with 6, 7, 8 or 9
    private static final Pattern MOBILE_NUMBER = Pattern.compile("^[6-9][0-9]{9}$");

    private AppUtil() {
    }

    public static boolean isValidMobileNumber(String mobileNumber) {
        // E.g. " 9876543210 " passes after trimming, while "+919876543210" and "5876543210" fail.
        return mobileNumber != null && MOBILE_NUMBER.matcher(mobileNumber.trim()).matches();
    }

    public static boolean isValidEmailId(String emailId) {
        return emailId != null && Patterns.EMAIL_ADDRESS.matcher(emailId.trim()).matches();
    }
}
