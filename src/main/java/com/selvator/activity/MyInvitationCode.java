/*
 * Fetches the logged-in user's invitation code from the server, shows it, draws a QR code for one
 * of two registration URLs built from it, and lets the user copy the code or share it through the
 * WeChat SDK. onCreate registers the WeChat API, binds the views and calls getInvitationCode. Its
 * response fills tv_my_invitation_code and draws the customer QR code. The two tabs redraw the QR
 * code and set qrCodeType. The text view is the shared source for every QR, copy and text share.
 * Image sharing reads back the file that createQRImage saved, so a QR code must have been drawn
 * first.
 */
package com.selvator.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.selvator.utils.OkHttpClientManager.Param;
import com.selvator.utils.OkHttpClientManager.ResultCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the share label, the two tab labels and the share-image label through
 * onClick.
 */
public class MyInvitationCode extends BaseExitActivity implements OnClickListener {

	private ImageView iv_invitation_back;
	private TextView tv_my_invitation_code;
	private TextView tv_share_invitation_code;
	private ImageView iv_QR_code;
	/**
	 * Pixel size given both to the encoder and to the bitmap, so the pixel array holds 200 * 200 =
	 * 40000 entries.
	 */
	private int QR_WIDTH = 200, QR_HEIGHT = 200;
	private Context mContext;
	IWXAPI wxapi;
	/**
	 * Is 1 for the customer tab and 2 for the team tab. It starts at 1 to match the customer QR
	 * code drawn after the fetch, and sendQRCode reads it.
	 */
	int qrCodeType = 1;
	private TextView tv_customer_invit;
	private TextView tv_team_invit;
	private View view1;
	private View view2;
	private TextView tv_share_image;
	private Button session;
	private Button timeline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinvitationcode);
		mContext = this;
		// The API object is created and registered with the same app id before any share request
		// can be sent.
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
		// Must run before getInvitationCode, because the fetch callback draws into iv_QR_code,
		// which initView assigns.
		initView();
		iv_invitation_back = (ImageView) findViewById(R.id.iv_invitation_back);
		tv_my_invitation_code = (TextView) findViewById(R.id.tv_my_invitation_code);
		// A long press opens the copy-to-clipboard dialog for the displayed code.
		tv_my_invitation_code.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				showCopyDialog();
				return false;
			}
		});
		tv_my_invitation_code.setFocusableInTouchMode(true);
		tv_my_invitation_code.setFocusable(true);
		tv_my_invitation_code.setClickable(true);
		tv_my_invitation_code.setLongClickable(true);

		iv_invitation_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyInvitationCode.this.finish();
			}
		});
		// Runs last, once every view and listener is bound. If the user is not logged in, this
		// call finishes the activity.
		getInvitationCode();
	}

	private void initView() {
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		tv_share_invitation_code = (TextView) findViewById(R.id.tv_share_invitation_code);
		tv_customer_invit = (TextView) findViewById(R.id.tv_customer_invit);
		tv_team_invit = (TextView) findViewById(R.id.tv_team_invit);
		tv_share_image = (TextView) findViewById(R.id.tv_share_image);
		iv_QR_code = (ImageView) findViewById(R.id.iv_QR_code);
		tv_share_invitation_code.setOnClickListener(this);
		tv_customer_invit.setOnClickListener(this);
		tv_team_invit.setOnClickListener(this);
		tv_share_image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share_invitation_code:
			AlerDialog();
			break;
		case R.id.tv_customer_invit:
			// The chosen tab's label and underline take the accent colour, and the other tab's
			// label turns black with a white underline.
			qrCodeType = 1;
			tv_customer_invit.setTextColor(Color.parseColor("#fe681a"));
			tv_team_invit.setTextColor(Color.parseColor("#000000"));
			view1.setBackgroundColor(Color.parseColor("#fe681a"));
			view2.setBackgroundColor(Color.parseColor("#ffffff"));
			// The text view stays empty until the server response arrives, so tapping a tab before
			// then only shows a toast.
			if (tv_my_invitation_code.getText().toString().equals("")
					|| tv_my_invitation_code.getText().toString() == null) {
				Toast.makeText(mContext, "邀请码为空，不能生成二维码，请稍候重试",
						Toast.LENGTH_SHORT).show();
			} else {
				// The code is appended as it stands. For example, the code AB12 gives a URL ending
				// in inviteCode=AB12.
				createQRImage("http://www.invite-app.example/register_touzhi.html?inviteCode="
						+ tv_my_invitation_code.getText().toString());
			}
			break;
		case R.id.tv_team_invit:
			qrCodeType = 2;
			tv_customer_invit.setTextColor(Color.parseColor("#000000"));
			tv_team_invit.setTextColor(Color.parseColor("#fe681a"));
			view1.setBackgroundColor(Color.parseColor("#ffffff"));
			view2.setBackgroundColor(Color.parseColor("#fe681a"));
			if (tv_my_invitation_code.getText().toString().equals("")
					|| tv_my_invitation_code.getText().toString() == null) {
				Toast.makeText(mContext, "邀请码为空，不能生成二维码，请稍候再试",
						Toast.LENGTH_SHORT).show();
			} else {
				createQRImage("http://www.invite-app.example/register_guwen.html?teamCode="
						+ tv_my_invitation_code.getText().toString());
			}
			break;
		case R.id.tv_share_image:
			// The dialog is shown before setContentView so its window already has the default
			// layout, which R.layout.alertdialog then replaces.
			AlertDialog alertDialogImg = new AlertDialog.Builder(
					MyInvitationCode.this).create();
			alertDialogImg.show();
			alertDialogImg.setIcon(R.drawable.s306);
			alertDialogImg.setTitle("将邀请码分享给朋友");
			Window windowImg = alertDialogImg.getWindow();
			windowImg.setContentView(R.layout.alertdialog);
			session = (Button) windowImg.findViewById(R.id.session);
			timeline = (Button) windowImg.findViewById(R.id.timeline);
			// Button session shares to a chat (scene 1) and button timeline shares to the timeline
			// (scene 2).
			session.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					sendQRCode(1);
				}
			});
			timeline.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					sendQRCode(2);
				}
			});
			break;
		}
	}

	/**
	 * 将二维码分享给朋友
	 */
	private void sendQRCode(int scene) {
		// 分享已保存到本地的二维码图片
		if (qrCodeType == 1) {
			String inviteCode = "http://www.invite-app.example/register_touzhi.html?inviteCode="
					+ tv_my_invitation_code.getText().toString();
		} else {
			String inviteCode = "http://www.invite-app.example/register_guwen.html?teamCode="
					+ tv_my_invitation_code.getText().toString();
		}
		// The image comes from disk, not from memory. If no QR_CODE.jpg exists there yet,
		// decodeFile returns null, a toast appears and nothing is sent.
		String dirPath = MyUtils.getPictureImgSaveDir(mContext);
		String imgFileName = "QR_CODE" + ".jpg";
		String imgFullFilePath = dirPath + imgFileName;
		Bitmap bitmap = BitmapFactory.decodeFile(imgFullFilePath);
		if (bitmap == null) {
			Toast.makeText(mContext, "邀请码为空，不能生成二维码，请稍候再试",
					Toast.LENGTH_SHORT).show();
			return;
		}

		WXImageObject imgObj = new WXImageObject(bitmap);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj; 
		// A 120x150 thumbnail is scaled from the full bitmap, and then the full bitmap is
		// recycled. bmpToByteArray recycles the thumbnail after encoding it.
		Bitmap thumpBmp = Bitmap.createScaledBitmap(bitmap, 120, 150, true);
		bitmap.recycle();
		msg.thumbData = bmpToByteArray(thumpBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Gives a transaction tag of the form png plus the current millisecond count.
		req.transaction = buildTransaction("png");
		req.message = msg;
		// A scene value other than 1 or 2 leaves req.scene at the SDK's default.
		if (scene == 1) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (scene == 2) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		// The toast shows the boolean returned by sendReq as true or false. The activity then
		// closes whatever the result.
		Toast.makeText(mContext, String.valueOf(wxapi.sendReq(req)),
				Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * 将邀请码文本分享到微信好友或朋友圈
	 */
	private void AlerDialog() {
		// Shows the same two-button dialog as the image share, but sends the invitation code as
		// plain text.
		AlertDialog alertDialog = new AlertDialog.Builder(
				MyInvitationCode.this).create();
		alertDialog.show();
		alertDialog.setIcon(R.drawable.s306);
		alertDialog.setTitle("将邀请码分享给朋友");
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.alertdialog);
		session = (Button) window.findViewById(R.id.session);

		session.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads the code when the button is tapped, so it reflects whatever the fetch has
				// placed in the view by then.
				String Text = tv_my_invitation_code.getText().toString();

				if (TextUtils.isEmpty(Text)) {
					Toast.makeText(mContext, "您的邀请码为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					WXTextObject textObj = new WXTextObject();
					textObj.text = Text;
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					msg.description = Text;

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.message = msg;
					req.transaction = buildTransaction("text");
					req.scene = SendMessageToWX.Req.WXSceneSession;
					Toast.makeText(mContext,
							String.valueOf(wxapi.sendReq(req)),
							Toast.LENGTH_SHORT).show();
					// The dialog closes only after a send. When the code is empty it stays open
					// with a toast.
					alertDialog.cancel();

				}
			}

		});

		timeline = (Button) window.findViewById(R.id.timeline);

		timeline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String Text = tv_my_invitation_code.getText().toString();
				if (TextUtils.isEmpty(Text)) {
					Toast.makeText(mContext, "您的邀请码为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					WXTextObject textObj = new WXTextObject();
					textObj.text = Text;
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					msg.description = Text;

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.message = msg;
					req.transaction = buildTransaction("text");
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					Toast.makeText(mContext,
							String.valueOf(wxapi.sendReq(req)),
							Toast.LENGTH_SHORT).show();
					alertDialog.cancel();

				}
			}

		});

	}

	private void getInvitationCode() {
		// Only a logged-in user triggers the request. A loading dialog covers the wait, and both
		// callbacks close it.
		if (MyUtils.getLoginState(mContext)) {// 判断用户是否登录
			LoadingDialog.openDialog(mContext);
			OkHttpClientManager.postAsyn("http://service.invite-app.example/app/account/myInviteCode",
					new ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
							LoadingDialog.closeDialog();// 关闭loading框
							Toast.makeText(mContext,
									"邀请码为空，不能生成二维码，请稍候再试", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onResponse(String json) {
							LoadingDialog.closeDialog();// 关闭loading框
							try {
								JSONObject jsonObject = new JSONObject(json);
								// getString throws JSONException when the key is missing. The
								// catch below turns that into a toast and leaves the view
								// unchanged.
								String inviteCode = jsonObject
										.getString("inviteCode");
								tv_my_invitation_code.setText(inviteCode);
								if (tv_my_invitation_code.getText().toString() == null
										|| tv_my_invitation_code.getText()
												.toString().equals("")) {
									Toast.makeText(mContext,
											"邀请码为空，不能生成二维码，请稍候再试", Toast.LENGTH_SHORT)
											.show();
								} else {
									// The first QR code always uses the customer URL, matching the
									// initial qrCodeType of 1.
									createQRImage("http://www.invite-app.example/register_touzhi.html?inviteCode="
											+ tv_my_invitation_code.getText()
													.toString());
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(mContext,
										"邀请码为空，不能生成二维码，请稍候再试", Toast.LENGTH_SHORT)
										.show();
							}
						}
					},
					// 传递参数(参数名,参数值)
					new Param("userId", MyUtils.DesString(MyUtils
							.get_currentUserInfo(mContext).getUserId())));
		} else {
			Toast.makeText(mContext, "您还未登录，登录后才能显示", Toast.LENGTH_SHORT)
					.show();
			// Without a login, this opens the Login screen and finishes this one.
			Intent i = new Intent(mContext, Login.class);
			startActivity(i);
			finish();
		}
	}

	// 这个是复制文字到粘贴板
	public Dialog showCopyDialog() {
		// The cancel button has no listener, so it only dismisses the dialog. The copy button puts
		// the displayed code on the clipboard.
		Dialog dialogs = new AlertDialog.Builder(this).setTitle("提示")
				.setNegativeButton("取消", null)
				.setPositiveButton("复制", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String text = tv_my_invitation_code.getText()
								.toString();
						copy(text, getBaseContext());
						Toast.makeText(getBaseContext(), "文本已复制到粘贴板", 1000)
								.show();
					}
				}).create();
		// Taps outside do not close the dialog, so the user must choose a button.
		dialogs.setCanceledOnTouchOutside(false);
		dialogs.show();
		return dialogs;
	}

	// 获取文字内容，放到剪切板
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Leading and trailing whitespace is trimmed before the text goes on the clipboard.
		cmb.setText(content.trim());

	}

	/**
	 * 根据url生成二维码，显示并保存到本地
	 * 
	 * @param url
	 * @return 生成的二维码图片，失败时为null
	 */
	public Bitmap createQRImage(String url) {
		try {
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return null;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The UTF-8 character-set hint tells the encoder how to turn the URL's characters into
			// bytes.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// Flattens the matrix row by row into one array. For example, module x=5, y=2 lands at
			// index 2 * 200 + 5 = 405.
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = Color.BLACK;
					} else {
						pixels[y * QR_WIDTH + x] = Color.WHITE;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Config.ARGB_8888);
			// 通过像素数组生成bitmap,具体参考api
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			// Shows the bitmap, then hands it to MyUtils.saveSampleBitmapToFile under the file
			// name that sendQRCode later looks up. Each tab switch therefore replaces what an
			// image share will send.
			iv_QR_code.setImageBitmap(bitmap);
			MyUtils.saveSampleBitmapToFile("QR_CODE" + ".jpg", bitmap, mContext);

			return bitmap;

		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 构造一个唯一标识
	private String buildTransaction(final String type) {
		// Tags a request with its type plus the current milliseconds. For example, type text at
		// 12345 ms gives text12345, and a null type gives just 12345.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the output.
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling is safe at this point because the compressed bytes are already in the
			// stream.
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect on the bytes already taken out with
			// toByteArray.
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
