/*
 * Scans a QR code from the camera preview. The camera is opened in onResume and released in
 * onPause, while the surface callbacks track whether the preview surface exists; preview starts
 * once both are ready, whichever comes second. Each preview frame goes to onPreviewFrame, which
 * decodes its luminance with ZXing and, on the first success, stops the camera, beeps and finishes
 * with the text. A failed camera open or the back button ends the activity with RESULT_CANCELED.
 */
package com.calledor.lms.client.activity;

import android.content.Intent;
import android.enhance.wzlong.utils.LogUtil;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calledor.lms.client.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 二维码扫描页面: 解码相机的预览帧, 识别成功后以RESULT_OK返回, 结果放在String类型的QR_CODE_RESULT中
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends LearnMateActivity implements View.OnClickListener, SurfaceHolder.Callback,
																  Camera.PreviewCallback {

	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;// 预览的Surface是否已创建
	/**
	 * Non-null only between a successful open in onResume and releaseCamera; surfaceCreated tests
	 * it to know whether preview can start.
	 */
	private Camera camera;
	/**
	 * One reader reused for every frame, reset after each attempt.
	 */
	private final QRCodeReader qrCodeReader = new QRCodeReader();
	private boolean decoded;// 已识别成功, 之后的预览帧不再解码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);

		surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		surfaceHolder.addCallback(this);
		findViewById(R.id.getBackBtnId).setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			// No camera, or it is in use: nothing can be scanned.
			LogUtil.e(e, "Open camera failed.\n");
			finish();
			return;
		}
		camera.setPreviewCallback(this);
		// The preview shows once the surface exists; frames arrive only after startPreview.
		if (hasSurface) {
			startPreview();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Released before super.onPause so the camera is free while this activity is paused;
		// onResume opens it again.
		releaseCamera();
		super.onPause();
	}

	private void startPreview() {
		try {
			// Both callers make sure the surface exists first; a failure is only logged, leaving
			// the screen without preview or frames.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			LogUtil.e(e, "Start camera preview failed.\n");
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so no further frames arrive, and camera is
			// nulled so a second call does nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag changes; a later surfaceCreated restarts preview if the camera is still
		// open.
		hasSurface = false;
	}

	/**
	 * 解码一帧预览图像(NV21), 识别到二维码则返回结果
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// decoded stops work on any frame handled after the first success.
		if (decoded || data == null) {
			return;
		}
		// The crop covers the whole frame, offset 0,0 at full preview size, and false keeps it
		// unmirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The first width * height bytes of an NV21 frame are its luminance plane.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		String text;
		try {
			// HybridBinarizer turns luminance into black and white by local thresholds; decode
			// throws a ReaderException when the frame holds no readable code.
			text = qrCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return;// 本帧中没有可识别的二维码
		} finally {
			// Runs after success and failure alike, so the next frame starts clean.
			qrCodeReader.reset();
		}
		// The flag is set and the camera released before the beep and result, so no further frame
		// is decoded.
		decoded = true;
		releaseCamera();
		playBeep();

		Intent resultIntent = new Intent();
		resultIntent.putExtra("QR_CODE_RESULT", text);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	private void playBeep() {
		try {
			MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep);
			// Each player releases itself when the sound ends.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mediaPlayer.start();
		} catch (Throwable t) {
			// The beep is only a hint, the result is returned anyway.
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.getBackBtnId) {// 后退按钮
			// Finishes without a result extra.
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
