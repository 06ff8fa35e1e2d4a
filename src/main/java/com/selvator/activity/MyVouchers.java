/*
 * Shows the user's coupon balance and links to the top-up screen. Each onResume posts the broker
 * id and writes the shareCoupons value from the response's result object into the balance text, so
 * the count is fetched again when the user comes back from topping up. A loading dialog covers the
 * request and is closed on both success and error.
 */
package com.selvator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.selvator.utils.OkHttpClientManager.Param;
import com.selvator.utils.OkHttpClientManager.ResultCallback;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVouchers extends BaseExitActivity {

    Context mContext = this;
    ImageView iv_back;
    TextView tv_topup, tv_vouchers_count;

    String memberGrade = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvouchers);
        initView();
    }

    /**
     * 初始化控件
     */
    void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_topup = (TextView) findViewById(R.id.tv_topup);
        tv_vouchers_count = (TextView) findViewById(R.id.tv_vouchers_count);

        iv_back.setOnClickListener(onClick);
        tv_topup.setOnClickListener(onClick);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // 优惠卷余额
        vouchersCount();
    }

    /**
     * 我的优惠券
     */
    private void vouchersCount() {

        // The dialog is opened for every refresh and closed in both callbacks before any parsing.
        LoadingDialog.openDialog(mContext);

        OkHttpClientManager.postAsyn("http://service.planner.example/app/visting/myCardDetail", new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.closeDialog();
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.closeDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The balance is read from result.shareCoupons. A missing key throws
                    // JSONException, which is only logged and leaves the previous text in place.
                    JSONObject jObj_result = jObj.getJSONObject("result");
                    tv_vouchers_count.setText(jObj_result.getString("shareCoupons"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Param("brokerId", MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getBrokerId())));
    }

    /**
     * Shared listener for the back icon and the top-up link. Each top-up click opens a new
     * TopupVouchers screen.
     */
    private OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_topup:
                    startActivity(new Intent(mContext, TopupVouchers.class));
                    break;
                case R.id.tv_topup1:
                    startActivity(new Intent(mContext, TopupVouchers.class));
                    break;
                default:
                    break;
            }
        }
    };
}
