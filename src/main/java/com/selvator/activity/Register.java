/*
 * Registers a new account from phone, SMS code, name, password, password confirmation and an
 * 18-character ID number. Pressing the code button validates the phone, asks the server for a code
 * and stores it in auth_code, locks the phone field and starts a 30-second countdown on the
 * button. Submitting checks every field locally, including that the typed code equals auth_code,
 * then posts the form. On success the login state and a new user record are saved, and a dialog
 * counts down three seconds before opening the main screen and finishing this one. Back always
 * goes to the login screen.
 */
package com.selvator.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.MainActivity;
import com.selvator.R;
import com.selvator.model.user;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseExitActivity implements View.OnClickListener {
    EditText et_phone;
    EditText et_code;
    EditText et_name;
    EditText et_pwd;
    EditText et_confirm_pwd;
    EditText et_idCard;
    Button bt_getCode;
    Button bt_commit;
    // 协议
    TextView tv_agreement;
    // 是否同意
    CheckBox ck_1;
    
    /**
     * The activity itself, used for toasts, dialogs and intents.
     */
    Context mContext = Register.this;
    /**
     * Filled only by a successful code request; while it is null, input_Test rejects any typed
     * code because equals(null) is false.
     */
    String auth_code = null;
    
    /**
     * Created in getVcode and torn down by stopTimer; timerTask is the task it runs.
     */
    private Timer timer;// 验证码定时器
    private TimerTask timerTask;
    /**
     * Delay in milliseconds before the first countdown tick.
     */
    private long timerDelay = 1;
    /**
     * Seconds left on the code button. The task decrements before posting, so the messages carry
     * 29 down to 0; stopTimer then puts it back to 30.
     */
    private int time_number = 30;
    /**
     * Phone string last checked against the pattern when the code button was pressed.
     */
    private String phonenumber;
    
    /**
     * Success dialog built by to_home; homeHandler cancels it, so that handler must only get
     * messages after to_home has set it.
     */
    Dialog mDialog = null;
    TextView tv_mm;
    /**
     * Posts one tick per second to homeHandler once registration succeeds.
     */
    private Timer home_timer;// 跳转主页定时器
    /**
     * Starting at 3, the ticks at 1 s, 2 s and 3 s bring it to 2, 1 and 0; at 0 the screen moves
     * on.
     */
    int homeCountdown = 3;
    
    /**
     * Built as a field, so it is bound to the thread that creates the activity and can update
     * views for the Timer thread.
     */
    Handler homeHandler = new Handler() {
        public void handleMessage(Message msg) {
            homeCountdown--;
            // On the third tick, stop the timer before leaving so no further messages arrive,
            // close the dialog, open the main screen and finish.
            if (homeCountdown == 0) {
                home_timer.cancel();
                home_timer.purge();
                home_timer = null;
                mDialog.cancel();
                startActivity(new Intent(mContext, MainActivity.class));
                Register.this.finish();
            }
            // 显示效果
            tv_mm.setText(homeCountdown + " 秒后跳转主页");
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initView looks up views, so it must run after setContentView has inflated the layout.
        initView();
    }
    
    void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_name = (EditText) findViewById(R.id.et_name);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
        et_idCard = (EditText) findViewById(R.id.et_idCard);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        ck_1 = (CheckBox) findViewById(R.id.ck_1);
        bt_getCode = (Button) findViewById(R.id.bt_getCode);
        bt_commit = (Button) findViewById(R.id.bt_commit);
        bt_getCode.setOnClickListener(this);
        bt_commit.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Submit runs validation, the agreement text opens its own screen, and the code button
        // requests an SMS code.
        switch (v.getId()) {
        case R.id.bt_commit:
            input_Test();
            break;
        case R.id.tv_agreement:
            startActivity(new Intent(mContext, Agreement.class));
            break;
        case R.id.bt_getCode:
            // An empty field gets a short toast; a non-empty but malformed number gets the modal
            // dialog below.
            if (TextUtils.isEmpty(et_phone.getText())) {
                Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            phonenumber = et_phone.getText().toString();
            // Needs exactly 11 digits starting with 13, 15 or 18: "15012345678" passes, while
            // "14012345678" or a 10-digit number shows the dialog.
            if (TextUtils.isEmpty(phonenumber)
                    || !phonenumber.matches("^(13|15|18)\\d{9}$")) {
                ShowDialog(getString(R.string.cjd_string28));
                return;
            }
            getVcode();
            break;
        default:
            break;
        }
    }
    
    /**
     * Modal alert that can't be closed by back or by tapping outside; its single button only
     * dismisses it.
     */
    public void ShowDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).show();
    }
    
    /*
     * 验证输入
     */
    void input_Test() {
        // Checks run in this order and the first failure shows its toast and returns, so the user
        // sees one message at a time and toRegister runs only when every check passes.
        if (TextUtils.isEmpty(et_phone.getText())) {
            Toast.makeText(mContext, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(et_code.getText())) {
            Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(et_name.getText())) {
            Toast.makeText(mContext, "姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the length is tested: 8 to 20 characters inclusive, so 7 fails and 20 passes.
        if (et_pwd.getText().length() < 8
                || et_pwd.getText().length() > 20) {
            Toast.makeText(mContext, "请输入8-20位字母与数字组合", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!et_confirm_pwd.getText().toString()
                .equals(et_pwd.getText().toString())) {
            Toast.makeText(mContext, "2次密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // Exactly 18 characters are required; the characters themselves are not checked.
        if (et_idCard.getText().length() != 18) {
            Toast.makeText(mContext, "身份证号码为18位", Toast.LENGTH_SHORT).show();
            return;
        }
        // The code must match the one the server returned to getVcode.
        if (!et_code.getText().toString().equals(auth_code)) {
            Toast.makeText(mContext, "验证码错误", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ck_1.isChecked()) {
            Toast.makeText(mContext, "请同意示例金融会员服务协议", Toast.LENGTH_SHORT).show();
            return;
        }
        toRegister();
    }
    
    /*
     * 注册
     */
    private void toRegister() {
        // The loading dialog opened here is closed at the start of both callbacks.
        LoadingDialog.openDialog(mContext);
        
        final String url = "http://service.example/app/account/register";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, final Exception e) {
                LoadingDialog.closeDialog();
                Toast.makeText(mContext, R.string.cjd_string30,
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            
            @Override
            public void onResponse(String response) {
                LoadingDialog.closeDialog();
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    // Status "0" is success. The three getString calls come before anything is
                    // saved, so a missing key jumps to the catch and nothing is stored.
                    String status = json.getString("status");
                    if ("0".equals(status)) {
                        Toast.makeText(mContext,
                                R.string.cjd_string29,
                                Toast.LENGTH_SHORT).show();
                        String phone = json.getString("phone");
                        String id = json.getString("userId");
                        String brokerId = json.getString("brokerId");
                        // The old stored user is removed before the new record is written, so only
                        // the new account remains.
                        MyUtils.SaveLoginState(mContext, true);
                        MyUtils.dell_userinfo(mContext);
                        // Built from the server's user and broker ids, the typed password and the
                        // returned phone, with the remaining arguments fixed.
                        MyUtils.save_userinfo(mContext, new user(id, et_pwd.getText()
                                .toString(), phone, phone, brokerId, "0", "", ""));
                        to_home();
                    } else {
                        // Any other status shows the server's "result" text when present and
                        // non-null, otherwise the generic failure message.
                        if (json.isNull("result")) {
                            Toast.makeText(mContext,
                                    R.string.cjd_string30,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            String result = json.getString("result");
                            Toast.makeText(mContext, result, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(mContext, R.string.cjd_string30,
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new OkHttpClientManager.Param("phone", et_phone.getText().toString()),
                new OkHttpClientManager.Param("name", et_name.getText().toString()),
                new OkHttpClientManager.Param("password", et_pwd.getText().toString()),
                new OkHttpClientManager.Param("identityCard", et_idCard.getText().toString()),
                new OkHttpClientManager.Param("auth_code", et_code.getText().toString()));
    }
    
    /*
     * 成功，跳转主页
     */
    private void to_home() {
        // Non-cancelable transparent dialog whose tv_mm label homeHandler updates each second.
        mDialog = new Dialog(mContext, R.style.dialog);
        mDialog.setContentView(R.layout.guide_gif);
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.setCancelable(false);
        
        tv_mm = (TextView) mDialog.findViewById(R.id.tv_mm);
        
        home_timer = new Timer();
        // The Timer thread may not touch views, so it only posts an empty message, first after 1 s
        // and then every 1 s.
        home_timer.scheduleAtFixedRate(new TimerTask() {
            
            @Override
            public void run() {
                homeHandler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
        
        mDialog.show();
    }
    
    /*
     * 获取验证码
     */
    private void getVcode() {
        // Sends only the phone number; the loading dialog is closed in both callbacks.
        LoadingDialog.openDialog(mContext);
        
        final String url = "http://service.example/app/account/getVcode";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, final Exception e) {
                LoadingDialog.closeDialog();
                e.printStackTrace();
            }
            
            @Override
            public void onResponse(String response) {
                LoadingDialog.closeDialog();
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    String status = json.getString("status");
                    if ("0".equals(status)) {
                        // The phone field is locked and greyed so the code that was received stays
                        // tied to this number.
                        et_phone.setEnabled(false);
                        et_phone.setTextColor(Color.parseColor("#a3a3a3"));
                        Toast.makeText(mContext, R.string.cjd_string32,
                                Toast.LENGTH_SHORT).show();
                        auth_code = json.getString("auth_code");
                        // The button stays unclickable until timeHandler receives the 0 tick.
                        bt_getCode.setClickable(false);
                        bt_getCode.setBackgroundColor(Color
                                .parseColor("#C0C0C0"));
                        
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer thread; the value is boxed into the message,
                                // so the handler reads this tick's number and not a later one.
                                time_number--;
                                timeHandler.sendMessage(timeHandler
                                        .obtainMessage(1, time_number));
                                // The 0 message is already queued, so the button still gets
                                // re-enabled; stopTimer then resets the counter for the next
                                // request.
                                if (time_number == 0) {
                                    stopTimer();
                                }
                            }
                        };
                        // First run after timerDelay ms, then every 1000 ms.
                        timer.schedule(timerTask, timerDelay, 1000);
                        Toast.makeText(mContext, "请注意查收短信", Toast.LENGTH_SHORT).show();
                    } else {
                        // A failed status or an unreadable reply leaves the button and phone field
                        // usable, so the user can try again at once.
                        Toast.makeText(mContext, R.string.cjd_string33,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(mContext, R.string.cjd_string33,
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new OkHttpClientManager.Param("phone", et_phone.getText().toString()));
    }
    
    /*
     * 显示验证码时间修改
     */
    private Handler timeHandler = new Handler() {
        // Runs on the main thread and turns each countdown tick into button text such as "29秒".
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                bt_getCode.setText(msg.obj + "秒");
                int num = (Integer) msg.obj;
                // The last tick restores the clickable button, its colour and its original label.
                if (num == 0) {
                    bt_getCode.setClickable(true);
                    bt_getCode.setBackgroundColor(Color.parseColor("#ff6d18"));
                    bt_getCode.setText(getString(R.string.cjd_string34));
                }
            }
        }
    };
    
    /*
     * 停止验证码计时
     */
    public void stopTimer() {
        // The null checks let this run twice without harm, for example once from the 0 tick and
        // again from onDestroy.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();// 将原任务从队列中移除，
            timer.purge();// 彻底移除
            timer = null;
        }
        time_number = 30;
    }
    
    @Override
    protected void onDestroy() {
        // Stops the countdown so no ticks are posted after the activity is gone.
        stopTimer();
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // Opens the login screen, then the default back handling finishes this activity.
        mContext.startActivity(new Intent(mContext, Login.class));
        super.onBackPressed();
    }
}
