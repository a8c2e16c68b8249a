/*
 * Opens the camera when the preview surface appears, hands each preview frame to a ZXing QR
 * reader, and on the first successful decode starts ScanResultsActivity with the decoded text
 * under the extra "result", then closes itself. The SurfaceHolder callbacks own the camera's
 * lifetime: surfaceCreated opens it and starts the preview, and surfaceDestroyed detaches the
 * frame callback and releases it. Frames therefore reach onPreviewFrame only between those two
 * calls.
 */
package com.allanix.yyst.capture;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.activity.ScanResultsActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 类描述：扫描二维码
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private TextView mtext_title_info;
    //后置摄像头，预览界面存在时打开
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be dropped before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scaner);

        mtext_title_info = (TextView) findViewById(R.id.text_title_info);
        mtext_title_info.setText("扫描二维码");
        
        LinearLayout mlin_back_common = (LinearLayout) findViewById(R.id.lin_back_common);
        mlin_back_common.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the activity is closed here; the camera is released in surfaceDestroyed
                // when the preview surface goes away.
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If any step fails, such as opening the camera or attaching the display, the preview
        // stays off and only a toast is shown, so no frames arrive and nothing is scanned.
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is detached before release so that no frame is delivered to a camera
            // that has already been released.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    //预览帧（NV21，前 width*height 字节是亮度）里找二维码，找到就打开扫描结果
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read for each frame so the luminance source matches the frame's real
        // dimensions. For example, a 640x480 preview gives a crop of (0,0,640,480), which is the
        // whole frame, and false means the image is not mirrored.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            String result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // Frame delivery is stopped before the result screen starts, so a later frame cannot
            // decode again and open a second result activity.
            camera.setPreviewCallback(null);
            startActivity(new Intent(this, ScanResultsActivity.class).putExtra("result", result));
            finish();
        } catch (ReaderException e) {
            // 这一帧没有二维码，等下一帧
        }
    }
}
