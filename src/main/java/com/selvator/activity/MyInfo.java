/*
 * Shows and edits the signed-in user's profile: name, phone, self-introduction, avatar and a
 * visiting-card image. onCreate binds the views, fixes the local image files and calls getInfo,
 * which posts the broker id and fills the views from the reply. Image work is a chain of activity
 * results keyed by request code: 1 (camera) and 2 (gallery) lead to a square crop (3) that is
 * uploaded as the avatar, while 4 picks a card image that is cropped (5) and uploaded. Each
 * network call opens LoadingDialog and closes it in both callbacks.
 */
package com.selvator.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.selvator.utils.OkHttpClientManager.Param;
import com.selvator.utils.OkHttpClientManager.ResultCallback;
import com.selvator.view.CircleImageDrawable;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfo extends BaseExitActivity implements View.OnClickListener {

	private ImageView iv_myinfo_back ,iv_myinfo_photo;
	private TextView tv_edit, tv_save;
	private TextView tv_myinfo_username, tv_myinfo_phone;
	private EditText et_myinfo_username_update;
	private EditText et_input_intr;
	private RelativeLayout rl_myinfo_upload_card;
	
	private Context mContext;
	/**
	 * Camera output file, passed as EXTRA_OUTPUT so request code 1 can crop it from disk
	 * afterwards.
	 */
	private File tempFile;
	/**
	 * File the avatar crop writes to and the avatar upload reads back; built by string
	 * concatenation, so the save directory string must end with a separator or the name joins the
	 * folder name.
	 */
	private String cropPicPath;
	/**
	 * Gallery image picked for the card, kept between request code 4 and the crop it launches.
	 */
	private Uri photoUri;
	/**
	 * File the card crop writes to and request code 5 reads; it stays null until uploadCard(int,
	 * int, Intent) has run in this instance.
	 */
	private String cropPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);

		mContext = this;
		initView();

		//调用照相机照片缓冲文件
		tempFile = new File(MyUtils.getPictureImgSaveDir(mContext), "headPhoto.jpg");
		//裁剪后的图片存放文件
		cropPicPath = MyUtils.getPictureImgSaveDir(this) + "headCrop.jpg";

		// Runs after the paths are set and initView has bound the views, since its callbacks write
		// into those views.
		getInfo();

	}

	/**
	 * view初始化
	 */
	private void initView() {
		iv_myinfo_back = (ImageView) findViewById(R.id.iv_myinfo_back);
		iv_myinfo_photo = (ImageView) findViewById(R.id.iv_myinfo_photo);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_myinfo_username = (TextView) findViewById(R.id.tv_myinfo_username);
		et_input_intr = (EditText) findViewById(R.id.et_input_intr);
		et_myinfo_username_update = (EditText) findViewById(R.id.et_myinfo_username_update);
		tv_myinfo_phone = (TextView) findViewById(R.id.tv_myinfo_phone);
		rl_myinfo_upload_card = (RelativeLayout) findViewById(R.id.rl_myinfo_upload_card);

		iv_myinfo_back.setOnClickListener(this);
		iv_myinfo_photo.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_myinfo_username.setOnClickListener(this);
		rl_myinfo_upload_card.setOnClickListener(this);
		tv_myinfo_phone.setOnClickListener(this);
	}

	//点击处理事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_myinfo_back:
			finish();
			break;
		case R.id.tv_edit:
			// Edit mode swaps the name label for its EditText and unlocks the introduction;
			// tv_save reverses the same four changes.
			tv_save.setVisibility(View.VISIBLE);
			tv_edit.setVisibility(View.GONE);
			tv_myinfo_username.setVisibility(View.GONE);
			et_myinfo_username_update.setVisibility(View.VISIBLE);
			et_input_intr.setEnabled(true);
			
			et_myinfo_username_update.requestFocus();
			break;
		case R.id.tv_save:
			tv_save.setVisibility(View.GONE);
			tv_edit.setVisibility(View.VISIBLE);
			tv_myinfo_username.setVisibility(View.VISIBLE);
			et_myinfo_username_update.setVisibility(View.GONE);
			et_input_intr.setEnabled(false);
			// Runs after the EditText is hidden, but hidden views keep their text, so the typed
			// name and introduction are still sent.
			saveUpdate();
			break;
		case R.id.iv_myinfo_photo:
			uploadPhoto();
			break;
		case R.id.rl_myinfo_upload_card:
			uploadCard();
			break;
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getInfo() {
		// Without a login, no request is made: the user gets a toast, Login is opened and this
		// screen finishes.
		boolean loginState = MyUtils.getLoginState(mContext);

		if (loginState) {

			LoadingDialog.openDialog(mContext);

			OkHttpClientManager.postAsyn("http://service.app.example/app/visting/myCardDetail",
					new ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
							LoadingDialog.closeDialog();
						}

						@Override
						public void onResponse(String response) {
							LoadingDialog.closeDialog();
							JSONObject json;
							try {
								JSONObject root = new JSONObject(response);
								System.out.println("details" + response);
								// getString throws when a key is missing, so if any of the four
								// fields is absent no view is updated at all.
								json = root.getJSONObject("result");
								String pic = json.getString("head_pic");
								String name = json.getString("real_name");
								String phone = json.getString("mobile_phone");
								String selfIntroduction = json.getString("self_introduction");

								tv_myinfo_phone.setText(phone);
								et_input_intr.setText(selfIntroduction);
								et_myinfo_username_update.setText(name);
								tv_myinfo_username.setText(name);

								// An empty head_pic falls back to the bundled default image inside
								// showPhoto.
								showPhoto(pic);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Param("brokerId", MyUtils
							.DesString(MyUtils.get_currentUserInfo(mContext)
									.getBrokerId())));

		} else {
			Toast.makeText(mContext, "您还未登录，请登录后再进行操作", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(mContext, Login.class));
			finish();
		}
	}

	/**
	 * 用户展示头像
	 * 
	 * @param pic
	 */
	@SuppressLint("NewApi")
	protected void showPhoto(String pic) {
		// The default drawable is cast to BitmapDrawable, so R.drawable.head must be a bitmap
		// resource, not XML.
		if (TextUtils.isEmpty(pic)) {
			Drawable drawable = getResources().getDrawable(R.drawable.head);
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap bitmap = bd.getBitmap();
			iv_myinfo_photo.setImageDrawable(new CircleImageDrawable(bitmap));
		} else {
			// A second loading dialog is opened here after getInfo's has already closed, so the
			// spinner covers the download too.
			LoadingDialog.openDialog(mContext);

			String url = "http://image.app.example/card/" + pic;
			String filePath = MyUtils.getPictureImgSaveDir(mContext);

			OkHttpClientManager.downloadAsyn(url, filePath, new ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					e.printStackTrace();
					LoadingDialog.closeDialog();
				}

				@Override
				public void onResponse(String response) {
					LoadingDialog.closeDialog();
					// The callback string is treated as the local path of the downloaded file; if
					// it cannot be decoded the current image is kept.
					Bitmap bitmap = BitmapFactory.decodeFile(response);
					if (bitmap != null) {
						iv_myinfo_photo
								.setImageDrawable(new CircleImageDrawable(bitmap));
					}
				}
			});
		}

	}

	/**
	 * 添加名片
	 */
	private void uploadCard() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// Its result arrives as request code 4 and is handled by the three-argument uploadCard
		// overload.
		startActivityForResult(intent, 4);
	}

	/**
	 * 上传头像
	 */
	private void uploadPhoto() {
		showDialog();
	}

	/**
	 * 显示选择对话框
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("上传头像")
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 指定调用相机拍照后照片的储存路径
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(tempFile));
								// Request code 1 only checks RESULT_OK and then crops tempFile,
								// relying on the camera having written there.
								startActivityForResult(intent, 1);
							}
						})
				.setNegativeButton("相册",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, 2);
							}
						}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: // 相机 
			if (resultCode == RESULT_OK)
				startPhotoZoom(Uri.fromFile(tempFile), 240);
			break;
		case 2: // 读取相册
			if (data != null)
				startPhotoZoom(data.getData(), 240);
			break;
		case 3: // 裁剪头像返回并上传头像图片到服务器
			// Code 3 checks only for non-null data, not resultCode; upload then reads the cropped
			// image from cropPicPath, not from the intent.
			if (data != null) {
				try {
					upload(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 4:	//上传名片返回
			if (resultCode == RESULT_OK) { 
				uploadCard(requestCode, resultCode, data); 
			}
			break;	
		case 5: //返回裁剪后的名片图片
			if (resultCode == RESULT_OK) { 
				// Only a path ending in .png, .PNG, .jpg or .JPG passes, so "mycard.jpg" is
				// accepted while "card.Jpg" or a null path shows the error toast.
				if (cropPath == null || !(cropPath.endsWith(".png")
						|| cropPath.endsWith(".PNG") 
						|| cropPath.endsWith(".jpg") 
						|| cropPath.endsWith(".JPG")) )
				{
					Toast.makeText(this, "选择图片文件不正确: " + cropPath, Toast.LENGTH_LONG).show();
				} else {
					// The cropped card file is turned into a string by MyUtils.bitmapToString and
					// posted as the visitingCard field.
					String Card_base64 = MyUtils.bitmapToString(cropPath);
					uploadMyCard(Card_base64);
				}
			}
			break;
		}
		// The super call runs for every request code, including ones this switch does not handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪照片大小
	 * 
	 * @param uri
	 * @param outputY
	 */
	private void startPhotoZoom(Uri uri, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX and aspectY of 1 force a square, and outputY sets both sides, so 240 asks for a
		// 240 by 240 crop.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputY);
		intent.putExtra("outputY", outputY);
		// With return-data false the crop writes its result to the output file instead of putting
		// a bitmap in the result intent, keeping large images out of the intent.
		intent.putExtra("return-data", false);
		intent.putExtra("output", Uri.parse("file://" + cropPicPath));
		startActivityForResult(intent, 3);
	}
	
	/**
	 * 上传名片
	 * @param data
	 */
	private void uploadCard(int requestCode, int resultCode, Intent data) {
		// For request code 4 the picked Uri is validated and stored; any other code skips straight
		// to setting cropPath.
		if (requestCode == 4) {
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG)
				.show();
				return;
			}
		}
		
		// The card path is set before the crop starts so that request code 5 can find and check
		// the same file.
		cropPath = MyUtils.getPictureImgSaveDir(this) + "mycard.jpg" ;

		// 调用剪切功能
		if (requestCode != 5) {
			// No aspect or size extras are given, so the card crop keeps whatever shape the user
			// chooses, unlike the square avatar crop.
			Intent intent = new Intent();
			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(photoUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("return-data", false); //若为false则表示不返回数据
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("output", Uri.parse("file://" + cropPath));
			startActivityForResult(intent, 5);
		}
	}
	
	/**
	 * 上传名片图片到服务器
	 * 
	 * @param card_base64
	 */
	private void uploadMyCard(String card_base64) {
		LoadingDialog.openDialog(mContext);

		OkHttpClientManager.postAsyn("http://service.app.example/app/account/uploadVisitingCard",
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LoadingDialog.closeDialog();
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						LoadingDialog.closeDialog();
						JSONObject root;
						try {
							root = new JSONObject(response);
							String status = root.getString("status");
							// Status is compared as a string: "0" refreshes the whole profile
							// through getInfo, "1" shows the server's result text, and any other
							// value shows a generic failure.
							if (status.equals("0")) {
								Toast.makeText(mContext, "上传名片成功", Toast.LENGTH_SHORT).show();
								getInfo(); 

							} else if (status.equals("1")) {
								String result = root.getString("result");
								Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "上传名片失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A reply that is not JSON or lacks status is reported as an upload
							// failure rather than silently ignored.
							Toast.makeText(mContext, "图片上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}

				}, new Param("brokerId", MyUtils
						.DesString(MyUtils.get_currentUserInfo(mContext)
								.getBrokerId())), new Param("visitingCard",
						card_base64));
	}

	/**
	 * 上传图片到服务器
	 * 
	 * @param data
	 * @throws IOException
	 */
	private void upload(Intent data) throws IOException {
		if (data != null) {
			// The file is read before the dialog opens; the data check only guards the call, since
			// the image comes from cropPicPath.
			String photoData = MyUtils.bitmapToString(cropPicPath);
			LoadingDialog.openDialog(mContext);

			OkHttpClientManager.postAsyn("http://service.app.example/app/account/uploadPic",
					new ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
							LoadingDialog.closeDialog();
						}

						@Override
						public void onResponse(String response) {
							LoadingDialog.closeDialog();
							JSONObject root;
							try {
								root = new JSONObject(response);
								String status = root.getString("status");
								if (status.equals("0")) {
									Toast.makeText(mContext, "上传头像成功", Toast.LENGTH_SHORT).show();
									// On success the avatar is shown from the local cropped file
									// through MyUtils.bitmapCompress, without downloading it
									// again.
									Bitmap bm = MyUtils.bitmapCompress(cropPicPath,mContext);
									iv_myinfo_photo.setImageDrawable(new CircleImageDrawable(bm));
								} else if (status.equals("1")) {
									String result = root.getString("result");
									Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mContext, "上传头像失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(mContext, "图片上传失败，请稍后重试",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}

					}, new Param("mobilePhone", MyUtils
							.DesString(MyUtils.get_currentUserInfo(mContext)
									.getPhone())), new Param("fileStream",
							photoData));
		}
	}

	/**
	 * 保存用户输入新信息
	 */
	private void saveUpdate() {
		LoadingDialog.openDialog(mContext);
		OkHttpClientManager.postAsyn("http://service.app.example/app/account/suppleInfo",
				new ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						LoadingDialog.closeDialog();
					}

					@Override
					public void onResponse(String response) {
						LoadingDialog.closeDialog();
						JSONObject root;
						try {
							root = new JSONObject(response);
							// Status is read with getInt here, unlike the string comparisons in
							// the upload callbacks; only 0 counts as success.
							int status = root.getInt("status");
							if (status == 0) {
								Toast.makeText(mContext, "修改信息成功", Toast.LENGTH_SHORT).show();
								// The stored name is the EditText value passed through
								// MyUtils.EncString, written to the local row whose userId matches
								// the current user.
								ContentValues cv = new ContentValues();
								cv.put("name", MyUtils
										.EncString(et_myinfo_username_update
												.getText().toString()));
								MyUtils.updateSqlite(
										mContext,
										cv,
										"userId = ?",
										new String[] { MyUtils
												.get_currentUserInfo(mContext)
												.getUserId() });
								
								// getInfo then reloads all fields from the server, so the labels
								// show what the server stored, not only what was typed.
								getInfo();
							} else {
								Toast.makeText(mContext, "修改信息失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Param("brokerId", MyUtils.DesString(MyUtils
						.get_currentUserInfo(mContext).getBrokerId())),
				new Param("userName", et_myinfo_username_update.getText()
						.toString()), new Param("selfInfo", et_input_intr
						.getText().toString()));
	}
}
