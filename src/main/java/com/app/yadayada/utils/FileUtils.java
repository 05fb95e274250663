package com.app.yadayada.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File path of a uri, where it has one.
 */
public class FileUtils {

    /**
     * Returns the path of a "file" uri, or the _data column of a "content" uri (the media store
     * gives it), or null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        // Scheme checks here ignore case.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Only providers that expose the _data column give a path. Other providers, missing
            // rows and other schemes give null.
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index != -1) {
                        return cursor.getString(index);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
