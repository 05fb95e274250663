/*
 * Runs an ffmpeg command string through LoadJNI on a worker thread, while a second thread polls
 * the vk.log file to move a 0–100 progress bar. execute builds and shows the dialog, so it must be
 * called on the UI thread. The two threads share the volatile finished flag: the worker sets it
 * when the run ends, and the poller stops on it. The run counts as failed on a validation error,
 * on any Throwable from the run, on a failed status in the log, or when no file exists at
 * outputPath.
 */
package com.app.yadayada.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.app.yadayada.interfaces.FFMPEGResultRecieverInterface;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.ffmpeg4android.ProgressCalculator;
import com.netcompss.loader.LoadJNI;

import java.io.File;

/**
 * Runs one ffmpeg command off the UI thread the way the activities do (LoadJNI with vk.log in a
 * work folder, and a progress dialog), then reports onResult(failed, flag) on the UI thread.
 */
public class TranscdingBackground {

    private static final String TAG = "ffmpeg4android";

    private final Activity activity;
    private final String command;
    private final FFMPEGResultRecieverInterface resultReciever;
    private final boolean flag;
    private final String outputPath;
    private ProgressDialog progressDialog;
    private String workFolder;
    private String vkLogPath;
    /**
     * Written by the worker thread and read by the polling thread, hence volatile; execute resets
     * it before either thread starts.
     */
    private volatile boolean finished;

    /**
     * @param flag       handed back unchanged as the second argument of onResult
     * @param outputPath the file the command writes; the run counts as failed without it
     */
    public TranscdingBackground(Activity activity, String command, FFMPEGResultRecieverInterface resultReciever,
                                boolean flag, String outputPath) {
        this.activity = activity;
        this.command = command;
        this.resultReciever = resultReciever;
        this.flag = flag;
        this.outputPath = outputPath;
    }

    public void execute() {
        // The work folder sits under the app's external cache, and mkdirs leaves an existing
        // folder as it is. The log path and the license copy below both depend on this folder.
        workFolder = activity.getApplicationContext().getExternalCacheDir() + "/.YadayadaTemp/YadaYadaTranscodeTemp/";
        new File(workFolder).mkdirs();
        vkLogPath = workFolder + "vk.log";
        GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(activity, workFolder);
        // The loader's stop flag is cleared before each run: a Cancel on a merge screen sets it,
        // and a stale true would end this transcode at once.
        GeneralUtils.stopPro(false);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("Please wait...");
        // A null number format hides the "n/max" text, so only the percentage is shown.
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        finished = false;
        new Thread() {
            @Override
            public void run() {
                Log.d(TAG, "Worker started");
                final boolean failed = runCommand();
                finished = true;
                // The dialog is closed and onResult is called on the UI thread, so the receiver
                // may touch views directly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        resultReciever.onResult(failed, flag);
                    }
                });
            }
        }.start();

        new Thread() {
            // Built when the thread object is created, after execute has set vkLogPath, so it
            // reads this run's log.
            final ProgressCalculator pc = new ProgressCalculator(vkLogPath);

            @Override
            public void run() {
                Log.d(TAG, "Progress update started");
                try {
                    while (!finished) {
                        sleep(100);
                        int progress = pc.calcProgress();
                        // A reading of 0 leaves the bar as it is, and a reading of 1 to 99 is
                        // shown directly, for example 37 sets 37. A reading of 100 resets the
                        // calculator and ends the loop, which otherwise ends only when finished
                        // turns true.
                        if (progress != 0 && progress < 100) {
                            progressDialog.setProgress(progress);
                        } else if (progress == 100) {
                            pc.initCalcParamsForNextInter();
                            break;
                        }
                    }
                } catch (Exception e) {
                    // An interrupted sleep or a calculator error only stops the bar from moving;
                    // the worker and its result are not affected.
                    Log.e(TAG, "progress update stopped", e);
                }
            }
        }.start();
    }

    // Returns true when the command failed.
    private boolean runCommand() {
        // A command rejected as invalid skips the log check below and counts as failed.
        boolean commandValidationFailed = false;
        LoadJNI vk = new LoadJNI();
        try {
            String[] complexCommand = GeneralUtils.utilConvertToComplex(command);
            vk.run(complexCommand, workFolder, activity.getApplicationContext());
            Log.i(TAG, "vk.run finished.");
        } catch (CommandValidationException e) {
            Log.e(TAG, "vk run exception.", e);
            commandValidationFailed = true;
        } catch (Throwable e) {
            Log.e(TAG, "vk run exception.", e);
            return true;
        }
        if (commandValidationFailed) {
            return true;
        }
        String status = GeneralUtils.getReturnCodeFromLog(vkLogPath);
        Log.i(TAG, "Status: " + status + " output: " + outputPath);
        // Success needs both a status other than the failed one and an existing output file. A log
        // with any other status but no file at outputPath still returns true.
        return "Transcoding Status: Failed".equals(status) || !new File(outputPath).exists();
    }
}
