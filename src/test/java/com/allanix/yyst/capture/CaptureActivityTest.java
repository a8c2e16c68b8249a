/*
 * The test opens the capture screen from the Mine page and fakes the preview surface, so the
 * screen opens its camera and starts previewing. It then feeds two NV21 frames through the
 * camera's preview callback. A blank frame must start nothing. A frame holding the QR code of URL
 * must finish the capture screen and start the scan-results screen, whose WebView is expected to
 * load that address.
 */
package com.allanix.yyst.capture;

import static com.allanix.yyst.Screens.fromMine;
import static com.allanix.yyst.Screens.next;
import static com.allanix.yyst.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.activity.ScanResultsActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

// 我的 ▸ 扫一扫：摄像头的一帧里有网址的二维码就打开扫描结果加载它；没有二维码的帧什么也不打开
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	private static final String URL = "https://m.events.example/club/join.html";

	/** An NV21 frame of Robolectric's camera (640x480), white, with the code of text drawn in its middle. */
	private static byte[] frame(String text) throws Exception {
		// NV21 holds a full 640x480 luminance plane followed by a half-size chroma plane, so
		// 640*480*3/2 bytes; filling with 255 makes the luminance plane white.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		// With no text a 1x1 matrix with no set bits is used, so the loop draws nothing and the
		// frame stays blank.
		BitMatrix code = text == null ? new BitMatrix(1) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// Each set module becomes a black luminance byte; the offsets centre the 300x300 code,
		// since (640-300)/2 = 170 and (480-300)/2 = 90.
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y)) nv21[(y + 90) * 640 + x + 170] = 0;
		return nv21;
	}

	@Test
	public void aFrameWithTheCodeOfAWebAddressOpensIt() throws Exception {
		TestBackend.start();
		TestBackend.login("5");
		CaptureActivity capture = fromMine(8, CaptureActivity.class);
		assertEquals("扫描二维码", text(capture, R.id.text_title_info));
		// Robolectric makes no surface: tell the preview's holder callbacks that it is there, as the window would
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// Calling surfaceCreated on every registered callback is what the test relies on to get
		// the camera opened and previewing, as the next assertion checks.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		// The camera is read from the private field camera so its shadow can be driven directly.
		ShadowCamera camera = shadowOf(ReflectionHelpers.<Camera>getField(capture, "camera"));
		assertTrue(camera.isPreviewing());

		camera.invokePreviewCallback(frame(null));
		// A frame without a code must neither start an activity nor finish the scan.
		assertNull(shadowOf(capture).getNextStartedActivity());
		assertFalse(capture.isFinishing());

		camera.invokePreviewCallback(frame(URL));
		// The screen is already finishing when the callback returns, so the frame is decoded
		// within that call.
		assertTrue(capture.isFinishing());
		ScanResultsActivity result = Robolectric.buildActivity(ScanResultsActivity.class,
				next(capture, ScanResultsActivity.class)).setup().get();
		assertEquals(URL, shadowOf((WebView) result.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
