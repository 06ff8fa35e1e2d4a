/*
 * Shows the user's VIP membership: the stored phone number and expiry date, a link to the
 * privilege page, and a renew button that opens the purchase screen. onCreate reads the expiry
 * date of the current user and calls remindDate. remindDate shows a days-left note when at most 30
 * days remain and a renewal dialog on exactly 30, 15 or 1 day. onResume refreshes the phone and
 * date text each time the screen returns.
 */
package com.selvator.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvator.R;
import com.selvator.model.user;
import com.selvator.utils.MyUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyVIP extends Activity implements OnClickListener {

    Context mContext = this;
    TextView tv_endDate, tv_phone, tv_privilege, tv_remind;
    ImageView iv_back;
    Button bt_renew;

    /**
     * Passed as the toCode extra to the purchase screen, both from the renew button and from the
     * reminder dialog.
     */
    private int toCode = 2;
    String endTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vip);

        // Read here as well because onResume, which also sets it, runs after onCreate, and
        // remindDate needs the value now.
        endTime = MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getMemberEndTime());

        initView();
        remindDate();
    }

    void initView() {
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_privilege = (TextView) findViewById(R.id.tv_privilege);
        bt_renew = (Button) findViewById(R.id.bt_renew);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_remind = (TextView) findViewById(R.id.tv_remind);

        iv_back.setOnClickListener(this);
        tv_privilege.setOnClickListener(this);
        bt_renew.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        user u = MyUtils.get_currentUserInfo(mContext);
        tv_phone.setText(MyUtils.DesString(u.getPhone()));
        endTime = MyUtils.DesString(u.getMemberEndTime());
        tv_endDate.setText(endTime);

        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_privilege:
                startActivity(new Intent(mContext, VIPPrivilege.class));
                break;
            case R.id.bt_renew:// 立即续费
                startActivity(new Intent(mContext, BuyVIP.class).putExtra("toCode", toCode));
                break;
            default:
                break;
        }
    }

    /**
     * 到期提醒
     */
    private void remindDate() {
        // Expects the expiry date as year-month-day. Any other format throws ParseException, which
        // is logged, and then no note or dialog appears.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date endDate = sdf.parse(endTime);
            int between = MyUtils.daysBetween(new Date(), endDate);
            // When 30 or fewer days remain, the note shows the count. For example, 12 days left
            // shows the note with 12.
            if (between <= 30) {
                tv_remind.setText("（" + between + "天后到期）");
                tv_remind.setVisibility(View.VISIBLE);
            }

            // The dialog appears only on these three exact counts. It is checked once per
            // onCreate.
            if (between == 30 || between == 15 || between == 1) {
                remindDialog(between);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-off dialog that highlights the day count in red. Its renew link opens the
     * purchase screen and then cancels the dialog.
     */
    private void remindDialog(int day) {
        final Dialog mDialog = new Dialog(mContext, R.style.customDialog);
        mDialog.setContentView(R.layout.dialog_end_remind);
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        TextView tv_endRemind = (TextView) mDialog.findViewById(R.id.tv_endRemind);
        TextView tv_renew = (TextView) mDialog.findViewById(R.id.tv_renew);

        tv_endRemind.setText(Html.fromHtml("您的VIP服务<font color='#EC3737'>" + day + "</font>天后到期"));

        tv_renew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, BuyVIP.class).putExtra("toCode", toCode));
                mDialog.cancel();
            }
        });
        mDialog.show();
    }
}
