package com.app.yadayada.interfaces;

/**
 * Result of an ffmpeg run started through TranscdingBackground, delivered on the UI thread.
 */
public interface FFMPEGResultRecieverInterface {

    /**
     * @param failed true when the command failed
     * @param flag   the flag the caller gave to TranscdingBackground, handed back unchanged
     */
    void onResult(boolean failed, boolean flag);
}
