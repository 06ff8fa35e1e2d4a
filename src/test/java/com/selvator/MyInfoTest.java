/*
 * Checks the profile screen against the stub account. Editing name and introduction is saved to
 * the server and to the encrypted local user, and the stub values are restored afterwards. Avatar
 * and business card uploads are played through gallery() and crop(), which answer the two
 * started-for-result intents in the order the screen starts them.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.selvator.activity.MyInfo;
import com.selvator.stub.StubServer.Account;
import com.selvator.utils.MyUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My info: profile, edit name and introduction, avatar and business card (gallery → crop). */
public class MyInfoTest extends AppTest {

	@Test
	public void myInfoShowsAndSavesNameAndIntroduction() {
		login();
		MyInfo a = start(MyInfo.class);
		Account acc = server.accounts.get(PHONE);
		// Original values are kept so the finally block can put the stub account back.
		String name = acc.name, intro = acc.card.path("self_introduction").asText();
		waitFor(() -> text(a, R.id.tv_myinfo_phone).equals(PHONE));
		assertEquals(name, text(a, R.id.tv_myinfo_username));
		try {
			ShadowToast.reset();
			click(a, R.id.tv_edit);
			type(a, R.id.et_myinfo_username_update, "王晓明二");
			type(a, R.id.et_input_intr, "十年理财经验");
			click(a, R.id.tv_save);
			assertEquals("修改信息成功", toast());
			// The new name is also written, encrypted, to the local user.
			assertEquals("王晓明二", MyUtils.DesString(MyUtils.get_currentUserInfo(a).getName()));
			waitFor(() -> text(a, R.id.tv_myinfo_username).equals("王晓明二"));
			assertEquals("十年理财经验", text(a, R.id.et_input_intr));
		} finally {
			acc.name = name;
			acc.card.put("self_introduction", intro);
		}
	}

	@Test
	public void avatarAndBusinessCardAreCroppedAndUploaded() throws Exception {
		login();
		MyInfo a = start(MyInfo.class);
		ShadowActivity sa = shadowOf(a);
		ShadowToast.reset();
		click(a, R.id.iv_myinfo_photo);
		// The photo dialog's negative button starts the gallery pick.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles so the pick intent is started and recorded before gallery() reads it.
		shadowOf(Looper.getMainLooper()).idle();
		gallery(sa);
		crop(sa);
		assertEquals("上传头像成功", toast());

		ShadowToast.reset();
		click(a, R.id.rl_myinfo_upload_card);
		gallery(sa);
		crop(sa);
		assertEquals("上传名片成功", toast());
	}

	/** Plays the gallery: a picture is chosen. */
	static void gallery(ShadowActivity sa) {
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns a content URI as the chosen picture; the screen then starts the crop.
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** Plays the crop app: writes the cropped picture where the app asked and answers OK. */
	static void crop(ShadowActivity sa) throws Exception {
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// "output" is the string value of MediaStore.EXTRA_OUTPUT; the URI names the file the
		// screen reads after OK.
		Uri out = crop.getParcelableExtra("output");
		// Writes a 40×40 all-black JPEG there, so the upload has real image data.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent());
	}
}
