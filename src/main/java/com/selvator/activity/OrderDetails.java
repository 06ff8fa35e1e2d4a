/*
 * Shows one trade record, loaded by the trade id passed in the launching intent, and lets the user
 * upload a certificate image while the order is in status "0". onCreate fixes two file locations,
 * binds the views and posts the detail request; the reply fills the labels and decides whether the
 * upload button is visible. The button opens a camera-or-gallery dialog, and each choice returns
 * through onActivityResult into a crop request. The crop result triggers upload, which reads the
 * cropped file at imagePath and posts it with tradeId; a status "0" reply closes the screen.
 */
package com.selvator.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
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
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetails extends BaseExitActivity implements View.OnClickListener {
	private Context mContext;
	private ImageView iv_back;
	private TextView tv_order_detail_name,tv_order_detail_username,tv_end_date,
	tv_order_detail_account,tv_order_detail_rate,tv_order_detail_deadline,
	tv_order_detail_benifit,tv_order_state;
	private Button btn_order_detail;
	/**
	 * Read once in onCreate and sent with both the detail request and the upload request.
	 */
	private String tradeId;//交易记录id
	/**
	 * Overwritten by each detail response and used only to fill the amount label.
	 */
	private String transactionAmount;//充值金额
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		mContext = this;
		// The camera writes its full photo to this file and the camera crop path reads it back, so
		// it must be set before the dialog can be used.
		tempFile = new File(Environment.getExternalStorageDirectory(),"avatarImage.jpg");
		// 图像保存路径
		imagePath = MyUtils.getPictureImgSaveDir(this)+"avatarImage.jpg";
		// getExtras() is dereferenced directly, so the launching intent must carry an extras
		// bundle holding the key "id".
		tradeId = getIntent().getExtras().getString("id");
		initView();
		getOrderDetail();
	}
	private void getOrderDetail() {
		// Every path of the callback closes this dialog again: onError always does, and onResponse
		// does so as its first step.
		LoadingDialog.openDialog(mContext);
		OkHttpClientManager.postAsyn("http://service.example/app/tradeRecord/detailOfAdviser",
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						LoadingDialog.closeDialog();
					}
					@Override
					public void onResponse(String response) {
						LoadingDialog.closeDialog();
						// An empty body leaves every label as the layout defined it.
						if(!TextUtils.isEmpty(response)){
							try {
								JSONObject json = new JSONObject(response);
								// All getString calls run before any setText, so one missing key
								// throws JSONException and no label is updated at all; every key
								// must sit in the nested detailOfAdviser object, not in the root.
								JSONObject detailJson = json.getJSONObject("detailOfAdviser");
								String expectedIncome = detailJson.getString("expectedIncome");
								transactionAmount = detailJson.getString("transactionAmount");
								String strDate = detailJson.getString("incomeEndDate");
								String expectedRate = detailJson.getString("expectedRate");
								String userName = detailJson.getString("userName");
								String productName = detailJson.getString("productName");
								String investmentDeadline = detailJson.getString("investmentDeadline");
								detailJson.getString("productId");
								String orderStatus = detailJson.getString("orderStatus");
								// Only status "0" shows the upload button; a code other than "0",
								// "1" or "2" leaves both the state text and the button visibility
								// as they were.
								if(orderStatus.equals("0")){
									tv_order_state.setText("待签约");
									btn_order_detail.setVisibility(View.VISIBLE);
								}else if(orderStatus.equals("1")){
									tv_order_state.setText("已支付");
									btn_order_detail.setVisibility(View.GONE);
								}else if(orderStatus.equals("2")){
									tv_order_state.setText("已完成");
									btn_order_detail.setVisibility(View.GONE);
								}
								// Fixed unit suffixes are appended to the raw strings, e.g. a
								// deadline of "12" is shown as "12个月" and an amount of "5000" as
								// "5000元".
								tv_order_detail_deadline.setText(investmentDeadline+"个月");
								tv_order_detail_name.setText(productName);
								tv_order_detail_username.setText(userName);
								tv_order_detail_account.setText(transactionAmount+"元");
								tv_order_detail_rate.setText(expectedRate+"%");
								tv_end_date.setText(strDate);
								tv_order_detail_benifit.setText(expectedIncome+"元");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
		},
		new Param("tradeId",tradeId));
		
		
	}
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_order_detail_name = (TextView) findViewById(R.id.tv_order_detail_name);
		tv_order_detail_username = (TextView) findViewById(R.id.tv_order_detail_username);
		tv_order_detail_account = (TextView) findViewById(R.id.tv_order_detail_account);
		tv_order_detail_rate = (TextView) findViewById(R.id.tv_order_detail_rate);
		tv_order_detail_deadline = (TextView) findViewById(R.id.tv_order_detail_deadline);
		tv_order_detail_benifit = (TextView) findViewById(R.id.tv_order_detail_benifit);
		tv_end_date = (TextView) findViewById(R.id.tv_end_date);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
		btn_order_detail = (Button) findViewById(R.id.btn_order_detail);
		iv_back.setOnClickListener(this);
		btn_order_detail.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only the back image and the upload button register this listener, so any other id falls
		// to the empty default.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_order_detail:
			showDialog();
			break;
		default:
			break;
		}
		
	}
	
	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("上传凭证")
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// EXTRA_OUTPUT makes the camera save its photo to tempFile, which the
						// PHOTO_REQUEST_TAKEPHOTO result branch then hands to the cropper.
						dialog.dismiss();
						// 吊起系统相机
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 指定头像图片临时文件路径
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(tempFile));
						// 吊起系统相机
						startActivityForResult(intentFromCapture,
								PHOTO_REQUEST_TAKEPHOTO);

					}
				})
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 吊起相册
						Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
								null);
						// Picking from the external image store returns the chosen item's content
						// URI as the result intent's data.
						intentFromGallery.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intentFromGallery,
								PHOTO_REQUEST_GALLERY);

					}
				}).show();

	}
	/**
	 * The three request codes must stay distinct because onActivityResult routes each result by
	 * its code alone.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private String imagePath;
	 File tempFile ;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 拍照
		case PHOTO_REQUEST_TAKEPHOTO:
			// Only the camera branch checks resultCode; the gallery and crop branches go on
			// whenever data is non-null.
			if (resultCode == RESULT_OK) {
				// 240 becomes both outputX and outputY, asking the cropper for a 240 by 240 image.
				startPhotoZoom(Uri.fromFile(tempFile), 240);
			}
			
			break;
		// 如果是调用相册
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				// This overload does not use its URI argument; it reads the URI from data again
				// itself.
				startPhotoZoom(data.getData(), 240,data);
			}
			break;
		
		case PHOTO_REQUEST_CUT:
			if (data != null){
				try {
					// An IOException from upload is only logged, and the screen stays as it is
					// with no message.
					upload(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	private void upload(Intent data) throws IOException {
		if(data != null){
			data.getExtras();
			// The picture is read from imagePath, where both crop requests were told to save their
			// output, and MyUtils.bitmapToString turns it into the string sent as
			// signedCertificate.
			String payCertificate = MyUtils.bitmapToString(imagePath);
			LoadingDialog.openDialog(mContext);
			OkHttpClientManager.postAsyn("http://service.example/app/tradeRecord/recharge",
					new ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
							LoadingDialog.closeDialog();
						}
						@Override
						public void onResponse(String response) {
							LoadingDialog.closeDialog();
							try {
								JSONObject json =new JSONObject(response);
								// Status "0" counts as success and closes this screen; any other
								// status keeps it open, and a body that cannot be parsed gets its
								// own message.
								if(json.getString("status").equals("0")){
									Toast.makeText(mContext, "上传凭证成功", Toast.LENGTH_SHORT).show();
									finish();
								}else{
									Toast.makeText(mContext, "上传凭证失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(mContext, "图片上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
			},
			new Param("tradeId",tradeId),
			new Param("signedCertificate",payCertificate));
			
		}
	}
	/**
	 * Builds the crop request for the camera photo saved in tempFile; unlike the gallery variant
	 * it sets no aspect ratio and no output format.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		// Crop output goes to imagePath, the same file that upload later reads.
		intent.putExtra("output", Uri.parse("file://" +imagePath));
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	/**
	 * Gallery variant: checks the result intent, turns its content URI into a file path through
	 * MyUtils.uri2filePath and crops that file with a fixed 1:1 aspect and JPEG output; a null
	 * intent or URI shows an error and starts no crop.
	 */
	private void startPhotoZoom(Uri uri, int size, Intent data) {
		if (data == null) {
			Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
			return;
		}
		// 获得图片的uri
		uri = data.getData();
		if (uri == null) {
			Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
			return;
		}
		String path = MyUtils.uri2filePath(uri, this);
		// 开始对图片进行裁剪处理
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra("crop", "true");
		intent.setDataAndType(Uri.parse("file://" + path), "image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("output", Uri.parse("file://" +imagePath));// 裁剪所生成的图片文件所保存的路径
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

}
