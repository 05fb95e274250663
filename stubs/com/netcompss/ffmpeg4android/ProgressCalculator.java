// Working replacement for ffmpeg4android's ProgressCalculator (library not served): reads the
// progress of a run from its vk.log, from ffmpeg's "Duration:" and "time=" lines.
package com.netcompss.ffmpeg4android;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgressCalculator {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final String vkLogPath;
    private double durationSec;

    public ProgressCalculator(String vkLogPath) {
        this.vkLogPath = vkLogPath;
    }

    /**
     * Percent done: 0 while nothing is known, 1 to 99 while ffmpeg runs (time= against the
     * longest input Duration), 100 once the log holds its closing status line.
     */
    public int calcProgress() {
        String log;
        try {
            log = new String(Files.readAllBytes(Paths.get(vkLogPath)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return 0;
        }
        if (log.contains(GeneralUtils.STATUS_PREFIX)) {
            return 100;
        }
        double time = -1;
        Matcher m = TIME.matcher(log);
        while (m.find()) {
            time = seconds(m);
        }
        if (time < 0) {
            return 0;
        }
        if (durationSec <= 0) {
            m = DURATION.matcher(log);
            while (m.find()) {
                durationSec = Math.max(durationSec, seconds(m));
            }
        }
        if (durationSec <= 0) {
            return 0;
        }
        return (int) Math.min(99, time * 100 / durationSec);
    }

    /** Forgets the duration found, for the next run. */
    public void initCalcParamsForNextInter() {
        durationSec = 0;
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
    }
}
