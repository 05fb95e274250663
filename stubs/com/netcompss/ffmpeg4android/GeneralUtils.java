// Working replacement for ffmpeg4android's GeneralUtils (library not served): the helpers the
// activities call around LoadJNI. isLicenseValid is a licence check and always refuses.
package com.netcompss.ffmpeg4android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class GeneralUtils {
    public static final String STATUS_FINISHED_OK = "Transcoding Status: Finished OK";
    public static final String STATUS_FAILED = "Transcoding Status: Failed";
    static final String STATUS_PREFIX = "Transcoding Status:";

    private static volatile boolean stopPro;

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Makes the work folder; the app ships no licence file, so there is nothing to copy. */
    public static void copyLicenseFromAssetsToSDIfNeeded(Context context, String workFolder) {
        new File(workFolder).mkdirs();
    }

    /** Makes the demo folder; the app ships no demo video, so there is nothing to copy. */
    public static void copyDemoVideoFromAssetsToSDIfNeeded(Context context, String demoFolder) {
        new File(demoFolder).mkdirs();
    }

    /** Licence check: there is no licence here, so it always refuses (-1). */
    public static int isLicenseValid(Context context, String workFolder) {
        return -1;
    }

    /** Splits a command at whitespace; quotes stay in place for ffmpeg's own filter parser. */
    public static String[] utilConvertToComplex(String command) {
        return command.trim().split("\\s+");
    }

    public static void copyFileToFolder(String filePath, String folderPath) {
        File file = new File(filePath);
        try {
            new File(folderPath).mkdirs();
            Files.copy(file.toPath(), new File(folderPath, file.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.e("GeneralUtils", "copy failed: " + filePath, e);
        }
    }

    /** The last "Transcoding Status: ..." line of the log, or "Transcoding Status: Unknown". */
    public static String getReturnCodeFromLog(String vkLogPath) {
        String status = STATUS_PREFIX + " Unknown";
        try (BufferedReader reader = new BufferedReader(new FileReader(vkLogPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(STATUS_PREFIX)) {
                    status = line.trim();
                }
            }
        } catch (IOException e) {
            Log.e("GeneralUtils", "cannot read " + vkLogPath, e);
        }
        return status;
    }

    /** Sets the stop flag: while it is true, LoadJNI ends any run at once. */
    public static void stopPro(boolean stop) {
        stopPro = stop;
    }

    public static boolean isStopPro() {
        return stopPro;
    }
}
