/*
 * Drives the card edit screen as a logged-in user against the stub server. open() waits until the
 * saved organisation is selected and a short quiet period has passed, then clears toasts, so each
 * test sees only its own messages. choose() acts as the user on a spinner. pickAndCrop() acts as
 * the gallery and crop apps by answering each started-for-result intent. The test that saves puts
 * the stub account's card back afterwards, so the saved fields do not carry into other tests.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvator.activity.WeiBusinessCardCompile;
import com.selvator.model.KeyValueEntity;
import com.selvator.model.SpecialtyEntity;
import com.selvator.stub.StubServer.Account;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Edit the card: load, organisations by type, places, specialities, checks, save, uploads, certificates. */
public class EditCardTest extends AppTest {

	/** Logs in and opens the edit screen; returns once the card and its organisations are loaded. */
	static WeiBusinessCardCompile open() {
		login();
		WeiBusinessCardCompile a = start(WeiBusinessCardCompile.class);
		waitFor(() -> "示例银行".equals(selected(a, R.id.spinner_organization)));
		long settled = System.currentTimeMillis() + 300; // a later answer of the same load may still come
		waitFor(() -> System.currentTimeMillis() > settled);
		// Toasts raised while loading are cleared, so toast() later reads only what the test's own
		// actions raised.
		ShadowToast.reset();
		return a;
	}

	/**
	 * Returns the value text of the selected KeyValueEntity, or null when nothing is selected, for
	 * example while the spinner's list is still empty.
	 */
	static String selected(Activity a, int spinner) {
		Object o = ((Spinner) a.findViewById(spinner)).getSelectedItem();
		return o == null ? null : ((KeyValueEntity) o).getValue();
	}

