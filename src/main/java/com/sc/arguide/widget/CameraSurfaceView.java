/*
 * Ties the back camera to the surface's lifetime, with the camera field as the only shared state.
 * A failure at any step of opening releases whatever was already acquired and leaves the field
 * null, so the release in surfaceDestroyed then does nothing.
 */
package com.sc.arguide.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 实景导航的相机预览：界面创建时打开后置相机并开始预览，界面销毁时释放相机
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraSurfaceView.class.getSimpleName();
    private Camera camera;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this registration, none of the three callbacks below would ever be called.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera == null) {
                // no back-facing camera
                return;
            }
            // the screen is portrait, the sensor landscape
            camera.setDisplayOrientation(90);
            // The preview needs a display surface, so setPreviewDisplay must come before
            // startPreview.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (RuntimeException | IOException e) {
            // no permission yet, or the camera is in use
            Log.e(TAG, "camera preview failed", e);
            // Releasing here means a camera that was opened before a later step failed is not kept
            // open.
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Setting camera back to null makes a second call a no-op, for example surfaceDestroyed after
     * surfaceCreated has already failed and released.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
