// Plain stand-in for CameraRecorder's listener (library not served; no camera here): the
// callbacks RecordVideoActivityNew implements. CameraRecorder calls them on the main thread.
package com.daasuu.camerarecorder;

public interface CameraRecordListener {
    void onGetFlashSupport(boolean flashSupport);

    void onRecordComplete();

    void onRecordStart();

    void onError(Exception exception);

    void onCameraThreadFinish();
}