	/** Picks the entry shown as value, as a user does, and lets the screen react. */
	static void choose(Activity a, int spinner, String value) {
		Spinner s = a.findViewById(spinner);
		// Each matching position is selected in turn, so with duplicate values the last match
		// wins. With no match the selection stays as it was and the wait below cannot succeed.
		for (int i = 0; i < s.getCount(); i++)
			if (((KeyValueEntity) s.getItemAtPosition(i)).getValue().equals(value))
				s.setSelection(i);
		// Waits until the spinner reports the value, then idles the main looper so work posted by
		// the selection, such as the screen's selection listener, runs before the caller goes on.
		waitFor(() -> value.equals(selected(a, spinner)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the gallery and the crop app for the picture the screen asked for last. */
	static void pickAndCrop(Activity a) throws Exception {
		pickAndCrop(a, true);
	}

	/** The same, the user cancelling the crop when not done. */
	static void pickAndCrop(Activity a, boolean done) throws Exception {
		// Idling first lets the pick intent, started from a click or dialog button, be recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answers the pick with a content URI as the chosen picture; the screen then starts the
		// crop, which is read next.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// On cancel the crop is answered RESULT_CANCELED with no data, and no file is written.
		if (!done) {
			shadowOf(a).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
			return;
		}
		// Copies a real PNG to the file the crop intent names as its output, replacing any file
		// there, so the screen finds a picture when it handles the OK result.
		Files.copy(Paths.get("stubs/server/images/head_broker.png"), Paths.get(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void editCard() {
		WeiBusinessCardCompile a = open();
		assertEquals("王晓明", text(a, R.id.wc_name));
		assertEquals("银行", selected(a, R.id.spinner_organizationType));
		assertEquals("北京", selected(a, R.id.wc_embranchment01));
		assertEquals("朝阳区", selected(a, R.id.wc_embranchment02));
		assertEquals("北京", selected(a, R.id.province_spinner));
		assertEquals("海淀区", selected(a, R.id.city_spinner));
		assertEquals("5年", selected(a, R.id.spinner_term));
		assertEquals("朝阳支行", text(a, R.id.wc_addressDet));
		// Checks specialities 1 and 3; the business_expertise saved below holds their two labels
		// joined by a comma.
		click(a, R.id.speciality_cb1);
		click(a, R.id.speciality_cb3);
		type(a, R.id.et_honor, "2016年度优秀理财师");
		Account acc = server.accounts.get(PHONE);
		// A deep copy of the stub card is taken before saving, and the finally block restores it.
		ObjectNode seed = acc.card.deepCopy();
		try {
			click(a, R.id.bt_save);
			assertEquals("保存成功", toast());
			assertEquals("理财规划,银行信贷", acc.card.path("business_expertise").asText());
			assertEquals("2016年度优秀理财师", acc.card.path("honor").asText());
			// service_area comes from the province and city spinners (北京, 海淀区 above), not from the
			// branch spinners that also show 北京.
			assertEquals("北京,海淀区", acc.card.path("service_area").asText());
		} finally {
			acc.card = seed;
		}
	}

	@Test
	public void checksOnNoProvinceAndTooManySpecialities() {
		WeiBusinessCardCompile a = open();
		// Checks all four boxes, one more than the three the save accepts.
		for (int id : new int[] { R.id.speciality_cb1, R.id.speciality_cb2, R.id.speciality_cb3, R.id.speciality_cb4 })
			click(a, id);
		click(a, R.id.bt_save);
		assertEquals("业务特长只能选择3个", toast());
		// Picking the placeholder entry in the branch province spinner leaves no province
		// selected, which the next save reports.
		choose(a, R.id.wc_embranchment01, "请选择");
		click(a, R.id.bt_save);
		assertEquals("请选择省份", toast());
	}

	@Test
	public void organisationsFollowTheType() {
		WeiBusinessCardCompile a = open();
		// Switching the type reloads the organisation list, and the wait ends once the insurance
		// list's default organisation is selected.
		choose(a, R.id.spinner_organizationType, "保险");
		waitFor(() -> "示例保险".equals(selected(a, R.id.spinner_organization)));
		Spinner org = a.findViewById(R.id.spinner_organization);
		// The reloaded list has three entries; the third is checked by its value.
		assertEquals(3, org.getCount());
		assertEquals("安康财险", ((KeyValueEntity) org.getItemAtPosition(2)).getValue());
	}

	@Test
	public void uploadAvatarAndWeChatQr() throws Exception {
		WeiBusinessCardCompile a = open();
		click(a, R.id.wc_tx_btn);
		// The avatar button first opens a chooser dialog. Its negative button takes the gallery
		// path, which pickAndCrop then plays.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		pickAndCrop(a);
		assertEquals("上传头像成功", toast());
		ShadowToast.reset();
		click(a, R.id.bt_upload);
		// The WeChat QR upload is started and then cancelled at the crop step.
		pickAndCrop(a, false);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // a cancelled crop uploads nothing
		click(a, R.id.bt_upload);
		pickAndCrop(a);
		assertEquals("上传成功", toast());
		// The stub stores the uploaded QR under a name starting with weixin_.
		assertTrue(server.accounts.get(PHONE).card.path("weixin_pic").asText().startsWith("weixin_"));
	}

	@Test
	public void submitCertificateFromTheFixedRow() throws Exception {
		WeiBusinessCardCompile a = open();
		((Spinner) a.findViewById(R.id.spinner_type)).setSelection(3);
		// With position 3 of the certificate type spinner selected just above, the new group is
		// looked for below by that type's title.
		click(a, R.id.bt_uploadCcie);
		// The first crop is cancelled, so no picture is held and the add with only a number is
		// refused.
		pickAndCrop(a, false);
		type(a, R.id.et_No1, "QH3001");
		click(a, R.id.bt_add);
		assertEquals("请选择证书图片", toast());
		ShadowToast.reset();
		click(a, R.id.bt_uploadCcie);
		pickAndCrop(a);
		click(a, R.id.bt_add);
		assertEquals("提交成功", toast());
		ExpandableListView el = a.findViewById(R.id.el_specialty);
		// Polls the list's groups for the new certificate and passes only when its status is 0. It
		// returns false while the group has not yet appeared.
		waitFor(() -> {
			for (int i = 0; i < el.getExpandableListAdapter().getGroupCount(); i++) {
				SpecialtyEntity e = (SpecialtyEntity) el.getExpandableListAdapter().getGroup(i);
				if ("期货从业资格证".equals(e.getCertTitle()))
					return "0".equals(e.getStatus());
			}
			return false;
		});
	}

	@Test
	public void submitWorkAuthFromItsExpandableRow() throws Exception {
		WeiBusinessCardCompile a = open();
		ExpandableListView el = a.findViewById(R.id.el_specialty);
		// At least two groups must exist, because group 1 is used.
		waitFor(() -> el.getExpandableListAdapter().getGroupCount() > 1);
		assertEquals("工作认证", ((SpecialtyEntity) el.getExpandableListAdapter().getGroup(1)).getCertTitle());
		// Clicking the view at position 1 expands group 1, and its child row then appears right
		// below it as child view 2.
		el.performItemClick(el.getChildAt(1), 1, 1);
		waitFor(() -> el.getChildCount() > 2 && el.getChildAt(2).findViewById(R.id.et_No) != null);
		View row = el.getChildAt(2);
		row.findViewById(R.id.et_No).requestFocus();
		((android.widget.EditText) row.findViewById(R.id.et_No)).setText("GZ2017009");
		row.findViewById(R.id.bt_uploadCcie).performClick();
		pickAndCrop(a);
		row.findViewById(R.id.bt_edit).performClick();
		assertEquals("提交成功", toast());
		Account acc = server.accounts.get(PHONE);
		assertEquals("GZ2017009", acc.certs.get(1).path("cardNumber").asText());
		// Group 0's number is unchanged, so the edit reached only group 1's certificate.
		assertEquals("110105198001011234", acc.certs.get(0).path("cardNumber").asText());
	}

	@Test
	public void reusedNumberFieldKeepsEachGroupsNumber() {
		WeiBusinessCardCompile a = open();
		ExpandableListView el = a.findViewById(R.id.el_specialty);
		waitFor(() -> el.getExpandableListAdapter().getGroupCount() > 1);
		android.widget.BaseExpandableListAdapter ad = (android.widget.BaseExpandableListAdapter) el.getExpandableListAdapter();
		// Builds a fresh child row for group 0, then passes it back as convertView for group 1, as
		// a list does when it recycles rows.
		View row = ad.getChildView(0, 0, true, null, el);
		android.widget.EditText no = row.findViewById(R.id.et_No);
		no.requestFocus();
		no.setText("110105198001011234");
		ad.getChildView(1, 0, true, row, el); // the row is reused for the next group
		// A freshly built row for group 0 still shows the number typed there, so the number is
		// kept per group rather than only in the recycled view.
		assertEquals("110105198001011234", text(ad.getChildView(0, 0, true, null, el), R.id.et_No));
	}
}
