// Stand-in for CameraView (com.otaliastudios:cameraview), whose camera engine can't run under Robolectric:
// a FrameLayout whose "preview" is a plain solid frame. It is open while its lifecycle owner is resumed.
// A snapshot draws the frame with the view's children (the overlays) over it into a JPEG. A video snapshot
// has no encoder: stopVideo writes the last snapshot frame's JPEG bytes into the given file.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.otaliastudios.cameraview.controls.Mode;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    /** The colour of the stand-in preview frame. */
    public static final int FRAME_COLOR = Color.rgb(0x2E, 0x7D, 0x32);

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private Mode mode = Mode.PICTURE;
    private boolean opened;
    private File videoFile;

    public CameraView(Context context) { this(context, null); }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) opened = true;
            if (event == Lifecycle.Event.ON_PAUSE) { stopVideo(); opened = false; }
            if (event == Lifecycle.Event.ON_DESTROY) listeners.clear();
        });
    }

    public Mode getMode() { return mode; }

    public void setMode(Mode mode) { this.mode = mode; }

    public void addCameraListener(CameraListener listener) { listeners.add(listener); }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(FRAME_COLOR);
    }

    public void takePictureSnapshot() {
        if (!opened || mode != Mode.PICTURE) return;
        PictureResult result = new PictureResult(snapshot());
        main.post(() -> { for (CameraListener l : new ArrayList<>(listeners)) l.onPictureTaken(result); });
    }

    public void takeVideoSnapshot(File file) {
        if (!opened || mode != Mode.VIDEO || videoFile != null) return;
        videoFile = file;
        main.post(() -> { for (CameraListener l : new ArrayList<>(listeners)) l.onVideoRecordingStart(); });
    }

    public void stopVideo() {
        if (videoFile == null) return;
        File file = videoFile;
        videoFile = null;
        boolean written = PictureResult.write(file, snapshot());
        main.post(() -> {
            for (CameraListener l : new ArrayList<>(listeners)) l.onVideoRecordingEnd();
            if (written) for (CameraListener l : new ArrayList<>(listeners)) l.onVideoTaken(new VideoResult(file));
        });
    }

    /** The frame with the children drawn over it, as JPEG bytes. */
    private byte[] snapshot() {
        int w = getWidth() > 0 ? getWidth() : 480, h = getHeight() > 0 ? getHeight() : 640;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
