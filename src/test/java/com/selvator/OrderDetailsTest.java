/*
 * Opens order details by id and checks the state text and whether the upload button is shown.
 * upload() plays the camera or gallery app and then the crop app by answering each
 * started-for-result intent. It then checks the toast, that the screen closes, and that the stub
 * order's payStatus is 1. It sets payStatus back to 0 so the order can be uploaded again.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvator.activity.OrderDetails;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Order details by status; upload a signed certificate (gallery → crop → upload). */
public class OrderDetailsTest extends AppTest {

	static OrderDetails open(String id) {
		login();
		OrderDetails o = start(OrderDetails.class, new Intent().putExtra("id", id));
		// The state text is empty until the order is loaded, so a non-empty text marks the end of
		// loading.
		waitFor(() -> text(o, R.id.tv_order_state).length() > 0);
		return o;
	}

	static Intent next(Activity a, String action) {
		// The array carries the found intent out of the lambda, which can only capture effectively
		// final locals.
		Intent[] i = new Intent[1];
		waitFor(() -> {
			// Each poll takes the next started-for-result intent, so intents with other actions
			// are consumed and skipped.
			IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
			return r != null && action.equals((i[0] = r.intent).getAction());
		});
		return i[0];
	}

	@Test
	public void orderDetailsByStatus() {
		OrderDetails o = open("40001");
		assertEquals("待签约", text(o, R.id.tv_order_state));
		assertEquals("PPP项目01", text(o, R.id.tv_order_detail_name));
		assertEquals("50000元", text(o, R.id.tv_order_detail_account));
		// A pending-signing order shows the upload button; a paid one hides it.
		assertEquals(View.VISIBLE, o.findViewById(R.id.btn_order_detail).getVisibility());
		o = open("40015");
		assertEquals("已支付", text(o, R.id.tv_order_state));
		assertEquals(View.GONE, o.findViewById(R.id.btn_order_detail).getVisibility());
	}

	/** Camera or gallery → crop → upload; the test plays those apps and writes the crop file. */
	static void upload(String id, boolean camera) throws Exception {
		mediaScanner();
		OrderDetails o = open(id);
		click(o, R.id.btn_order_detail);
		// The positive button takes the camera path and the negative button the gallery path.
		ShadowAlertDialog.getLatestAlertDialog().getButton(camera ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent app = next(o, camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK);
		// The camera writes to the URI it was given, so that URI is the photo. For the gallery,
		// the test makes its own temp file and returns it as the result data.
		Uri photo = camera ? app.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.fromFile(File.createTempFile("photo", ".jpg"));
		shadowOf(o).receiveResult(app, Activity.RESULT_OK, camera ? null : new Intent().setData(photo));
		Intent crop = next(o, "com.android.camera.action.CROP");
		// The crop must be started on that same photo.
		assertEquals(photo, crop.getData());
		byte[] jpg = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 };
		// Writes a few bytes to the crop's output file before answering OK.
		Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpg);
		ShadowToast.reset();
		shadowOf(o).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertEquals("上传凭证成功", toast());
		// A successful upload closes the screen.
		assertTrue(o.isFinishing());
		ObjectNode order = server.accounts.get(PHONE).orders.stream().filter(x -> x.path("id").asText().equals(id)).findFirst().get();
		assertEquals("1", order.path("payStatus").asText());
		order.put("payStatus", "0");
	}

	@Test
	public void uploadSignedCertificateFromCamera() throws Exception {
		upload("40013", true);
	}

	@Test
	public void uploadSignedCertificateFromGallery() throws Exception {
		upload("40014", false);
	}
}
