/*
 * Checks that a camera preview frame with a readable barcode carries the waybill number back to
 * the screen that opened the scanner. Frames are built as NV21 bytes with a Code 128 barcode drawn
 * into the luma plane and handed straight to onPreviewFrame. The test then checks that the scanner
 * finishes and that the query screen's order field holds the number.
 */
package com.ralledor.android56.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.ralledor.android56.AppTest;
import com.ralledor.android56.R;
import com.ralledor.android56.component.CustomLabelEditView;
import com.ralledor.android56.cust.ProgressQueryActivity;

import java.util.Arrays;

import org.junit.Test;

public class CaptureBarcodeActivityTest extends AppTest {

	/** A preview frame (NV21) of the camera's size, showing a Code 128 barcode of the text. */
	private static byte[] frame(Camera camera, String text) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luma plane followed by a half-size chroma plane, hence
		// width*height*3/2 bytes; filling every byte with 255 makes the picture white.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		if (text != null) {
			BitMatrix bars = new Code128Writer().encode(text, BarcodeFormat.CODE_128, size.width, size.height / 2);
			for (int y = 0; y < bars.getHeight(); y++) {
				for (int x = 0; x < bars.getWidth(); x++) {
					if (bars.get(x, y)) {
						// The bars are half the frame height and shifted down a quarter, so for a
						// height of 480 they fill rows 120 to 359 and stay inside the luma plane.
						nv21[(y + size.height / 4) * size.width + x] = 0;
					}
				}
			}
		}
		return nv21;
	}

	@Test
	public void scannedWaybillNumberReachesTheAskingScreen() {
		ProgressQueryActivity query = start(ProgressQueryActivity.class, new Intent());
		click(query, R.id.btn_scan_barcode);
		CaptureBarcodeActivity capture = next(query, CaptureBarcodeActivity.class);
		Camera camera = Camera.open();
		// A blank frame must not decode, so the scanner stays open.
		capture.onPreviewFrame(frame(camera, null), camera);
		assertFalse(capture.isFinishing());
		capture.onPreviewFrame(frame(camera, "CO201605310001"), camera);
		// Idling delivers the decoded result, posted to the main looper, to the query screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(capture.isFinishing());
		assertEquals("CO201605310001", ((CustomLabelEditView) query.findViewById(R.id.cle_delivery_orderno)).getText());
	}
}
