/*
 * Resolves a uri handed back by a picker to a readable file path. getPath passes plain file uris
 * straight through and sends document uris to getDocumentPath, which maps each known provider's
 * document id to a path or to a MediaStore query. Other content uris go to getDataColumn, and
 * queryColumn is the single place that queries the ContentResolver. When no path comes out, or the
 * path names no existing file, copyToCache streams the content into the app's cache directory and
 * returns that copy's path instead.
 */
package com.veldenex.islamicishtehar.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds the file path behind a uri returned by a picker (file, MediaStore or DocumentsProvider uri).
 */
public class PathUtil {

    private static final String TAG = "PathUtil";

    private PathUtil() {
    }

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri without a scheme is taken as a bare path, so "/sdcard/a.jpg" parsed as a uri comes
        // back unchanged.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        // Any other scheme, such as http, gives null. A content uri also needs a context, because
        // every later step goes through a ContentResolver.
        if (!"content".equalsIgnoreCase(scheme) || context == null) {
            return null;
        }

        String path = null;
        try {
            // DocumentsContract exists only from API 19 (KITKAT), so the version check has to come
            // before isDocumentUri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                path = getDocumentPath(context, uri);
            } else if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                // For this authority the last path segment is used as the path as it stands; the
                // existence check below decides whether it is kept.
                path = uri.getLastPathSegment();
            } else {
                path = getDataColumn(context, uri, null, null);
            }
        } catch (Exception e) {
            // A failure in any lookup leaves path null, so the cache copy below still gets its
            // chance.
            Log.e(TAG, "getPath: " + e.getMessage());
        }

        // If the copy also fails, the earlier path is returned even though no file exists there,
        // or null if there was no path at all.
        if (path == null || !new File(path).exists()) {
            // no readable file behind the uri (e.g. scoped storage): copy its content to the cache
            String copy = copyToCache(context, uri);
            if (copy != null) {
                path = copy;
            }
        }
        return path;
    }

    /**
     * Returns null for document ids it cannot map, and getPath then falls back to the cache copy.
     */
    private static String getDocumentPath(Context context, Uri uri) {
        String authority = uri.getAuthority();
        String documentId = DocumentsContract.getDocumentId(uri);

        if ("com.android.externalstorage.documents".equals(authority)) {
            // "primary:DCIM/picture.jpg"
            String[] split = documentId.split(":", 2);
            // split always has at least one element, so split[0] is safe. With limit 2,
            // "primary:a:b.jpg" keeps "a:b.jpg" whole. Only the primary volume is mapped; ids on
            // any other volume give null.
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }

        if ("com.android.providers.downloads.documents".equals(authority)) {
            // A "raw:" id already carries the file path after the prefix, e.g.
            // "raw:/storage/emulated/0/Download/a.pdf" gives "/storage/emulated/0/Download/a.pdf".
            if (documentId.startsWith("raw:")) {
                return documentId.substring("raw:".length());
            }
            try {
                // Any other download id is appended as a row number to the public downloads uri. A
                // non-numeric id makes parseLong throw, and the method then returns null.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                return getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        if ("com.android.providers.media.documents".equals(authority)) {
            // "image:1234"
            String[] split = documentId.split(":", 2);
            // An id without a type prefix has no row id to look up.
            if (split.length < 2) {
                return null;
            }
            Uri contentUri;
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                // Types other than image, video and audio are looked up in the general files
                // table.
                contentUri = MediaStore.Files.getContentUri("external");
            }
            // The part after the colon is matched against the row _ID, so "image:1234" selects row
            // 1234 of the images table.
            return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }

        return getDataColumn(context, uri, null, null);
    }

    // the MediaStore "_data" column: the file path of the row
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        return queryColumn(context, uri, MediaStore.MediaColumns.DATA, selection, selectionArgs);
    }

    // one column of the first row the uri gives (null when there is none)
    private static String queryColumn(Context context, Uri uri, String column, String selection, String[] selectionArgs) {
        // Only the requested column is projected. Try-with-resources closes the cursor on every
        // path, and a null cursor is skipped.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex gives -1 when the provider does not return the column, which
                // yields null instead of an exception.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "queryColumn " + column + ": " + e.getMessage());
        }
        return null;
    }

    /**
     * The name comes from the provider's display name, else the uri's last segment, else a
     * time-stamped "picked_" name.
     */
    private static String copyToCache(Context context, Uri uri) {
        String name = getDisplayName(context, uri);
        if (TextUtils.isEmpty(name)) {
            name = "picked_" + System.currentTimeMillis();
        }
        // Any dot counts as an extension, so "a.b" is left as it is even when the MIME type maps
        // to another extension.
        if (name.lastIndexOf('.') < 0) {
            // keep an extension so that the callers can check the file type
            String extension = null;
            try {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            } catch (Exception e) {
                Log.e(TAG, "copyToCache: " + e.getMessage());
            }
            if (!TextUtils.isEmpty(extension)) {
                name = name + "." + extension;
            }
        }
        // Slashes are replaced so that a display name cannot point into a subfolder of the cache.
        // A cached file with the same name is overwritten.
        File target = new File(context.getCacheDir(), name.replace('/', '_'));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream may give null; then no file is written and null is returned.
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // Any exception while opening or copying returns null, and getPath keeps its earlier
            // result.
            return target.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "copyToCache: " + e.getMessage());
            return null;
        }
    }

    private static String getDisplayName(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME, null, null);
        // When the provider gives no display name, the last path segment is used instead.
        return name != null ? name : uri.getLastPathSegment();
    }
}
