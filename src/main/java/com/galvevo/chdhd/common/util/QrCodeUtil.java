/*
 * Encodes text as a QR code bitmap with black modules on white, and can scale a logo into its
 * centre.
 */
package com.galvevo.chdhd.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QrCodeUtil {

	/**
	 * 生成中间带logo的二维码图片
	 *
	 * @param content 二维码内容
	 * @param width   宽
	 * @param height  高
	 * @param logo    中间的logo, 可为null
	 * @return 二维码图片, 生成失败时为null
	 */
	public static Bitmap create2DCoderBitmap(String content, int width, int height, Bitmap logo) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H lets the code be read with about 30% of it damaged, which leaves room for
			// the logo that covers its middle.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			// The matrix can be larger than requested when width or height is too small for the
			// code, so the bitmap takes the matrix size.
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Row-major layout: pixel (x, y) sits at y * w + x.
					pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			if (logo != null) {
				// logo占二维码宽高的1/5, 画在中间
				int logoW = w / 5;
				int logoH = h / 5;
				// E.g. a 500 by 500 code gives a 100 by 100 logo box with left and top at 200;
				// drawBitmap scales the logo to fill that box.
				int left = (w - logoW) / 2;
				int top = (h - logoH) / 2;
				Canvas canvas = new Canvas(bitmap);
				canvas.drawBitmap(logo, null, new Rect(left, top, left + logoW, top + logoH), null);
			}
			return bitmap;
		} catch (Exception e) {
			// Encoding errors, such as empty content, end here and give null.
			e.printStackTrace();
			return null;
		}
	}
}
