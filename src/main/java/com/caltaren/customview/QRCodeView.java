/*
 * Hosts a camera preview on a SurfaceView with a centred green square overlay, and turns one
 * preview frame at a time into a decode request. startCamera opens the camera and binds the
 * preview to the surface if it already exists; otherwise surfaceCreated binds it, so the two can
 * happen in either order. Each startSpot call arms a single decode: the next frame clears the
 * flag, goes to processData on a new thread, and the result is posted to the delegate on the main
 * thread. stopCamera and onDestroy disarm decoding and release the camera.
 */
package com.caltaren.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Camera preview with a scan box. startSpot lets the next preview frame be decoded (processData,
 * on a worker thread); the result, or null when nothing was found, goes to the delegate on the
 * main thread.
 */
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = "QRCodeView";

    protected Camera mCamera;
    protected Delegate mDelegate;
    /**
     * Bound to the main looper, so delegate callbacks run on the UI thread whichever thread
     * decoded the frame.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private SurfaceView mSurfaceView;
    private View mScanRect;
    /**
     * Tracks whether the surface exists, so startCamera binds the preview display only when there
     * is a holder to bind.
     */
    private boolean mSurfaceReady = false;
    /**
     * Volatile because startSpot and stopCamera write it while onPreviewFrame reads and clears it,
     * possibly on another thread; true means the next frame should be decoded.
     */
    private volatile boolean mSpotAble = false;
    /**
     * Preview size read once when the camera opens and passed with each frame, so processData
     * knows the buffer's dimensions.
     */
    private int mPreviewWidth, mPreviewHeight;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The box is 240 dp square converted to pixels, e.g. 480 px on a density-2.0 screen; it
        // stays hidden until showScanRect.
        int side = (int) (240 * getResources().getDisplayMetrics().density);
        GradientDrawable box = new GradientDrawable();
        box.setStroke((int) (2 * getResources().getDisplayMetrics().density), Color.GREEN);
        mScanRect = new View(context);
        mScanRect.setBackground(box);
        mScanRect.setVisibility(View.GONE);
        addView(mScanRect, new LayoutParams(side, side, Gravity.CENTER));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Does nothing if a camera is already open. On any failure the half-opened camera is released
     * and nulled so a later call can retry, and the delegate, if set, gets
     * onScanQRCodeOpenCameraError.
     */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
            mCamera.setPreviewCallback(this);
            // If the surface is not ready yet, preview starts without a display and surfaceCreated
            // binds the holder later.
            if (mSurfaceReady) {
                mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            }
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "startCamera", e);
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    /**
     * Clears the spot flag first so no frame arriving during teardown starts a decode, then
     * detaches this view as preview callback before releasing.
     */
    public void stopCamera() {
        mSpotAble = false;
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void showScanRect() {
        mScanRect.setVisibility(View.VISIBLE);
    }

    public void startSpot() {
        mSpotAble = true;
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Also drops the delegate, so a decode still running on its worker thread reports to nobody.
     */
    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames are skipped unless a decode was armed; clearing the flag at once means one
        // startSpot gives one decode although frames keep arriving.
        if (!mSpotAble || data == null) {
            return;
        }
        mSpotAble = false;
        // Snapshots the preview size into locals for the worker thread.
        final int width = mPreviewWidth, height = mPreviewHeight;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result is still delivered; the delegate reads it as no code found.
                final String result = processData(data, width, height);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread because onDestroy may have cleared the
                        // delegate while the decode ran.
                        if (mDelegate != null) {
                            mDelegate.onScanQRCodeSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Decodes one NV21 preview frame; null when it holds no code.
     */
    protected abstract String processData(byte[] data, int width, int height);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Set before binding so a later startCamera also attaches this surface.
        mSurfaceReady = true;
        if (mCamera != null) {
            try {
                // Binds a camera that was opened before the surface existed and starts preview;
                // failures are only logged.
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "surfaceCreated", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Preview stops with the surface but the camera stays open; surfaceCreated restarts
        // preview when the surface returns.
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Both callbacks run on the main thread; onScanQRCodeSuccess receives null when the frame held
     * no readable code.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
