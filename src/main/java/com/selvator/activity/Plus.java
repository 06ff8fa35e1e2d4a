/*
 * Shows the logged-in broker's business card and shares it to WeChat. onCreate binds the views,
 * posts the broker id to the card-detail service and registers the static wxapi. The reply fills
 * the text views, loads the avatar and picks a score badge. The share icon opens a dialog whose
 * two buttons call share_url with 0 (chat session) or 1 (timeline). share_url builds a web-page
 * message on a background thread, pointing at the card-share URL with a 150x150 avatar thumbnail
 * or the bundled default, and sends it through wxapi. The name, phone and pic fields saved from
 * the reply feed that message, so sharing before the reply arrives uses whatever they hold then,
 * which is null at first.
 */
package com.selvator.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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

public class Plus extends BaseExitActivity implements View.OnClickListener {
	private Button session, timeline;
	private ImageView plus_ima_tx, ima_score, iv_invitation_back,
			iv_plus_share;
	private TextView puls_name, puls_phone, puls_weixin, standard_name,
			organization, service_area, service_years, business_expertise; // 展现用户基本信息
	private Button btn_personal_setting;
	private AlertDialog shareDialog;
	/**
	 * Static, so it is shared by every instance; each onCreate replaces it, and share_url sends
	 * through whichever instance was set last.
	 */
	public static IWXAPI wxapi; // IWXAPI 是第三方app和微信通信的openapi接口
	/**
	 * Set by the detail reply and read later by the share threads, which run off the main thread.
	 */
	private String pic, name, phone; // 头像、姓名、电话
	/**
	 * Starts at 0, which matches no badge range, so no badge is set until the reply arrives.
	 */
	int score = 0;// 用户积分
	int shareto = 0;
	/**
	 * Rebuilt by every share thread before it sends the request.
	 */
	private WXMediaMessage msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_plus);
		// 获取UIview 控件
		initView();
		// 获取数据并显示
		getData();
		// Must be created and registered before share_url runs, because every branch there calls
		// wxapi.sendReq.
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxapi.registerApp("YOUR_WECHAT_APP_ID");

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 个人设置
		case R.id.pl_personal_setting:
			intent = new Intent(Plus.this, PulsDetails.class);
			startActivity(intent);
			break;
		// 返回
		case R.id.pl_invitation_back:
			finish();
			break;
		// 分享
		case R.id.plus_icon_who_invitation_share:
			AlerDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * The dialog is shown first and its window content is replaced afterwards, so the two buttons
	 * are looked up in that window and not in the activity layout.
	 */
	public void AlerDialog() {
		/**
		 * 创建分享对话框
		 **/
		shareDialog = new AlertDialog.Builder(this).create();
		shareDialog.show();
		Window window = shareDialog.getWindow();
		// 设置分享布局
		window.setContentView(R.layout.a_pl_shareto);
		session = (Button) window.findViewById(R.id.session);
		timeline = (Button) window.findViewById(R.id.timeline);
		/**
		 * 点击事件会话
		 **/
		session.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("shareto" + shareto);
				// 0 picks the chat-session scene. The dialog closes as soon as the worker thread
				// starts, not when sending finishes.
				share_url(0);
				shareDialog.cancel();
			}
		});
		/**
		 * 点击事件朋友圈
		 **/
		timeline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("shareto" + shareto);
				// 1 picks the timeline scene in share_url.
				share_url(1);
				shareDialog.cancel();
			}
		});

	}

	/**
	 * The brokerId parameter is the current user's broker id passed through MyUtils.DesString; the
	 * reply's "result" object holds the card.
	 */
	private void getData() {

		LoadingDialog.openDialog(this);

		OkHttpClientManager.postAsyn(
				"http://service.brokerapp.example/app/visting/myCardDetail",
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
							JSONObject obj = new JSONObject(response);

							System.out.println("details" + response);

							// Every key is read before any view is set, so a single missing key
							// throws and aborts the whole fill. This includes the values that are
							// read and then discarded. The fields pic, name and phone may already
							// be set when that happens.
							JSONObject objUser = obj.getJSONObject("result");
							// 头像
							pic = objUser.getString("head_pic");
							// 姓名
							name = objUser.getString("real_name");
							// 电话
							phone = objUser.getString("mobile_phone");
							// 微信
							String we_chat = objUser.getString("we_chat");
							// 从业年份
							String service_years = objUser
									.getString("service_years");
							// 服务地区
							String service_area = objUser
									.getString("service_area");
							// 业务专长
							String business_expertise = objUser
									.getString("business_expertise");
							// 个人简介
							objUser.getString("self_introduction");
							// 就职单位
							String organization = objUser
									.getString("organization");
							// 销售标兵称号
							String standard_name = objUser
									.getString("standard_name");
							// 身份证认证
							objUser.getString("id_card_cert");
							// 性别
							objUser.getString("gender");
							// 工作电话
							objUser.getString("direct_line_phone");
							// 电子邮箱
							objUser.getString("email");
							// 积分
							score = objUser.getInt("score");
							System.out.println(name + phone);

							// 筛选显示图片
							getHeadPhoto(pic);

							puls_name.setText(name + "");
							// 判断积分
							score();
							puls_phone.setText(phone);
							puls_weixin.setText(we_chat);
							// Plus.this is needed because the local strings of the same name hide
							// the view fields.
							Plus.this.standard_name.setText(":" + standard_name);
							Plus.this.organization.setText(":" + organization);
							Plus.this.service_area.setText(":" + service_area);
							Plus.this.service_years
									.setText(":" + service_years);
							Plus.this.business_expertise.setText(":"
									+ business_expertise);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new OkHttpClientManager.Param("brokerId", MyUtils
						.DesString(MyUtils.get_currentUserInfo(this)
								.getBrokerId())));// brokerId
	}

	/**
	 * Ranges are half-open: 999 gives score_normal, 1000 gives bronze1, 12000 gives bronze3 and
	 * 600000 gives gold1. A score of 0 or below, or of 3000000 or more, matches no branch and
	 * leaves the previous background in place.
	 */
	public void score() {
		if (score > 0 && score < 1000) {
			ima_score.setBackgroundResource(R.drawable.score_normal);
		} else if (score >= 1000 && score < 5000) {
			ima_score.setBackgroundResource(R.drawable.score_bronze1);
		} else if (score >= 5000 && score < 10000) {
			ima_score.setBackgroundResource(R.drawable.score_bronze2);
		} else if (score >= 10000 && score < 15000) {
			ima_score.setBackgroundResource(R.drawable.score_bronze3);
		} else if (score >= 15000 && score < 20000) {
			ima_score.setBackgroundResource(R.drawable.score_bronze4);
		} else if (score >= 20000 && score < 50000) {
			ima_score.setBackgroundResource(R.drawable.score_bronze5);
		} else if (score >= 50000 && score < 100000) {
			ima_score.setBackgroundResource(R.drawable.score_silver1);
		} else if (score >= 100000 && score < 150000) {
			ima_score.setBackgroundResource(R.drawable.score_silver2);
		} else if (score >= 150000 && score < 200000) {
			ima_score.setBackgroundResource(R.drawable.score_silver3);
		} else if (score >= 200000 && score < 300000) {
			ima_score.setBackgroundResource(R.drawable.score_silver4);
		} else if (score >= 300000 && score < 500000) {
			ima_score.setBackgroundResource(R.drawable.score_silver5);
		} else if (score >= 500000 && score < 700000) {
			ima_score.setBackgroundResource(R.drawable.score_gold1);
		} else if (score >= 700000 && score < 1000000) {
			ima_score.setBackgroundResource(R.drawable.score_gold2);
		} else if (score >= 1000000 && score < 1500000) {
			ima_score.setBackgroundResource(R.drawable.score_gold3);
		} else if (score >= 1500000 && score < 3000000) {
			ima_score.setBackgroundResource(R.drawable.score_gold4);
		}
	}

	/**
	 * The background is cleared first. A non-empty pic is loaded from the card image path; a null
	 * or empty pic shows the default drawable. setBackground needs API level 16, which the lint
	 * suppression covers.
	 */
	@SuppressLint("NewApi")
	private void getHeadPhoto(String pic) {
		plus_ima_tx.setBackground(null);
		if (pic != null && !pic.equals("")) {
			// 在这赋值
			String head_pic = "http://image.brokerapp.example/card/" + pic;
			OkHttpClientManager.displayImage(plus_ima_tx, head_pic);
		} else {
			plus_ima_tx.setImageDrawable(getResources().getDrawable(
					R.drawable.my_morentouxiang));
		}

	}

	public void initView() {
		plus_ima_tx = (ImageView) findViewById(R.id.plus_ima_tx);
		puls_name = (TextView) findViewById(R.id.puls_name);// 名字
		puls_phone = (TextView) findViewById(R.id.puls_phone);// 手机号
		puls_weixin = (TextView) findViewById(R.id.puls_weixin);// 微信
		btn_personal_setting = (Button) findViewById(R.id.pl_personal_setting);// 个人设置
		ima_score = (ImageView) findViewById(R.id.pl_score);
		iv_invitation_back = (ImageView) findViewById(R.id.pl_invitation_back);
		iv_plus_share = (ImageView) findViewById(R.id.plus_icon_who_invitation_share);
		standard_name = (TextView) findViewById(R.id.standard_name);// 销售标兵称号
		organization = (TextView) findViewById(R.id.organization);// 就职单位
		service_area = (TextView) findViewById(R.id.service_area);// 服务地区
		service_years = (TextView) findViewById(R.id.service_years);// 从业年份
		business_expertise = (TextView) findViewById(R.id.business_expertise);// 业务专长
		btn_personal_setting.setOnClickListener(this);
		iv_invitation_back.setOnClickListener(this);
		iv_plus_share.setOnClickListener(this);

	}

	/**
	 * 
	 * 获取消息对于发送请求的唯一表示
	 * 
	 */
	private String buildTransaction(final String type) {

		// Returns the type followed by the current time in milliseconds, for example "webpage"
		// plus the millis. Two calls in the same millisecond return the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();

	}

	/**
	 * PNG is lossless, so the quality of 100 is ignored. When needRecycle is true the caller must
	 * not touch bmp again. The stream is closed after the bytes are copied out.
	 */
	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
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
	 * Values other than 0 and 1 do nothing. Each branch runs on its own thread because the avatar
	 * is read through a blocking URL stream, which Android does not allow on the main thread.
	 */
	public void share_url(int shareto) {// 0好友1朋友圈
		if (shareto == 0) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						// 初始化一个WXWebpageObject对象
						WXWebpageObject web_page = new WXWebpageObject();
						web_page.webpageUrl = "http://service.brokerapp.example/app/visting/shareMyCard?brokerId="
								+ MyUtils.DesString(MyUtils.get_currentUserInfo(
										Plus.this).getBrokerId());
						// 用web_page来初始化msg。
						msg = new WXMediaMessage(web_page);
						// The chat share puts the name in the title and the name and phone in the
						// description; the timeline branch puts both into the title.
						msg.title = Plus.this.name;
						msg.description = "姓名：" + Plus.this.name + "\n手机号："
								+ Plus.this.phone;

						Bitmap thumb = null;

						if (pic != null && !pic.equals("")) {
							System.out.println("pic2222222222222" + pic);
							String head_pic = "http://image.brokerapp.example/card/" + pic;
							WXImageObject img = new WXImageObject();
							img.imageUrl = head_pic;
							// The download and the decode run inside the try, so any exception,
							// including a failed decode reaching createScaledBitmap, is only
							// printed and nothing is sent.
							InputStream in = new URL(head_pic).openStream();
							thumb = BitmapFactory.decodeStream(in);
							in.close();
							msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							System.out.println("++++++++++++=" + wxapi);
							wxapi.sendReq(req);
						} else {

							// 头像图片为null时
							thumb = BitmapFactory.decodeResource(
									Plus.this.getResources(),
									R.drawable.my_morentouxiang);

							msg.setThumbImage(thumb); // 添加缩略图

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							System.out.println("++++++++++++=" + wxapi);
							wxapi.sendReq(req);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();

		} else if (shareto == 1) {

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						// 初始化一个WXWebpageObject对象
						WXWebpageObject web_page = new WXWebpageObject();
						// This is the same card-share URL as the chat branch, so the two branches
						// differ only in the text fields and the scene.
						web_page.webpageUrl = "http://service.brokerapp.example/app/visting/shareMyCard?brokerId="
								+ MyUtils.DesString(MyUtils.get_currentUserInfo(
										Plus.this).getBrokerId());

						// 用web_page来初始化msg。
						msg = new WXMediaMessage(web_page);
						msg.title = "姓名：" + Plus.this.name + "\n手机号："
								+ Plus.this.phone;

						Bitmap thumb = null;

						if (pic != null && !pic.equals("")) {
							String head_pic = "http://image.brokerapp.example/card/" + pic;
							WXImageObject img = new WXImageObject();
							img.imageUrl = head_pic;
							InputStream in = new URL(head_pic).openStream();
							thumb = BitmapFactory.decodeStream(in);
							in.close();
							msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							// The timeline scene posts to the user's feed instead of a single
							// chat.
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
							System.out.println("++++++++++++=" + wxapi);
							wxapi.sendReq(req);
						} else {

							// 头像图片为null时
							thumb = BitmapFactory.decodeResource(
									Plus.this.getResources(),
									R.drawable.my_morentouxiang);

							msg.setThumbImage(thumb); // 添加缩略图

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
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
