/*
 * Supplies QRCodeView's decode step with ZXing: each frame's luminance plane, at full preview size
 * with no cropping, is binarised and passed to one shared MultiFormatReader.
 */
package com.caltaren.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scanner view that decodes preview frames with ZXing.
 */
public class ZXingView extends QRCodeView {

    private final MultiFormatReader mMultiFormatReader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Synchronized because each decode runs on its own thread but all share one reader; reset in
     * finally clears its state after success or failure. Any exception, including ZXing's
     * not-found case, becomes null.
     */
    @Override
    protected synchronized String processData(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            mMultiFormatReader.reset();
        }
    }
}
