// Stand-in for CameraView's PictureResult: the JPEG bytes of a snapshot, written out by toFile on a
// worker thread, with the callback on the main looper (as the library does).
package com.otaliastudios.cameraview;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureResult {
    private final byte[] data;

    PictureResult(byte[] data) { this.data = data; }

    public byte[] getData() { return data; }

    public void toFile(File file, FileCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File written = write(file, data) ? file : null;
            main.post(() -> callback.onFileReady(written));
        }).start();
    }

    static boolean write(File file, byte[] data) {
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
