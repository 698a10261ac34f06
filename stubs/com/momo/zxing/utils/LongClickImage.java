// Stands in for com.momo.zxing.utils.LongClickImage (not served): fetches the image at the url
// (http(s), file: url or file path) and decodes a QR code from it with com.google.zxing:core.
package com.momo.zxing.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class LongClickImage {

    public interface LongClickResult {
        void getResult(String scanResult);
    }

    public LongClickImage(final Activity activity, final String imgUrl, final LongClickResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = imgUrl.startsWith("/") ? new FileInputStream(imgUrl) : new URL(imgUrl).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    int w = bitmap.getWidth(), h = bitmap.getHeight();
                    int[] pixels = new int[w * h];
                    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                    final String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(w, h, pixels)))).getText();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            result.getResult(text);
                        }
                    });
                } catch (Exception e) { //取图失败、不是图片或没有二维码
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "未识别到二维码", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
