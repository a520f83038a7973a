/*
 * doInBackground runs compressImage, which reads the picture's size and works out a target size
 * and a power-of-two subsample. It then decodes, scales and turns the picture upright from its
 * EXIF orientation, JPEG-encodes it, and stores both a file path and a base64 text in the task's
 * fields. onPostExecute, on the main thread, copies those into the static fields of the screen
 * named by targetClass. The picture is opened three times through openPicture, once each for
 * bounds, pixels and EXIF, and content uris are read through that screen's content resolver.
 */
package com.veldenex.islamicishtehar.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import com.veldenex.islamicishtehar.activity.RegisterActivity;
import com.veldenex.islamicishtehar.fragment.AddEventFragment;
import com.veldenex.islamicishtehar.fragment.AddFeedFragment;
import com.veldenex.islamicishtehar.webutils.WebClientService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compresses the picture taken with the camera or picked from the gallery off the main thread
 * (scaled down to fit 816x612 and saved as JPEG), then hands it to the screen that asked for it:
 * its fileBase64 / fileName / docsImgPath fields and its picture view.
 * The screen sets {@link #callingClass}, {@link #callingImageView} and {@link #imageName} before it
 * starts the task with the picture's path.
 */
public class ImageCompressionAsyncTask extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "ImageCompression";
    private static final int MAX_LONG_SIDE = 816;
    private static final int MAX_SHORT_SIDE = 612;
    private static final int JPEG_QUALITY = 80;
    private static final String COMPRESSED_PREFIX = "cmp_";

    // simple class name of the screen waiting for the picture
    public static String callingClass;
    // name of the picture view on that screen
    public static String callingImageView;
    // name the screen gave the picture
    public static String imageName;

    private final Context context;
    /**
     * callingClass is copied at construction, so the result goes to the screen that was waiting
     * when the task was made, even if another screen sets callingClass before the task finishes;
     * imageName and callingImageView are read later, when used.
     */
    private final String targetClass;
    /**
     * Set on the background thread by compressImage and read in onPostExecute, which AsyncTask
     * runs after doInBackground returns.
     */
    private String compressedPath;
    private String compressedBase64;

    public ImageCompressionAsyncTask(Context context) {
        this.context = context;
        this.targetClass = callingClass;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // A missing path, or one WebClientService.isNull rejects, yields null and so the toast in
        // onPostExecute.
        if (params == null || params.length == 0 || WebClientService.isNull(params[0])) {
            return null;
        }
        try {
            return compressImage(params[0]);
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "compressImage failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // compressedBase64 is null whenever compressImage stopped early. A failed file save still
        // gets past this check with a null compressedPath, because only the base64 text is
        // required.
        if (bitmap == null || compressedBase64 == null) {
            if (context != null) {
                Toast.makeText(context, "Could not read the picture", Toast.LENGTH_LONG).show();
            }
            return;
        }
        ImageView imageView = null;
        if (AddFeedFragment.class.getSimpleName().equals(targetClass)) {
            AddFeedFragment.fileBase64 = compressedBase64;
            AddFeedFragment.fileName = imageName;
            AddFeedFragment.docsImgPath = compressedPath;
            imageView = AddFeedFragment.iv_feeds;
        } else if (AddEventFragment.class.getSimpleName().equals(targetClass)) {
            AddEventFragment.fileBase64 = compressedBase64;
            AddEventFragment.fileName = imageName;
            AddEventFragment.docsImgPath = compressedPath;
            imageView = AddEventFragment.iv_event;
        } else if (RegisterActivity.class.getSimpleName().equals(targetClass)) {
            RegisterActivity.fileBase64 = compressedBase64;
            RegisterActivity.fileName = imageName;
            RegisterActivity.docsImgPath = compressedPath;
            imageView = RegisterActivity.profile_image;
        } else {
            // An unknown targetClass, null included, leaves every screen untouched and the picture
            // is dropped.
            Log.e(TAG, "onPostExecute: unknown calling class " + targetClass);
        }
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        }
        Log.d(TAG, "compressed picture for " + targetClass + "/" + callingImageView + ": " + compressedPath);
    }

    private Bitmap compressImage(String path) throws IOException {
        // 1. size of the picture
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, only outWidth and outHeight are filled and no pixels are
        // allocated. An unreadable picture leaves them non-positive, so the later steps keep that
        // size and skip scaling.
        options.inJustDecodeBounds = true;
        decode(path, options);
        int width = options.outWidth;
        int height = options.outHeight;

        // 2. size it is scaled to: the long side at most 816, the short side at most 612
        int targetWidth = width;
        int targetHeight = height;
        if (width > 0 && height > 0) {
            int longSide = Math.max(width, height);
            int shortSide = Math.min(width, height);
            // The scale never enlarges and meets both limits: 4000x3000 gives min(816/4000,
            // 612/3000) = 0.204, so 816x612; 3000x4000 gives 612x816; 640x480 stays as it is.
            float scale = Math.min(1f, Math.min((float) MAX_LONG_SIDE / longSide, (float) MAX_SHORT_SIDE / shortSide));
            targetWidth = Math.max(1, Math.round(width * scale));
            targetHeight = Math.max(1, Math.round(height * scale));
        }

        // 3. decode, subsampled as far as the target size allows
        options = new BitmapFactory.Options();
        // A fresh Options object drops inJustDecodeBounds; the subsample keeps the decoded image
        // at least as large as the target.
        options.inSampleSize = calculateInSampleSize(width, height, targetWidth, targetHeight);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            return null;
        }
        if (targetWidth > 0 && targetHeight > 0
                && (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight)) {
            // createScaledBitmap can return the same bitmap, so the source is recycled only when a
            // distinct one came back.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        // 4. turn it upright as the camera recorded it
        bitmap = rotateAsExif(path, bitmap);

        // 5. JPEG-compress, keep the file and its base64 text
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Rotation comes after scaling, so a portrait photo stored as 4000x3000 with a 90-degree
        // tag ends as 612x816. The same bytes are written to the file and encoded, and NO_WRAP
        // keeps the base64 on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
        byte[] bytes = outputStream.toByteArray();
        compressedPath = saveCompressed(bytes);
        compressedBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return bitmap;
    }

    private static int calculateInSampleSize(int width, int height, int targetWidth, int targetHeight) {
        int inSampleSize = 1;
        if (width <= 0 || height <= 0) {
            return inSampleSize;
        }
        // Halves while both halved sides still reach the target. For 4000x3000 to 816x612 it
        // accepts 2 (2000x1500) and 4 (1000x750) but not 8 (500 < 816), so the result is 4, and
        // the decoded 1000x750 is then scaled to 816x612.
        while ((width / (inSampleSize * 2)) >= targetWidth && (height / (inSampleSize * 2)) >= targetHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        // A new stream per decode, because decoding consumes it; try-with-resources closes it even
        // when decoding throws.
        try (InputStream inputStream = openPicture(path)) {
            return inputStream == null ? null : BitmapFactory.decodeStream(inputStream, null, options);
        }
    }

    // the picture's bytes: a file path, or a content uri read through the calling screen's content resolver
    private InputStream openPicture(String path) throws IOException {
        // Anything else is taken as a file path; a missing file throws FileNotFoundException,
        // which the callers catch.
        if (path.startsWith("content://")) {
            return getCallerContentResolver().openInputStream(Uri.parse(path));
        }
        return new BufferedInputStream(new FileInputStream(path));
    }

    // the content resolver of the screen that asked for the picture
    private ContentResolver getCallerContentResolver() {
        // Delegates to each screen's static getContentResolver; no match, or any exception, falls
        // back to this task's context.
        try {
            if (AddFeedFragment.class.getSimpleName().equals(targetClass)) {
                return AddFeedFragment.getContentResolver(this);
            } else if (AddEventFragment.class.getSimpleName().equals(targetClass)) {
                return AddEventFragment.getContentResolver(this);
            } else if (RegisterActivity.class.getSimpleName().equals(targetClass)) {
                return RegisterActivity.getContentResolver(this);
            }
        } catch (Exception e) {
            Log.e(TAG, "getCallerContentResolver: " + e);
        }
        return context.getContentResolver();
    }

    private Bitmap rotateAsExif(String path, Bitmap bitmap) {
        int degrees;
        try (InputStream inputStream = openPicture(path)) {
            if (inputStream == null) {
                return bitmap;
            }
            ExifInterface exif = new ExifInterface(inputStream);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotation tags turn the bitmap. Normal, missing, mirrored or
            // transposed orientations, and any failure reading EXIF, leave it as it is.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            } else {
                return bitmap;
            }
        } catch (Exception e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotating by 90 or 270 swaps width and height; the old bitmap is recycled only when
        // createBitmap made a new one.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private String saveCompressed(byte[] bytes) {
        File folder = WebClientService.createDefaultFolders(context);
        // Falls back to the app cache directory when the default folders can't be made. With
        // neither, the result has no file path but still has its base64 text.
        if (folder == null && context != null) {
            folder = context.getCacheDir();
        }
        if (folder == null) {
            return null;
        }
        // The extension becomes .jpg: "photo.png" is saved as "cmp_photo.jpg". A leading dot is
        // kept, because dot must be above 0, so ".png" gives "cmp_.png.jpg". An existing file of
        // that name is overwritten.
        String name = WebClientService.isNull(imageName) ? "image_" + System.currentTimeMillis() : imageName;
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File file = new File(folder, COMPRESSED_PREFIX + name + ".jpg");
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(bytes);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "saveCompressed: " + e.getMessage());
            return null;
        }
    }
}
