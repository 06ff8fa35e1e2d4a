/*
 * Confirmation screen shown after a voucher purchase, offering the user's voucher list or the VIP
 * purchase screen. As on the purchase screen, the stored member grade chooses both the VIP button
 * label and whether BuyVIP receives toCode 1 or 2.
 */
package com.selvator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.utils.MyUtils;

/*
 * 充值成功
 */
public class TopupVouchers_Accomplish extends BaseExitActivity {
	
	Context mContext = TopupVouchers_Accomplish.this;
	
	ImageView iv_back;
	Button bt_vouchers;
	Button bt_openVIP;
	
	/**
	 * Read in onCreate; "0" means the open-VIP path, any other value the renew path.
	 */
	String memberGrade = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topup_vouchers_accomplish);
		
		initView();
		// The grade comes from the stored user info through MyUtils.DesString.
		memberGrade = MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getMemberGrade());
		if ("0".equals(memberGrade)) {
			bt_openVIP.setText("开通VIP");
		}else {
			bt_openVIP.setText("续费VIP");
		}
	}
	
	void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_vouchers = (Button) findViewById(R.id.bt_vouchers);
		bt_openVIP = (Button) findViewById(R.id.bt_openVIP);
		
		iv_back.setOnClickListener(onClick);
		bt_vouchers.setOnClickListener(onClick);
		bt_openVIP.setOnClickListener(onClick);
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.bt_vouchers:
				startActivity(new Intent(mContext, MyVouchers.class));
				break;
			case R.id.bt_openVIP:
				// Grade "0" sends toCode 1 to open VIP and any other grade sends 2 to renew,
				// matching the label set in onCreate.
				if ("0".equals(memberGrade)) {
					startActivity(new Intent(mContext,BuyVIP.class).putExtra("toCode", 1));
				}else {
					startActivity(new Intent(mContext,BuyVIP.class).putExtra("toCode", 2));
				}
				break;
			}
		}
	};
}
