// Plain stand-in for CameraRecorder's LensFacing (library not served; no camera here).
package com.daasuu.camerarecorder;

public enum LensFacing {
    FRONT,
    BACK
}
