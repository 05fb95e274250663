package com.app.yadayada.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a local file from a uri's content.
 */
public class FileUtil {

    /**
     * Copies the content behind the uri into a new file in the app's cache dir. The copy keeps
     * the source's name and extension, with a unique part added so it never overwrites the source.
     */
    public static File from(Context context, Uri uri) throws IOException {
        // The stream is opened before any file is made, so an unreadable uri fails without leaving
        // a file behind.
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        if (inputStream == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }

        String fileName = getFileName(context, uri);
        String prefix = fileName;
        String suffix = "";
        // For example, clip.mp4 gives prefix clip and suffix .mp4, so the copy is named like
        // clip___<random digits>.mp4. dot > 0 keeps a name starting with a dot whole as the
        // prefix, with no suffix.
        int dot = fileName.lastIndexOf('.');
        if (dot > 0) {
            prefix = fileName.substring(0, dot);
            suffix = fileName.substring(dot);
        }
        // createTempFile needs a prefix of at least three characters.
        File file = File.createTempFile(prefix + "___", suffix, context.getCacheDir());

        // Both streams are closed whether the copy succeeds or throws.
        try {
            OutputStream outputStream = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8 * 1024];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
        return file;
    }

    /**
     * Tries the provider's display name first, then the uri's last path segment, then "file".
     */
    private static String getFileName(Context context, Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (index != -1) {
                            name = cursor.getString(index);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "file";
        }
        // Keep only the last path part of whatever the provider answered.
        return new File(name).getName();
    }
}
