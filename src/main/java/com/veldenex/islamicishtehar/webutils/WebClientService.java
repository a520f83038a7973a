/*
 * Static helpers used across the app: a network check, one shared progress dialog, random digit
 * codes, camera and storage permission requests, the picture folder, file name and size checks,
 * date and time reformatting, text markers per line, and the landscape rotation. The only state
 * kept is progressDialog, which showProgressDialog replaces and dismissProgressDialog clears, so
 * at most one dialog opened here stays referenced. Every date and time helper goes through
 * reformat, which parses strictly in English and gives back its input when parsing fails.
 */
package com.veldenex.islamicishtehar.webutils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WebClientService {

    private static final String TAG = "WebClientService";

    // folder (on external storage) where the app keeps the pictures it takes and compresses
    private static final String APP_FOLDER = "islamicIshtehar";
    private static final String TEMP_IMAGES_FOLDER = "TempImages";

    private static final int PERMISSION_REQUEST_CODE = 100;
    // Manifest.permission.READ_MEDIA_IMAGES (API 33)
    private static final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";

    /**
     * These are the server-side patterns; the app-facing ones below use dd/MM order and a 12-hour
     * clock with an AM/PM marker.
     */
    private static final String SQLITE_DATE = "yyyy-MM-dd";
    private static final String SQLITE_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String APP_DATE = "dd/MM/yyyy";
    private static final String APP_DATE_TIME = "dd/MM/yyyy hh:mm a";
    private static final String TIME_24HR = "HH:mm:ss";
    private static final String TIME_24HR_SHORT = "HH:mm";
    private static final String TIME_12HR = "hh:mm a";

    /**
     * Holds only the latest dialog shown through showProgressDialog, until it is dismissed.
     */
    private static ProgressDialog progressDialog;

    private WebClientService() {
    }

    //this method tells whether the device has a connected network
    public static boolean isInternetOn(Context context) {
        // A null context, a missing service and any thrown exception all count as offline.
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // A network that exists but is not yet connected counts as offline.
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //true for null, and for text that is empty, blank or "null"
    public static boolean isNull(Object object) {
        if (object == null) {
            return true;
        }
        // Only text is checked for content; any non-text object, such as an Integer 0, is never
        // null here. The "null" match is exact after trimming, so " null " counts but "NULL" does
        // not.
        if (object instanceof CharSequence) {
            String text = object.toString().trim();
            return text.isEmpty() || "null".equals(text);
        }
        return false;
    }

    //shows the (single) progress dialog of the app with the given message
    public static void showProgressDialog(Context context, String message) {
        // Dismissing first means a second call replaces the dialog instead of stacking another one
        // on top.
        dismissProgressDialog();
        if (context == null) {
            return;
        }
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            // Neither back nor an outside touch closes it, so the caller has to call
            // dismissProgressDialog when its work ends.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "showProgressDialog: " + e.getMessage());
            // A failed show leaves no dialog referenced.
            progressDialog = null;
        }
    }

    //dismisses the progress dialog if one is showing
    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissProgressDialog: " + e.getMessage());
        } finally {
            // The reference is cleared even when dismiss throws.
            progressDialog = null;
        }
    }

    //a random one-time password of the given number of digits
    public static String generateRandom(int length) {
        // Each position is an independent digit from 0 to 9, so leading zeros occur: length 4 can
        // give "0071". A length of 0 or less gives "".
        SecureRandom random = new SecureRandom();
        StringBuilder otp = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            otp.append(random.nextInt(10));
        }
        return otp.toString();
    }

    //checks the camera and storage permissions; asks for the missing ones (when called from an activity)
    public static boolean checkPermission(Context context) {
        if (context == null) {
            return false;
        }
        // Below API 23 (M), permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean cameraGranted = isGranted(context, Manifest.permission.CAMERA);
        boolean storageGranted;
        // From API 29 (Q), any one of the three storage permissions is enough; below it, both
        // write and read are needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // scoped storage: reading the pictures is what is needed
            storageGranted = isGranted(context, READ_MEDIA_IMAGES)
                    || isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            storageGranted = isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (cameraGranted && storageGranted) {
            return true;
        }

        List<String> missing = new ArrayList<>();
        if (!cameraGranted) {
            missing.add(Manifest.permission.CAMERA);
        }
        // Only permissions that apply to the running version are asked for. API 33 and up ask for
        // READ_MEDIA_IMAGES and READ_EXTERNAL_STORAGE, 29 to 32 ask only for
        // READ_EXTERNAL_STORAGE, and older versions add WRITE_EXTERNAL_STORAGE.
        if (!storageGranted) {
            if (Build.VERSION.SDK_INT >= 33) {
                missing.add(READ_MEDIA_IMAGES);
            }
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // The answer arrives in the activity's onRequestPermissionsResult with request code 100.
        // This method returns false either way, and when no activity is found nothing is
        // requested.
        Activity activity = findActivity(context);
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
        return false;
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Walks the chain of wrapped base contexts until it meets an Activity; an application or
     * service context ends with null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    //creates islamicIshtehar/TempImages on external storage; returns that folder (null when it cannot be made)
    public static File createDefaultFolders(Context context) {
        // The shared external storage root is tried first.
        File tempImages = new File(new File(Environment.getExternalStorageDirectory(), APP_FOLDER), TEMP_IMAGES_FOLDER);
        // isDirectory comes first, so an existing folder is returned without calling mkdirs.
        // mkdirs also creates the parent app folder.
        if (tempImages.isDirectory() || tempImages.mkdirs()) {
            return tempImages;
        }
        Log.e(TAG, "createDefaultFolders: cannot create " + tempImages.getAbsolutePath());
        // A null context skips the fallback, and the method returns null.
        if (context != null) {
            // external storage root not writable: use the app's own storage
            File base = context.getExternalFilesDir(null);
            // getExternalFilesDir gives null when shared storage is unavailable, and internal
            // files storage is used then.
            if (base == null) {
                base = context.getFilesDir();
            }
            File fallback = new File(new File(base, APP_FOLDER), TEMP_IMAGES_FOLDER);
            if (fallback.isDirectory() || fallback.mkdirs()) {
                return fallback;
            }
        }
        return null;
    }

    //the extension of a file name or path, without the dot ("" when it has none)
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        // Only the part after the last slash is examined, so a dot in a folder name is ignored:
        // "a.b/photo" gives "".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A trailing dot gives "", but a leading dot counts: ".png" gives "png". The result is
        // lowercased, so "IMG.JPG" gives "jpg".
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    //size of the file at the path, in MB (1024 * 1024 bytes)
    public static BigDecimal getFileSizeInMb(String path) {
        if (path == null) {
            return BigDecimal.ZERO;
        }
        File file = new File(path);
        if (!file.exists()) {
            return BigDecimal.ZERO;
        }
        // Rounded half up to four decimals: 1572864 bytes gives 1.5000. A missing file gives
        // BigDecimal.ZERO with scale 0. equals() treats that as different from an empty file's
        // 0.0000, but compareTo treats them as equal.
        return new BigDecimal(file.length()).divide(new BigDecimal(1024 * 1024), 4, RoundingMode.HALF_UP);
    }

    //yyyy-MM-dd (as the server sends dates) -> dd/MM/yyyy (as the app shows them)
    public static String parseSqliteDate(String date) {
        if (isNull(date)) {
            return "";
        }
        return reformat(date, SQLITE_DATE, APP_DATE);
    }

    //yyyy-MM-dd HH:mm:ss -> dd/MM/yyyy hh:mm am/pm
    public static String parseSqliteDateTime(String dateTime) {
        if (isNull(dateTime)) {
            return "";
        }
        String trimmed = dateTime.trim();
        // A value no longer than the "yyyy-MM-dd" pattern is handled as a date alone, so a date
        // sent without a time still formats.
        if (trimmed.length() <= SQLITE_DATE.length()) {
            return parseSqliteDate(trimmed);
        }
        return reformat(trimmed, SQLITE_DATE_TIME, APP_DATE_TIME);
    }

    //HH:mm:ss (or HH:mm) -> hh:mm am/pm
    public static String format24hrTo12hr(String time) {
        if (isNull(time)) {
            return "";
        }
        String trimmed = time.trim();
        // A value longer than "HH:mm" is taken to include seconds: "18:30:45" and "18:30" both
        // give "06:30 PM".
        String pattern = trimmed.length() > TIME_24HR_SHORT.length() ? TIME_24HR : TIME_24HR_SHORT;
        return reformat(trimmed, pattern, TIME_12HR);
    }

    private static String reformat(String value, String fromPattern, String toPattern) {
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.ENGLISH);
            // Strict parsing rejects out-of-range fields, such as minute 75, instead of rolling
            // them over.
            from.setLenient(false);
            Date date = from.parse(value.trim());
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            Log.e(TAG, "cannot parse '" + value + "' as " + fromPattern);
            // The input comes back as it was given, so a caller shows the raw value instead of an
            // empty string when the format differs.
            return value;
        }
    }

    //wraps text in a WhatsApp marker ("*" bold, "_" italic, "```" monospace): each non-blank line is wrapped,
    //the surrounding white space stays outside the markers (WhatsApp ignores markers next to spaces)
    public static String addWhatsAppFormating(String text, String marker) {
        if (text == null) {
            return "";
        }
        if (marker == null || marker.isEmpty()) {
            return text;
        }
        // Limit -1 keeps trailing empty strings, so trailing newlines survive when the lines are
        // joined again.
        String[] lines = text.split("\n", -1);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                builder.append("\n");
            }
            String line = lines[i];
            String core = line.trim();
            // Blank lines are copied as they are, without markers.
            if (core.isEmpty()) {
                builder.append(line);
                continue;
            }
            // The trimmed text starts at the first non-blank character, so indexOf finds it right
            // after the leading spaces. With "*", "  hi \r" becomes "  *hi* \r", and the carriage
            // return of a CRLF line stays outside the markers.
            int start = line.indexOf(core);
            builder.append(line, 0, start)
                    .append(marker).append(core).append(marker)
                    .append(line.substring(start + core.length()));
        }
        return builder.toString();
    }

    //0 while the screen is portrait; 90 (landscape) or 270 (reverse landscape) while it is turned
    public static int getScreenOrientation(Activity activity) {
        if (activity == null) {
            return 0;
        }
        int orientation = activity.getResources().getConfiguration().orientation;
        // Portrait and undefined orientations both give 0.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return 0;
        }
        // If the rotation cannot be read, 90 is assumed.
        int rotation = Surface.ROTATION_90;
        try {
            rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every rotation other than 270 gives 90, including 0 and 180 on a display whose natural
        // orientation is landscape.
        return rotation == Surface.ROTATION_270 ? 270 : 90;
    }
}
