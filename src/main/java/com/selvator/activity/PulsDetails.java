/*
 * Shows the signed-in broker's business card and shares it to WeChat. onCreate builds the views,
 * starts an asynchronous card request and registers the shared WeChat API handle. The response
 * fills the text fields and the avatar, sets a level badge from the score, and stores name, phone
 * and picture in fields. The share dialog later reads those fields, so a share made before the
 * response arrives sends empty values. Each share runs on a new thread that builds a webpage
 * message, picks a thumbnail and sends it to a friend chat or to the timeline.
 */
package com.selvator.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvator.BaseExitActivity;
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

/**
 * 我的名片图片
 */
public class PulsDetails extends BaseExitActivity implements View.OnClickListener {
	/**
	 * Static, so every instance shares one handle; share_url reads it on worker threads, so it
	 * must be set in onCreate before any share.
	 */
	public static IWXAPI wxapi;
	private LinearLayout compile;
	private android.app.AlertDialog shareDialog;
	private Button session;
	private Button timeline;
	private String pic;
	private WXMediaMessage msg;
	private ImageView plus_ima_tx;
	private String name, phone;
	private TextView puls_name;
	/** 手机 */
	private TextView puls_phone;
	/** 微信 */
	private TextView puls_weixin;
	private TextView puls_gender;
	/** 身份证号 */
	private TextView puls_id_card_cert;
	/** 直线电话 */
	private TextView puls_direct_line_phone;
	/** 邮箱 */
	private TextView puls_email;
	private TextView puls_standard_name;
	/** 机构 */
	private TextView puls_rganization;
	/** 服务区域 */
	private TextView puls_service_area;
	/** 从业年限 */
	private TextView puls_service_years;
	/** 擅长业务 */
	private TextView puls_business_expertise;
	/** 自我介绍 */
	private TextView puls_self_introduction;
	/** 分享 */
	private ImageView iv_invitation_share;
	private TextView frame_text;
	private ImageView iv_invitation_back;
	private ImageView puls_score;
	/**
	 * Filled from the response before score() runs; until then the badge stays at its layout
	 * default.
	 */
	int score = 0;
	int shareto = 0;
	/**
	 * Hint toggle state: 0 means the hint text is showing, 1 means it is hidden; frame() flips
	 * between the two.
	 */
	int hintHidden = 0;

