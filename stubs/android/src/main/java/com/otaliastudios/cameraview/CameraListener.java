// Stand-in for CameraView's CameraListener: the callbacks the stand-in CameraView calls on the main looper.
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    public void onPictureTaken(PictureResult result) {}
    public void onVideoTaken(VideoResult result) {}
    public void onVideoRecordingStart() {}
    public void onVideoRecordingEnd() {}
}
