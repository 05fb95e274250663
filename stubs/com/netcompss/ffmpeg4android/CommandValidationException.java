// Working replacement for ffmpeg4android's CommandValidationException (library not served):
// LoadJNI.run throws it for a command it refuses to hand to ffmpeg.
package com.netcompss.ffmpeg4android;

public class CommandValidationException extends Exception {
    public CommandValidationException(String message) {
        super(message);
    }
}