	/**
	 * getData only queues an asynchronous request, so the WeChat registration after it still runs
	 * before any response or click.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puls_details);
		initView();
		getData();// 获取名片详情

		wxapi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
		wxapi.registerApp("WECHAT_APP_ID");

	}

	private void getData() {
		LoadingDialog.openDialog(this);
		// Posts the broker id from the stored user info, passed through MyUtils.DesString, and
		// shows a loading dialog that both callbacks close.
		OkHttpClientManager
				.postAsyn(
						"http://service.advisor.example/app/visting/myCardDetail",
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								LoadingDialog.closeDialog();
								e.printStackTrace();
							}

							@Override
							public void onResponse(String response) {
								LoadingDialog.closeDialog();
								try {
									JSONObject json = new JSONObject(response);
									System.out.println("details" + response);
									// All card fields sit under the "result" object. Each
									// getString throws if its key is missing, and the catch then
									// skips every field read or set after it.
									json = json.getJSONObject("result");
									pic = json
											.getString("head_pic");// 头像
									name = json
											.getString("real_name");// 名字
									phone = json
											.getString("mobile_phone");// 手机

									String we_chat = json.getString("we_chat");// 微信
									String service_years = json
											.getString("service_years");// 服务年限

									String service_area = json
											.getString("service_area");// 服务地区

									String business_expertise = json
											.getString("business_expertise");// 擅长业务

									String self_introduction = json
											.getString("self_introduction");// 自我介绍

									String organization = json
											.getString("organization");
									// 机构

									String standard_name = json
											.getString("standard_name");

									String id_card_cert = json
											.getString("id_card_cert");

									String gender = json.getString("gender");

									String direct_line_phone = json
											.getString("direct_line_phone");

									String email = json.getString("email");

									// Stored in the field because score() reads the field and
									// takes no argument.
									score = json.getInt("score");

									System.out.println(name + phone);

									// Starts the avatar load before the text fields are filled,
									// using the picture name just read.
									getHeadPhoto(pic);

									puls_name.setText(name + "");
									score();

									puls_phone.setText(phone);
									puls_weixin.setText(we_chat);
									// Most detail fields get a ":" prefix, which suggests the
									// label sits in a separate view; name, phone and WeChat id are
									// shown bare.
									puls_gender.setText(":" + gender);
									puls_id_card_cert.setText(":"
											+ id_card_cert);
									puls_direct_line_phone.setText(":"
											+ direct_line_phone);
									puls_email.setText(":" + email);
									puls_standard_name.setText(":"
											+ standard_name);
									puls_rganization.setText(":" + organization);
									puls_service_area.setText(":"
											+ service_area);
									puls_service_years.setText(":"
											+ service_years);
									puls_business_expertise.setText(":"
											+ business_expertise);
									puls_self_introduction.setText(":"
											+ self_introduction);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						},
						new OkHttpClientManager.Param("brokerId", MyUtils
								.DesString(MyUtils.get_currentUserInfo(this)
										.getBrokerId())));
	}

	/**
	 * Maps the score to one of fifteen badge drawables using open ranges checked in order. For
	 * example, 12000 passes the test 10001 < 12000 < 15000 and gets m_1. A score of 0 or below
	 * matches no branch and leaves the current background.
	 */
	public void score() {
		if (score > 0 && score < 1000) {
			puls_score.setBackgroundResource(R.drawable.b_1);
		} else if (score > 1001 && score < 5000) {
			puls_score.setBackgroundResource(R.drawable.b_2);
		} else if (score > 5001 && score < 10000) {
			puls_score.setBackgroundResource(R.drawable.b_3);
		} else if (score > 10001 && score < 15000) {
			puls_score.setBackgroundResource(R.drawable.m_1);
		} else if (score > 15001 && score < 20000) {
			puls_score.setBackgroundResource(R.drawable.m_2);
		} else if (score > 20001 && score < 50000) {
			puls_score.setBackgroundResource(R.drawable.m_3);
		} else if (score > 50001 && score < 100000) {
			puls_score.setBackgroundResource(R.drawable.g_1);
		} else if (score > 100001 && score < 150000) {
			puls_score.setBackgroundResource(R.drawable.g_2);
		} else if (score > 150001 && score < 200000) {
			puls_score.setBackgroundResource(R.drawable.g_3);
		} else if (score > 200001 && score < 300000) {
			puls_score.setBackgroundResource(R.drawable.c_1);
		} else if (score > 300001 && score < 500000) {
			puls_score.setBackgroundResource(R.drawable.c_2);
		} else if (score > 500001 && score < 700000) {
			puls_score.setBackgroundResource(R.drawable.c_3);
		} else if (score > 700001 && score < 1000000) {
			puls_score.setBackgroundResource(R.drawable.i_1);
		} else if (score > 1000001 && score < 1500000) {
			puls_score.setBackgroundResource(R.drawable.i_2);
		} else if (score > 1500001 && score < 3000000) {
			puls_score.setBackgroundResource(R.drawable.i_3);
		}
	}

