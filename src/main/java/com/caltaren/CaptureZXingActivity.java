/*
 * Runs a full-screen camera scan screen that hands the decoded text back to its caller. The
 * activity registers itself as the view's delegate in onCreate, starts the camera and scanning in
 * onStart and stops the camera in onStop, so scanning resumes each time the screen becomes visible
 * again. A successful decode with non-empty text is returned through setResult, while empty text
 * restarts spotting instead of closing the screen. A local flag mirrors the flashlight state so
 * one button can toggle it.
 */
package com.caltaren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.example.qrcodetest.R;
import com.caltaren.customview.QRCodeView;
import com.caltaren.customview.ZXingView;

public class CaptureZXingActivity extends Activity implements QRCodeView.Delegate {

    private final String TAG = "LongnerScanActivity";
    private QRCodeView mQRCodeView;
    private ImageView iv_flash_light;
    /**
     * Starts false, so the first tap on the flash button opens the light and swaps in the "on"
     * icon.
     */
    private boolean flashLightOpeng = false;
    private CheckBox outLine_hd_cb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_longner_scan_zxing_layout);
        outLine_hd_cb=(CheckBox)findViewById(R.id.outLine_hd_cb);
        mQRCodeView = (ZXingView) findViewById(R.id.ZXingView);
        mQRCodeView.setDelegate(this);
        iv_flash_light = (ImageView) findViewById(R.id.iv_flash_light);
        iv_flash_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flashLightOpeng) {
                    flashLightOpeng = false;
                    mQRCodeView.closeFlashlight();
                    iv_flash_light.setImageResource(R.drawable.ic_flash_off_white_24dp);
                } else {
                    flashLightOpeng = true;
                    mQRCodeView.openFlashlight();
                    iv_flash_light.setImageResource(R.drawable.ic_flash_on_white_24dp);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        mQRCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        // Releases the camera before the superclass call; onStart opens it again when the screen
        // returns.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        vibrate();
        if (!TextUtils.isEmpty(result)) {
            Intent intent = new Intent();
            // The extra is only added when the box is ticked, so callers see no outLineScan key
            // otherwise.
            if (outLine_hd_cb.isChecked()){
                intent.putExtra("outLineScan", "1");
            }
            intent.putExtra("result", result);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            mQRCodeView.startSpot();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }
}
