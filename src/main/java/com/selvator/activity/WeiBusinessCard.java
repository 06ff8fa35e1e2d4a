/*
 * Shows the logged-in broker's own card and lets them edit or share it. On create and on every
 * resume it sends three asynchronous POST requests, each carrying the broker id passed through
 * MyUtils.DesString: one fills the profile text views, head photo and score badge, and two fill
 * the integrity and professional certificate lists. The membership grade from the profile response
 * chooses what the top bar shows: grade "1" shows the member end time and may offer renewal, while
 * grade "0" shows the coupon balance and a recharge link. The share popup sends grade "0" to
 * ConfirmShare and lets grade "1" post a WeChat webpage message on a worker thread. The name, pic
 * and grade fields are written only by the profile response and read later by the share and edit
 * handlers.
 */
package com.selvator.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvator.R;
import com.selvator.adapter.HonesAdapter;
import com.selvator.model.Hones;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.selvator.utils.OkHttpClientManager.Param;
import com.selvator.utils.OkHttpClientManager.ResultCallback;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 理财师微名片
 */
public class WeiBusinessCard extends Activity implements OnClickListener {
	/**
	 * Kept so adapters and the inflater inside anonymous callbacks can reach the activity, where a
	 * bare this would mean the callback object.
	 */
	private Context context = this;
	/** 头部返回按钮 **/
	private ImageView wei_back;
	private ImageView tv_share;
	private TextView wei_xufei;
	private TextView wei_fenxian;
	/** 头像 **/
	private ImageView wei_tx;
	/** 星星 等级 **/
	private ImageView ima_score;
	/** VIP标识 **/
	private ImageView wei_vip;
	/** 理财师姓名 **/
	private TextView wei_name;
	/** 手机号 **/
	private TextView wei_phlone;
	/** 性别 **/
	private TextView wei_gender;
	/** 任职机构 **/
	private TextView wei_as_institutions;
	/** 分支机构 **/
	private TextView wei_embranchment;
	/** 服务区域 **/
	private TextView wei_coverage;
	/** 电子邮件 **/
	private TextView wei_e_mail;
	/** 直线电话 **/
	private TextView wei_special_plane;
	/** 从业日期 **/
	private TextView wei_obtain_employment_date;
	/** 办公地点 **/
	private TextView wei_office_location;
	/** 业务特长 **/
	private TextView wei_business_speciality;
	/** 个人荣誉 **/
	private TextView wei_personal_honor;
	/** 诚信证明listView **/
	private ListView wei_lv_integrity_attestation;
	/** 专业认证listView **/
	private ListView wei_lv_professional_accreditation;
	/**
	 * Rows for the integrity list. The honestList response clears it and refills it, so a reload
	 * replaces the rows instead of appending to them.
	 */
	private ArrayList<Hones> honesList = new ArrayList<Hones>();
	/**
	 * Recreated by each AlerDialog call and cancelled by either of its two buttons.
	 */
	private AlertDialog shareDialog;
	/**
	 * Rows for the professional list, cleared and refilled by each specialtyList response in the
	 * same way as honesList.
	 */
	private ArrayList<Hones> majorList = new ArrayList<Hones>();
	/** 编辑按钮 **/
	private Button wei_bianji;
	/** 自我介绍 **/
	private TextView wei_self_introduction;
	/**
	 * This and the following profile strings stay null until the first myCardDetail response
	 * parses; the share and edit handlers read them as they are at tap time.
	 */
	private String name;
	private String businessExpertise;
	private String standardName;
	private String pic;
	private String phone;
	private String gender;
	/**
	 * Set only on the grade "0" branch of getBasics.
	 */
	private String shareCoupons;
	/**
	 * Compared as the text "1" (VIP member) or "0" (registered member) in getBasics and in the
	 * share popup.
	 */
	private String memBerGrade;
	private Button session;
	private Button timeline;
	/**
	 * Set only on the grade "1" branch and parsed by remindDate with the yyyy-MM-dd pattern.
	 */
	private String memberEndTime;
	/**
	 * Rebuilt on a worker thread by every VipShare_url call, and then handed to wxapi in a
	 * request.
	 */
	private WXMediaMessage msg;
	private TextView wei_weixin;
	/**
	 * Static and reassigned on every onCreate. The share threads read it, so it must be registered
	 * before any share can run.
	 */
	public static IWXAPI wxapi ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wei_business_card);
		// The same app id string is used to create the API and to register it, so WeChat can match
		// later sendReq calls to this app.
		wxapi = WXAPIFactory.createWXAPI(WeiBusinessCard.this, "YOUR_WECHAT_APP_ID");
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
		// Views must be bound before the requests start, because every response callback writes
		// straight into them.
		init();
		getBasics();
		getHonestList();
		getSpecialtyList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first display each request is sent twice.
		// Later resumes, for example after the edit or recharge screens close, reload all three
		// data sets.
		getBasics();
		getHonestList();
		getSpecialtyList();
	}

	/**
	 * Points total from the profile response, which scoreimg maps to a badge drawable.
	 */
	int score;

	/**
	 * 获取理财师微名片BasicS
	 */
	private void getBasics() {
		// Each of the three requests opens the loading dialog, and its callback closes it on both
		// the error path and the response path.
		LoadingDialog.openDialog(WeiBusinessCard.this);
		// The request body is a single brokerId form parameter holding the DesString value of the
		// stored broker id.
		Param params[] = new Param[] { new Param("brokerId",
				MyUtils.DesString(MyUtils.get_currentUserInfo(this)
						.getBrokerId())) };
		OkHttpClientManager.postAsyn(
				"http://service.card-app.example/app/visting/myCardDetail",
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LoadingDialog.closeDialog();
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						// The dialog is closed before parsing, so a malformed response cannot
						// leave it on screen.
						LoadingDialog.closeDialog();
						try {

							JSONObject json = new JSONObject(response);
							System.out.println("details" + response);
							// getString throws when a key is absent. The catch then skips every
							// view update below, while fields already assigned keep their new
							// values.
							JSONObject result = json.getJSONObject("result");
							pic = result.getString("head_pic");
							name = result.getString("real_name");
							phone = result.getString("mobile_phone");
							String service_years = result
									.getString("service_years");
							String service_area = result
									.getString("service_area");
							String organization = result
									.getString("organization");
							String province = result.getString("province");
							String city = result.getString("city");
							standardName = result.getString("standard_name");
							gender = result.getString("gender");
							String weixin = result.getString("we_chat");
							businessExpertise = result
									.getString("business_expertise");
							String direct_line_phone = result
									.getString("direct_line_phone");
							String email = result.getString("email");
							String self_introduction = result
									.getString("self_introduction");
							String workPlace = result.getString("workPlace");
							String honor = result.getString("honor");
							memBerGrade = result.getString("memBerGrade");
							// Grade values other than "1" and "0" run neither branch, so the
							// coupon text, VIP icon and wei_xufei listener stay as they were.
							if (memBerGrade.equals("1")) {
								memberEndTime = result
										.getString("memberEndTime");
								wei_fenxian.setText("分享券：" + memberEndTime);
								wei_vip.setVisibility(View.VISIBLE);
								wei_vip.setBackgroundResource(R.drawable.ic_vip);
								// Must come after memberEndTime is assigned, because remindDate
								// parses that field.
								remindDate();
							} else if (memBerGrade.equals("0")) {
								shareCoupons = result.getString("shareCoupons");
								wei_fenxian.setText("分享券：" + shareCoupons + "元");
								wei_xufei.setText("充值");
								wei_vip.setVisibility(View.GONE);
								// A new listener replaces any earlier one on each reload, so taps
								// on wei_xufei always open MyVouchers here.
								wei_xufei
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												// 跳转到我的代金券 充值
												startActivity(new Intent(
														WeiBusinessCard.this,
														MyVouchers.class));
											}
										});
							}
							// Read after the grade branch; a missing or non-numeric score throws
							// before the view updates below run.
							score = result.getInt("score");
							getHeadPhoto(pic);
							scoreimg();
							wei_name.setText(name);
							wei_phlone.setText("手机号：" + phone);
							wei_gender.setText(gender);
							wei_as_institutions.setText(standardName);
							// Joined with no separator: province A, city B and organization C show
							// as "ABC".
							wei_embranchment
									.setText(province + city + organization);
							wei_coverage.setText(service_area);
							wei_e_mail.setText(email);
							wei_special_plane.setText(direct_line_phone);
							wei_weixin.setText(weixin);
							wei_obtain_employment_date.setText(service_years);
							wei_office_location.setText(workPlace);
							wei_business_speciality
									.setText(businessExpertise);
							wei_self_introduction.setText(self_introduction);
							wei_personal_honor.setText(honor);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, params);
	}

	/**
	 * 获取诚信证明
	 */
	public void getHonestList() {
		LoadingDialog.openDialog(WeiBusinessCard.this);
		Param params[] = new Param[] { new Param("brokerId",
				MyUtils.DesString(MyUtils.get_currentUserInfo(this)
						.getBrokerId())) };
		OkHttpClientManager.postAsyn(
				"http://service.card-app.example/app/visting/honestList",
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LoadingDialog.closeDialog();
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						LoadingDialog.closeDialog();
						// Cleared before parsing, and the adapter is only replaced once the whole
						// array parses. If parsing fails, the list view keeps its old adapter.
						honesList.clear();
						try {
							JSONObject json = new JSONObject(response);
							JSONArray honestList = json
									.getJSONArray("honestList");
							System.out.println(honestList);
							for (int i = 0; i < honestList.length(); i++) {
								// opt returns the raw element, and the cast expects every entry to
								// be a JSON object holding status and certTitle.
								JSONObject cert = (JSONObject) honestList
										.opt(i);
								Hones hones = new Hones();
								hones.setStatus(cert.getString("status"));
								hones.setCertTitle(cert.getString("certTitle"));
								honesList.add(hones);
							}
							HonesAdapter honesAdapter = new HonesAdapter(
									context, honesList);
							wei_lv_integrity_attestation
									.setAdapter(honesAdapter);
							// Fixes the list height to the sum of its rows, so every certificate
							// shows at once without scrolling inside the list.
							Utility.setListViewHeightBasedOnChildren(wei_lv_integrity_attestation);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, params);
	}

	/**
	 * 获取专业认证
	 */
	public void getSpecialtyList() {
		LoadingDialog.openDialog(WeiBusinessCard.this);
		Param params[] = new Param[] { new Param("brokerId",
				MyUtils.DesString(MyUtils.get_currentUserInfo(this)
						.getBrokerId())) };
		OkHttpClientManager.postAsyn(
				"http://service.card-app.example/app/visting/specialtyList",
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LoadingDialog.closeDialog();
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						// Same flow as getHonestList, for the specialtyList array and the
						// professional list view.
						majorList.clear();
						LoadingDialog.closeDialog();
						try {
							JSONObject json = new JSONObject(response);
							JSONArray specialtyList = json
									.getJSONArray("specialtyList");
							System.out.println(specialtyList);
							for (int i = 0; i < specialtyList.length(); i++) {
								JSONObject cert = (JSONObject) specialtyList
										.opt(i);
								Hones hones = new Hones();
								hones.setStatus(cert.getString("status"));
								hones.setCertTitle(cert.getString("certTitle"));
								majorList.add(hones);
							}
							HonesAdapter honesAdapter = new HonesAdapter(
									WeiBusinessCard.this, majorList);
							wei_lv_professional_accreditation
									.setAdapter(honesAdapter);
							// The same height fix applies, so the second list also shows all its
							// rows.
							Utility.setListViewHeightBasedOnChildren(wei_lv_professional_accreditation);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, params);
	}

	/**
	 * 会员过期提醒
	 */
	private void remindDate() {
		// Parses only the date part of memberEndTime in the device's default locale; text that
		// does not match goes to the ParseException catch and leaves wei_xufei unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		try {
			Date endDate = sdf.parse(memberEndTime);
			Date today = new Date();
			// The day count from today to the end date decides the button. For example, 20 days
			// gives 20 <= 30, so the button reads 续费 and opens MyVIP; 45 days leaves it as it was.
			int days = MyUtils.daysBetween(today, endDate);
			if (days <= 30) {
				wei_xufei.setText("续费");
				wei_xufei.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(WeiBusinessCard.this,
								MyVIP.class));
					}
				});
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取头像
	 */
	@SuppressLint("NewApi")
	private void getHeadPhoto(String pic) {
		// The background is cleared first, so only the image drawable set below shows in the head
		// view.
		wei_tx.setBackground(null);
		// An empty or null pic shows the bundled placeholder. Otherwise the file name is appended
		// to the image host path and loaded through OkHttpClientManager.displayImage.
		if (pic == null || pic.equals("")) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_user_head_portrait_bg);
			wei_tx.setImageDrawable(drawable);
		} else {
			String headPhotoUrl = "http://image.card-app.example/card/" + pic;
			OkHttpClientManager.displayImage(wei_tx, headPhotoUrl);
		}

	}

	/**
	 * Picks a badge from ranges whose bounds are both exclusive, in five letter groups of three
	 * tiers each. For example, 3000 lies in (1001, 5000) and gives b_2, and 12000 lies in (10001,
	 * 15000) and gives m_1. The view is made visible first, so a score that matches no range keeps
	 * whatever background it already had.
	 */
	public void scoreimg() {
		ima_score.setVisibility(View.VISIBLE);

		if (score > 0 && score < 1000) {
			ima_score.setBackgroundResource(R.drawable.b_1);
		} else if (score > 1001 && score < 5000) {
			ima_score.setBackgroundResource(R.drawable.b_2);
		} else if (score > 5001 && score < 10000) {
			ima_score.setBackgroundResource(R.drawable.b_3);
		} else if (score > 10001 && score < 15000) {
			ima_score.setBackgroundResource(R.drawable.m_1);
		} else if (score > 15001 && score < 20000) {
			ima_score.setBackgroundResource(R.drawable.m_2);
		} else if (score > 20001 && score < 50000) {
			ima_score.setBackgroundResource(R.drawable.m_3);
		} else if (score > 50001 && score < 100000) {
			ima_score.setBackgroundResource(R.drawable.g_1);
		} else if (score > 100001 && score < 150000) {
			ima_score.setBackgroundResource(R.drawable.g_2);
		} else if (score > 150001 && score < 200000) {
			ima_score.setBackgroundResource(R.drawable.g_3);
		} else if (score > 200001 && score < 300000) {
			ima_score.setBackgroundResource(R.drawable.c_1);
		} else if (score > 300001 && score < 500000) {
			ima_score.setBackgroundResource(R.drawable.c_2);
		} else if (score > 500001 && score < 700000) {
			ima_score.setBackgroundResource(R.drawable.c_3);
		} else if (score > 700001 && score < 1000000) {
			ima_score.setBackgroundResource(R.drawable.i_1);
		} else if (score > 1000001 && score < 1500000) {
			ima_score.setBackgroundResource(R.drawable.i_2);
		} else if (score > 1500001 && score < 3000000) {
			ima_score.setBackgroundResource(R.drawable.i_3);
		}
	}

	// 初始化
	public void init() {
		// Only the back, share and edit views use this activity as their click listener. wei_xufei
		// gets its listener later, from getBasics or remindDate, depending on the grade.
		wei_back = (ImageView) findViewById(R.id.wei_back);
		wei_back.setOnClickListener(this);
		tv_share = (ImageView) findViewById(R.id.tv_share);
		tv_share.setOnClickListener(this);
		wei_tx = (ImageView) findViewById(R.id.wei_tx);
		wei_xufei = (TextView) findViewById(R.id.wei_xufei);
		wei_fenxian = (TextView) findViewById(R.id.wei_fenxian);
		ima_score = (ImageView) findViewById(R.id.ima_score);
		wei_vip = (ImageView) findViewById(R.id.wei_vip);
		wei_name = (TextView) findViewById(R.id.wei_name);
		wei_phlone = (TextView) findViewById(R.id.wei_phlone);
		wei_gender = (TextView) findViewById(R.id.wei_gender);
		wei_as_institutions = (TextView) findViewById(R.id.wei_as_institutions);
		wei_embranchment = (TextView) findViewById(R.id.wei_embranchment);
		wei_coverage = (TextView) findViewById(R.id.wei_coverage);
		wei_e_mail = (TextView) findViewById(R.id.wei_e_mail);
		wei_special_plane = (TextView) findViewById(R.id.wei_special_plane);
		wei_obtain_employment_date = (TextView) findViewById(R.id.wei_obtain_employment_date);
		wei_office_location = (TextView) findViewById(R.id.wei_office_location);
		wei_business_speciality = (TextView) findViewById(R.id.wei_business_speciality);
		wei_personal_honor = (TextView) findViewById(R.id.wei_personal_honor);
		wei_lv_integrity_attestation = (ListView) findViewById(R.id.wei_lv_integrity_attestation);
		wei_lv_professional_accreditation = (ListView) findViewById(R.id.wei_lv_professional_accreditation);
		wei_bianji = (Button) findViewById(R.id.wei_bianji);
		wei_bianji.setOnClickListener(this);
		wei_self_introduction = (TextView) findViewById(R.id.wei_self_introduction);
		wei_weixin = (TextView) findViewById(R.id.wei_weixin);
	}

	/**
	 * Builds a new popup on every share tap from the wei_share_popup layout, which holds two rows:
	 * share and preview.
	 */
	private void openPopupWindow() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.wei_share_popup, null);
		LinearLayout wei_pp_share = (LinearLayout) view.findViewById(R.id.wei_pp_share);
		LinearLayout wei_pp_share_pre = (LinearLayout) view
				.findViewById(R.id.wei_pp_share_pre);
		// The window wraps its content and is focusable; together with the non-null background set
		// below, a touch outside closes it.
		final PopupWindow popw = new PopupWindow(view,
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);

		popw.setTouchable(true);
		// Calls performClick on finger-up and returns false, so the touch still goes through
		// normal dispatch to the popup's views.
		popw.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					// 松开弹起时，调用performClick()
					v.performClick();
					break;
				}
				}
				return false;
			}
		});
		popw.setBackgroundDrawable(getResources().getDrawable(
				android.R.color.transparent));

		wei_pp_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The constant comes first in the comparison, so a null grade (details not loaded
				// yet) matches neither branch and the tap does nothing. Grade "0" opens
				// ConfirmShare with the profile extras and leaves the popup open; grade "1" closes
				// it and shows the WeChat target dialog.
				if ("0".equals(memBerGrade)) {   // 注册会员
					startActivity(new Intent(WeiBusinessCard.this,
							ConfirmShare.class).putExtra("name", name)
							.putExtra("businessExpertise", businessExpertise)
							.putExtra("standardName", standardName)
							.putExtra("pic", pic));
				} else if ("1".equals(memBerGrade)) {   // vip 会员
					AlerDialog();
					popw.dismiss();
				}

			}
		});
		wei_pp_share_pre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SharePreview.class));
				popw.dismiss();
			}
		});
		
		// Anchored under the share icon, shifted 150 pixels left and 10 pixels down.
		popw.showAsDropDown(tv_share, -150, 10);
	}

	@Override
	public void onClick(View v) {
		// Dispatches only the three ids registered in init; any other view calling here is
		// ignored.
		switch (v.getId()) {
		case R.id.wei_back:
			finish();
			break;
		case R.id.tv_share:  // 分享
			openPopupWindow();

			break;
		case R.id.wei_bianji:// 编辑
			// Hands the current profile values to the editor; any of them is null if the details
			// response has not parsed yet.
			startActivity(new Intent(WeiBusinessCard.this,
					WeiBusinessCardCompile.class).putExtra("name", name)
					.putExtra("phone", phone).putExtra("pic", pic)
					.putExtra("gender", gender));
			break;

		}
	}

	/**
	 * Builds the target dialog. Its custom layout is set on the window after show(), once the
	 * dialog window exists, and only then are the two buttons looked up in it.
	 */
	public void AlerDialog() {
		shareDialog = new AlertDialog.Builder(WeiBusinessCard.this).create();
		shareDialog.show();
		Window window = shareDialog.getWindow();
		window.setContentView(R.layout.wei_share_dialog);
		session = (Button) window.findViewById(R.id.session);// 会话
		timeline = (Button) window.findViewById(R.id.timeline);// 朋友圈
		session.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 sends to a chat and 1 sends to the timeline; both buttons cancel the dialog
				// right after starting the share.
				VipShare_url(0);
				shareDialog.cancel();
			}
		});
		timeline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VipShare_url(1);
				shareDialog.cancel();
			}
		});
	}

	/**
	 * VIP分享
	 */
	public void VipShare_url(final int shareto) {
		if (shareto == 0) {// 分享到好友
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						WXWebpageObject webpage = new WXWebpageObject();

						// The shared link points at the card page for this broker's DesString id,
						// with type=3.
						webpage.webpageUrl = "http://service.card-app.example/app/visting/shareMyCard?brokerId="
								+ MyUtils.DesString(MyUtils.get_currentUserInfo(
										WeiBusinessCard.this).getBrokerId())
								+ "&type=3";

						msg = new WXMediaMessage(
								webpage);

						// For a chat, the name goes in the title and the expertise and institution
						// go in the description. The timeline branch below puts all three in the
						// title instead.
						msg.title = name + "的理财师名片";
						msg.description = "业务特长：" + businessExpertise
								+ "\n任职机构：" + standardName;
						if (pic == null || pic.equals("")) { // 没头像时
							// With no head photo, the thumbnail is the bundled placeholder decoded
							// from resources.
							Bitmap thumb = BitmapFactory.decodeResource(
									getResources(), R.drawable.ic_user_head_portrait_bg);
							msg.setThumbImage(thumb);
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							// The transaction id is "webpage" followed by the current
							// milliseconds, so requests sent in different milliseconds get
							// different ids.
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							System.out.println("++++++++++++="+wxapi);
							wxapi.sendReq(req);
						} else {
							String picUrl = "http://image.card-app.example/card/" + pic;
							WXImageObject imageObject = new WXImageObject();
							imageObject.imageUrl = picUrl;
							// Downloads the head photo and scales it to a 150x150 thumbnail. If
							// decoding returns null, the scaling call throws, the catch prints it,
							// and nothing is sent.
							InputStream in = new java.net.URL(picUrl).openStream();
							Bitmap thumb = BitmapFactory.decodeStream(in);
							in.close();
							msg.setThumbImage(Bitmap.createScaledBitmap(
									thumb, 150, 150, true));
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							wxapi.sendReq(req);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		} else if (shareto == 1) {// 分享到朋友圈
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = "http://service.card-app.example/app/visting/shareMyCard?brokerId="
								+ MyUtils.DesString(MyUtils.get_currentUserInfo(
										WeiBusinessCard.this).getBrokerId())
								+ "&type=3";

						msg = new WXMediaMessage(
								webpage);
						msg.title = name + "的理财师名片" + "\n" + "业务特长："
								+ businessExpertise + "\n" + "任职机构："
								+ standardName;
						if (pic == null || pic.equals("")) {
							Bitmap thumb = BitmapFactory.decodeResource(
									getResources(), R.drawable.ic_user_head_portrait_bg);
							msg.setThumbImage(thumb);
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
							wxapi.sendReq(req);
						} else {

							String picUrl = "http://image.card-app.example/card/" + pic;
							WXImageObject imageObject = new WXImageObject();
							imageObject.imageUrl = picUrl;
							// The stream is closed only on success; an exception during download
							// or decode skips the close and the send.
							InputStream in = new java.net.URL(picUrl).openStream();
							Bitmap thumb = BitmapFactory.decodeStream(in);
							in.close();
							msg.setThumbImage(Bitmap.createScaledBitmap(
									thumb, 150, 150, true));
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
			});
			thread.start();
		}
	}

	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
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
	 * Returns the type text followed by the current milliseconds, or just the milliseconds when
	 * type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Static and public, so both certificate callbacks and other classes can call it without an
	 * activity instance.
	 */
	public static class Utility {
		public static void setListViewHeightBasedOnChildren(ListView listView) {
			// 获取ListView对应的Adapter
			ListAdapter listAdapter = listView.getAdapter();
			// With no adapter set, the height stays unchanged.
			if (listAdapter == null) {
				return;
			}

			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
				// Each row is inflated fresh, with no view to reuse, and measured with unspecified
				// width and height, so it reports its natural height.
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds one divider between each pair of rows. For example, 3 rows of 60 pixels with a
			// 1 pixel divider give 180 + 2 = 182; an empty adapter gives 0 because Math.max stops
			// the divider count going negative.
			params.height = totalHeight
					+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}
}
