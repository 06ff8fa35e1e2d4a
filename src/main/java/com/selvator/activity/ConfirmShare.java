/*
 * Lets the user share their own card to a WeChat chat or timeline. The back button closes the
 * screen. The pay button first posts the broker id to a used-share endpoint and opens the
 * share-target dialog only when the reply's status is "1". The share button opens the same dialog
 * at once. Each dialog button starts a background thread that builds a webpage message linking to
 * the card. The link carries type=3 on the VIP path and type=2 on the common path. The thread adds
 * a thumbnail and sends the message through the static wxapi registered in onCreate.
 */
package com.selvator.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.selvator.R;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ConfirmShare extends Activity implements View.OnClickListener {
	/**
	 * Static so the share threads can reach it. It is replaced every time this activity is
	 * created.
	 */
	public static IWXAPI wxapi;
	private ImageView confirm_back;
	/**
	 * session and timeline are reassigned each time a dialog is built, so they point at the
	 * buttons of the most recent dialog.
	 */
	private Button confirm_pay, session, timeline,cinfirm_share;
	private RadioButton radiobutton;
	private AlertDialog shareDialog;
	Context context = this;
	
	/**
	 * Filled from the launching intent's extras and used only to compose the shared message text
	 * and thumbnail URL.
	 */
	private String standardName,businessExpertise,name,pic;
	/**
	 * Written by whichever share thread runs. Each share builds a new message and assigns it here
	 * before sending.
	 */
	private WXMediaMessage msg;

	/**
	 * The launching intent must carry an extras bundle. A missing key leaves its field null, and
	 * Java string concatenation then renders it as "null" in the message text.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_share);

		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
		standardName = getIntent().getExtras().getString("standardName");
		businessExpertise =  getIntent().getExtras().getString("businessExpertise");
		name = getIntent().getExtras().getString("name");
		pic = getIntent().getExtras().getString("pic");
		init();
	}

	/**
	 * Opens the loading dialog and posts the brokerId parameter. Both callbacks close the dialog
	 * before doing anything else. A JSON parse error or a missing "status" key is only printed.
	 */
	public void useShareCoupon() {
		LoadingDialog.openDialog(this);
		String url = "http://api.sharecard.example/app/visting/usedShare";
		OkHttpClientManager.postAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						LoadingDialog.closeDialog();
						e.printStackTrace();
					}

					@Override
					public void onResponse(String arg0) {
						LoadingDialog.closeDialog();
						
						try {
							JSONObject result = new JSONObject(arg0);
							String status = result.getString("status");
						

							// Status "1" opens the VIP share dialog. "2", "3" and "4" each show a
							// different toast. Any other value does nothing visible.
							if (status.equals("1")) {
								AlerDialogVIP();
							} else if (status.equals("2")) {
								Toast.makeText(context, "分享失败！", Toast.LENGTH_SHORT).show();
							}else if (status.equals("3")) {
								Toast.makeText(context, "请先购买分享券！", Toast.LENGTH_SHORT).show();
							}else if (status.equals("4")) {
								Toast.makeText(context, "错误的用户", Toast.LENGTH_SHORT).show();
							}
							

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new OkHttpClientManager.Param("brokerId", MyUtils.DesString(MyUtils.get_currentUserInfo(ConfirmShare.this).getBrokerId())));
	}

	/**
	 * Only the three screen buttons get listeners here. The session and timeline buttons belong to
	 * the dialog layout and are bound when a dialog is built.
	 */
	public void init() {
		confirm_pay = (Button) findViewById(R.id.confirm_pay);
		confirm_pay.setOnClickListener(this);
		radiobutton = (RadioButton) findViewById(R.id.confirm_radiobutton);
		confirm_back = (ImageView) findViewById(R.id.confirm_back);
		confirm_back.setOnClickListener(this);
		cinfirm_share = (Button) findViewById(R.id.cinfirm_share);
		cinfirm_share.setOnClickListener(this);
	}
	
	
	/**
	 * The dialog is shown before its window content is replaced, because AlertDialog installs its
	 * own layout when first shown. The buttons must therefore be looked up through the window
	 * afterwards.
	 */
	public void AlerDialogVIP() {
		shareDialog = new AlertDialog.Builder(this).create();
		shareDialog.show(); // 显示对话框
		Window window = shareDialog.getWindow();
		window.setContentView(R.layout.alertdialog_vip);
		session = (Button) window.findViewById(R.id.AlerDialog_pay_to_wechat);
		timeline = (Button) window.findViewById(R.id.AlerDialog_share_to_wechat);
		
		// Chat target (scene 0). Cancelling right after the call does not wait for the share,
		// since VipShare_url only starts a thread.
		session.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VipShare_url(0);
				shareDialog.cancel();
				
			}
		});
		timeline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VipShare_url(1);
				shareDialog.cancel();				
			}
		});
 
	}
	/**
	 * Same layout and button wiring as AlerDialogVIP, but routes to CommonShare_url and is reached
	 * without the server check.
	 */
	public void AlerDialog() {
		shareDialog = new AlertDialog.Builder(this).create();
		shareDialog.show(); // 显示对话框
		Window window = shareDialog.getWindow();
		window.setContentView(R.layout.alertdialog_vip);
		session = (Button) window.findViewById(R.id.AlerDialog_pay_to_wechat);
		timeline = (Button) window.findViewById(R.id.AlerDialog_share_to_wechat);
		
		session.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonShare_url(0);
				shareDialog.cancel();
				
			}
		});
		timeline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonShare_url(1);
				shareDialog.cancel();				
			}
		});
 
	}

	/**
	 * Compresses the bitmap to PNG, where the quality argument of 100 has no effect because PNG is
	 * lossless. Recycling happens after compress has written all bytes to the stream, so the
	 * returned array stays valid.
	 */
	private byte[] bmpToByteArray(final Bitmap bmp,final boolean needRecycle){
		ByteArrayOutputStream output=new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Appends the current milliseconds to the type so each request gets a distinct transaction id.
	 * For example, "webpage" at 12345 ms gives "webpage12345", and null gives just "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * shareto 0 sends to a chat (WXSceneSession) with separate title and description. shareto 1
	 * sends to the timeline (WXSceneTimeline). Any other value does nothing. The work runs on a
	 * new thread because URL.openStream performs network I/O, which Android forbids on the main
	 * thread.
	 */
	public void VipShare_url(int shareto){
		if(shareto==0){
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						WXWebpageObject	webpage = new WXWebpageObject();
						// The link embeds the transformed broker id and type=3, the VIP variant;
						// CommonShare_url uses type=2.
						webpage.webpageUrl = "http://api.sharecard.example/app/visting/shareMyCard?brokerId="+MyUtils.DesString(MyUtils.get_currentUserInfo(ConfirmShare.this).getBrokerId())+"&type=3";
						msg = new WXMediaMessage(webpage);
						msg.title = name+"的理财师名片";
						msg.description = "业务特长："+businessExpertise+"\n任职机构"+standardName;
					// A non-empty pic is fetched from the card image host and scaled to 150x150.
					// Otherwise the bundled logo is used unscaled as the thumbnail.
					if (pic != null && !pic.equals("")) {
							String url = "http://img.sharecard.example/card/" + pic;
							WXImageObject	imageObject = new WXImageObject();		
							imageObject.imageUrl = url;
							URL picURL;
							Bitmap thumb ;
							picURL = new URL(url);
							InputStream in = picURL.openStream();
							// If decoding fails and returns null, createScaledBitmap throws, and
							// the catch below drops the share without sending.
							thumb = BitmapFactory.decodeStream(in);
							in.close();
							msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							// Each request gets a "webpage"-prefixed transaction id built from the
							// current time.
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							wxapi.sendReq(req);
						} else {
							Bitmap thumb = BitmapFactory.decodeResource(
									getResources(), R.drawable.logo_shareto_wechat);
							msg.setThumbImage(thumb);
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							System.out.println("++++++++++++="+ wxapi);
							wxapi.sendReq(req);
						} 

					} catch (Exception e) {
						// Failures in building the link, downloading, decoding or sending are only
						// printed, and the user sees no message.
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}else
		if(shareto==1){
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						WXWebpageObject	webpage = new WXWebpageObject();
						webpage.webpageUrl = "http://api.sharecard.example/app/visting/shareMyCard?brokerId="+MyUtils.DesString(MyUtils.get_currentUserInfo(ConfirmShare.this).getBrokerId())+"&type=3";
						msg = new WXMediaMessage(webpage);
						// The timeline variant puts all card text into the title, joined by
						// newlines, and sets no description.
						msg.title = name+"的理财师名片\n"+"业务特长："+businessExpertise+"\n任职机构"+standardName;
					if (pic != null && !pic.equals("")) {
							String url = "http://img.sharecard.example/card/" + pic;
							WXImageObject	imageObject = new WXImageObject();		
							imageObject.imageUrl = url;
							URL picURL;
							Bitmap thumb ;
							picURL = new URL(url);
							InputStream in = picURL.openStream();
							thumb = BitmapFactory.decodeStream(in);
							in.close();
							msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
							wxapi.sendReq(req);
						} else {
							Bitmap thumb = BitmapFactory.decodeResource(
									getResources(), R.drawable.logo_shareto_wechat);
							msg.setThumbImage(thumb);
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
							wxapi.sendReq(req);
						} 

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}
	/**
	 * Mirrors VipShare_url with type=2 in the link and without the institution line. shareto 0
	 * goes to a chat, 1 goes to the timeline, and any other value does nothing.
	 */
	public void CommonShare_url(int shareto){
		if(shareto==0){
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						WXWebpageObject	webpage = new WXWebpageObject();
						webpage.webpageUrl = "http://api.sharecard.example/app/visting/shareMyCard?brokerId="+MyUtils.DesString(MyUtils.get_currentUserInfo(ConfirmShare.this).getBrokerId())+"&type=2";
						msg = new WXMediaMessage(webpage);
						msg.title = name+"的理财师名片";
						msg.description = "业务特长："+businessExpertise;
					if (pic != null && !pic.equals("")) {
							String url = "http://img.sharecard.example/card/" + pic;
							WXImageObject	imageObject = new WXImageObject();		
							imageObject.imageUrl = url;
							URL picURL;
							Bitmap thumb ;
							picURL = new URL(url);
							InputStream in = picURL.openStream();
							thumb = BitmapFactory.decodeStream(in);
							in.close();
							msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							wxapi.sendReq(req);
						} else {
							Bitmap thumb = BitmapFactory.decodeResource(
									getResources(), R.drawable.logo_shareto_wechat);
							msg.setThumbImage(thumb);
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							System.out.println("++++++++++++="+ wxapi);
							wxapi.sendReq(req);
						} 

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}else
		if(shareto==1){
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						WXWebpageObject	webpage = new WXWebpageObject();
						webpage.webpageUrl = "http://api.sharecard.example/app/visting/shareMyCard?brokerId="+MyUtils.DesString(MyUtils.get_currentUserInfo(ConfirmShare.this).getBrokerId())+"&type=2";
						msg = new WXMediaMessage(webpage);
						// Timeline variant: name and expertise are joined into the title, with no
						// description.
						msg.title = name+"的理财师名片\n"+"业务特长："+businessExpertise;
					if (pic != null && !pic.equals("")) {
							String url = "http://img.sharecard.example/card/" + pic;
							WXImageObject	imageObject = new WXImageObject();		
							imageObject.imageUrl = url;
							URL picURL;
							Bitmap thumb ;
							picURL = new URL(url);
							InputStream in = picURL.openStream();
							thumb = BitmapFactory.decodeStream(in);
							in.close();
							msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));
							
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
							wxapi.sendReq(req);
						} else {
							Bitmap thumb = BitmapFactory.decodeResource(
									getResources(), R.drawable.logo_shareto_wechat);
							msg.setThumbImage(thumb);
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
							wxapi.sendReq(req);
						} 

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.confirm_back:
			finish();
			break;
		// 支付
		case R.id.confirm_pay:
			useShareCoupon();
			
			break;
		
		case R.id.cinfirm_share:
			AlerDialog();
			
			break;
		default:
			break;
		}
	}
}