	@SuppressLint("NewApi")
	private void getHeadPhoto(String pic) {
		// Clears the background so only the image source shows, whether that is the placeholder or
		// the downloaded avatar.
		plus_ima_tx.setBackground(null);// 设置头像默认背景为空
		// With no picture name, the local placeholder is shown. Otherwise the name is appended to
		// the image host path and loaded through OkHttpClientManager.
		if (pic == null || pic.equals("")) {
			plus_ima_tx
					.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_user_head_portrait_bg));

		} else {
			String image_url = "http://image.advisor.example/card/" + pic;// 头像的地址
			OkHttpClientManager.displayImage(plus_ima_tx, image_url);
		}
	}

	/**
	 * Binds every view and listener. It must run before getData, whose callback writes to these
	 * fields.
	 */
	public void initView() {
		plus_ima_tx = (ImageView) findViewById(R.id.plus_ima_tx);

		puls_name = (TextView) findViewById(R.id.puls_name);
		puls_phone = (TextView) findViewById(R.id.puls_phone);
		puls_weixin = (TextView) findViewById(R.id.puls_weixin);
		puls_gender = (TextView) findViewById(R.id.puls_gender);
		puls_id_card_cert = (TextView) findViewById(R.id.puls_id_card_cert);
		puls_direct_line_phone = (TextView) findViewById(R.id.puls_direct_line_phone);
		puls_email = (TextView) findViewById(R.id.puls_email);
		puls_standard_name = (TextView) findViewById(R.id.puls_standard_name);
		puls_rganization = (TextView) findViewById(R.id.puls_rganization);
		puls_service_area = (TextView) findViewById(R.id.puls_service_area);
		puls_service_years = (TextView) findViewById(R.id.puls_service_years);
		puls_business_expertise = (TextView) findViewById(R.id.puls_business_expertise);
		puls_self_introduction = (TextView) findViewById(R.id.puls_self_introduction);

		puls_score = (ImageView) findViewById(R.id.puls_score);
		iv_invitation_share = (ImageView) findViewById(R.id.iv_invitation_share);
		iv_invitation_back = (ImageView) findViewById(R.id.iv_invitation_back);
		compile = (LinearLayout) findViewById(R.id.compile);

		frame_text = (TextView) findViewById(R.id.frame_text);
		// All three clickable views share this activity as their listener, and onClick tells them
		// apart by view id.
		compile.setOnClickListener(this);
		iv_invitation_share.setOnClickListener(this);
		iv_invitation_back.setOnClickListener(this);

	}

	/**
	 * Each click on the compile area flips the hint's visibility and the counter together: 0 hides
	 * it and stores 1, then 1 shows it and stores 0.
	 */
	public void frame() {
		if (hintHidden == 0) {
			frame_text.setVisibility(View.GONE);
			hintHidden = 1;
		} else if (hintHidden == 1) {
			frame_text.setVisibility(View.VISIBLE);
			hintHidden = 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_invitation_back:
			finish();
			break;
		case R.id.iv_invitation_share:
			AlerDialog();
			break;
		case R.id.compile:
			frame();
			break;

		}
	}
	/**
	 * Builds the share chooser. The two buttons pass 0 (friend chat) or 1 (timeline) to share_url,
	 * then close the dialog.
	 */
	public void AlerDialog() {
		// 添加选择框
		shareDialog = new AlertDialog.Builder(PulsDetails.this).create();
		// The custom layout is set on the window after show(), so it replaces the dialog's default
		// content; the buttons are then looked up in that window.
		shareDialog.show();
		Window window = shareDialog.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.share_popup);
		session = (Button) window.findViewById(R.id.session);// 微信好友分享
		timeline = (Button) window.findViewById(R.id.timeline);// 朋友圈分享

		session.setOnClickListener(new View.OnClickListener() {// 微信好友分享

			@Override
			public void onClick(View v) {
				System.out.println("shareto" + shareto);
				share_url(0);
				shareDialog.cancel();
			}
		});
		timeline.setOnClickListener(new View.OnClickListener() {
			// 朋友圈分享

			@Override
			public void onClick(View v) {
				System.out.println("shareto" + shareto);
				share_url(1);
				shareDialog.cancel();
			}
		});
	}

	/**
	 * Makes a request id from an optional prefix and the current milliseconds. For example,
	 * "webpage" becomes "webpage" followed by the millisecond digits, and null gives just the
	 * digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 图片转换
	 */
	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		// Compresses to PNG in memory. The bitmap is recycled only when asked and only after
		// compress has written its bytes, so the returned array stays valid.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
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
	 * 图文分享 通过url、title、内容、图片进行分享
	 * 
	 * @param shareto 0 微信好友，1 朋友圈
	 */
	public void share_url(int shareto) {
		// Any value other than 0 or 1 does nothing.
		if (shareto == 0) {// 微信好友分享
			// Runs on a worker thread because the thumbnail download below opens a network stream,
			// which Android forbids on the main thread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						WXWebpageObject webPage = new WXWebpageObject();
						webPage.webpageUrl = "http://service.advisor.example"
								+ "/app/visting/shareMyCard?brokerId="
								+ MyUtils.DesString(MyUtils
										.get_currentUserInfo(PulsDetails.this)
										.getBrokerId());
						// Writes the shared msg field, so two quick shares on separate threads can
						// overwrite each other's message.
						msg = new WXMediaMessage(webPage);
						msg.title = name;
						// For a friend chat the name is the title and the description lists name
						// and phone on two lines.
						msg.description = "姓名：" + name + "\n" + "手机号：" + phone;
						// With no avatar name, the bundled placeholder is decoded as the thumbnail
						// and no download happens.
						if (pic == null || pic.equals("")) {// 没有分享图片的时候设置默认图片
							Bitmap thumb = BitmapFactory.decodeResource(
									PulsDetails.this.getResources(),
									R.drawable.ic_user_head_portrait_bg);
							msg.setThumbImage(thumb);

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;// 好友分享
							System.out.println("++++++++++++=" + wxapi);
							wxapi.sendReq(req);
						} else {
							System.out.println("pic2222222222222" + pic);
							String image_url = "http://image.advisor.example/card/"
									+ pic;// 头像的地址
							WXImageObject imgObj = new WXImageObject();
							imgObj.imageUrl = image_url;
							// Downloads the full avatar synchronously; a failed download or decode
							// ends in the catch, and nothing is sent.
							InputStream in = new URL(image_url).openStream();
							Bitmap thumb = BitmapFactory.decodeStream(in);// 获取图片
							in.close();

							// The thumbnail is scaled to 150×150 whatever the source size.
							msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));// 设置分享图片

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;// 好友分享
							System.out.println("++++++++++++=" + wxapi);
							wxapi.sendReq(req);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();

		} else if (shareto == 1) {// 朋友圈分享
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						WXWebpageObject webPage = new WXWebpageObject();
						webPage.webpageUrl = "http://service.advisor.example"
								+ "/app/visting/shareMyCard?brokerId="
								+ MyUtils.DesString(MyUtils
										.get_currentUserInfo(PulsDetails.this)
										.getBrokerId());
						msg = new WXMediaMessage(webPage);
						// For the timeline, name and phone go into the title, and no description
						// is set.
						msg.title = "姓名：" + name + "\n" + "手机号：" + phone;
						if (pic == null || pic.equals("")) {
							Bitmap thumb = BitmapFactory.decodeResource(
									PulsDetails.this.getResources(),
									R.drawable.ic_user_head_portrait_bg);
							msg.setThumbImage(thumb);

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈分享
							System.out.println("++++++++++++=" + wxapi);
							wxapi.sendReq(req);
						} else {
							String image_url = "http://image.advisor.example/card/"
									+ pic;// 头像的地址
							WXImageObject imgObj = new WXImageObject();
							imgObj.imageUrl = image_url;
							InputStream in = new URL(image_url).openStream();
							Bitmap thumb = BitmapFactory.decodeStream(in);
							in.close();
							msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈分享
							System.out.println("++++++++++++=" + wxapi);
							wxapi.sendReq(req);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			thread.start();
		}
	}
}
