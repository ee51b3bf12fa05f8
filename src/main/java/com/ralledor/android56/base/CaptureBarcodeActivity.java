/*
 * Scans barcodes from the camera preview: the camera is opened on resume and released on pause,
 * creating the preview surface attaches the camera and starts the preview, and ZXing tries each
 * frame. The first decoded text is broadcast under the action given in "broadcast_name" with the
 * key "order_no", and the screen then closes.
 */
package com.ralledor.android56.base;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.R;

import java.io.IOException;

/**
 * Decodes the camera's preview frames; on a barcode it broadcasts the "broadcast_name" given with
 * the number under "order_no", then closes.
 */
public class CaptureBarcodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lb_activity_capture_barcode);
		SurfaceView preview = (SurfaceView) findViewById(R.id.sv_capture_preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// surfaceCreated uses this camera, so it must already be open when the surface is ready.
		camera = Camera.open();
		camera.setPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is cleared before release so that no frame arrives for a released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** A preview frame in the camera's default NV21 format, whose first plane is the luminance. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames can keep arriving between finish and onPause, because the callback is cleared
		// only in onPause; this check stops a second broadcast.
		if (isFinishing()) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The source covers the whole frame, from 0,0 across the full preview width and height,
		// and is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent(getIntent().getStringExtra("broadcast_name"));
			intent.putExtra("order_no", result.getText());
			sendBroadcast(intent);
			finish();
		} catch (NotFoundException e) {
			// no barcode in this frame: wait for the next
		}
	}
}
