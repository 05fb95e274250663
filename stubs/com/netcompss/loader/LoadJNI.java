// Working replacement for ffmpeg4android's LoadJNI (library not served): instead of the native
// library it runs the ffmpeg program named by the system property ffmpeg.path, writes its output
// and a closing "Transcoding Status: ..." line to workFolder/vk.log, and stops a run on request.
package com.netcompss.loader;

import android.content.Context;
import android.util.Log;

import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.TimeUnit;

public class LoadJNI {
    private volatile boolean exitRequested;

    /** Runs args (args[0] is "ffmpeg") and blocks until the program ends. */
    public void run(String[] args, String workFolder, Context context) throws CommandValidationException {
        if (args == null || args.length == 0 || !"ffmpeg".equals(args[0])) {
            throw new CommandValidationException("The command must start with ffmpeg");
        }
        File log = new File(workFolder, "vk.log");
        String status = GeneralUtils.STATUS_FAILED;
        String error = null;
        try {
            log.getParentFile().mkdirs();
            new FileOutputStream(log).close();
            String ffmpeg = System.getProperty("ffmpeg.path");
            if (ffmpeg == null || ffmpeg.isEmpty()) {
                throw new IllegalStateException("System property ffmpeg.path (absolute path of the ffmpeg program) is not set");
            }
            String[] cmd = args.clone();
            cmd[0] = ffmpeg;
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
            process.getOutputStream().close();
            try {
                while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
                    if (exitRequested || GeneralUtils.isStopPro()) {
                        process.destroy();
                    }
                }
            } catch (InterruptedException e) {
                process.destroy();
                Thread.currentThread().interrupt();
            }
            if (!process.isAlive() && process.exitValue() == 0) {
                status = GeneralUtils.STATUS_FINISHED_OK;
            }
        } catch (IOException e) {
            error = e.toString();
            Log.e("LoadJNI", "ffmpeg run failed", e);
        } catch (RuntimeException e) {
            error = e.toString();
            throw e;
        } finally {
            try (Writer writer = new FileWriter(log, true)) {
                writer.write("\n" + (error != null ? error + "\n" : "") + status + "\n");
            } catch (IOException e) {
                Log.e("LoadJNI", "cannot write " + log, e);
            }
        }
    }

    /** Stops the running ffmpeg program. */
    public void fExit(Context context) {
        exitRequested = true;
    }

    /** Stops the running ffmpeg program. */
    public void fexit(String unused) {
        exitRequested = true;
    }
}
