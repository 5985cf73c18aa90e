/*
 * Registers a new account. A validated form with mobile, code and password fields posts to the
 * registration endpoint, and a separate button asks for an SMS code. Form.validation reports back
 * through onError with a message, or through onSucess with the field map, where the two password
 * entries are compared before sending. After a successful registration, activityFinish opens the
 * login screen. The SMS request goes directly through AQuery instead of DebugInterface and reads
 * the reply's "code" field itself.
 */
package com.lorlania.meifeng.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.toolkit.NetUtil;
import com.lorlania.library.view.et.Form;
import com.lorlania.library.view.et.FormEditText;
import com.lorlania.meifeng.LoginActivity;
import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.AppContext;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.utils.StringTools;
import com.lorlania.meifeng.utils.CountDownUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 功能: 账号注册类
 */
public class SignupActivity extends MyBaseActivity implements Form.Validation{
    Form form;
    private DebugInterface di;
    private FormEditText fet_signup_passwords;//密码
    private FormEditText fet_signup_passwords_input_again;//再输入一次密码
    private FormEditText fet_signup_username;//用户名
    private FormEditText fet_signup_code;//验证码
    private TextView tv_btn_signup_send_code;//发送验证码

    @Override
    public void initUI() {
        form = viewId(R.id.form_signup);

        di = new DebugInterface(aq, this);

        fet_signup_passwords = viewId(R.id.fet_signup_passwords);
        fet_signup_passwords_input_again = viewId(R.id.fet_signup_passwords_input_again);
        fet_signup_username = viewId(R.id.fet_signup_username);
        // The user name field is checked against StringTools.MOBILE_REG, so the account name has
        // to be a mobile number.
        fet_signup_username.setRegStr(StringTools.MOBILE_REG);
        fet_signup_code = viewId(R.id.fet_signup_code);
        tv_btn_signup_send_code = viewId(R.id.tv_btn_signup_send_code);
    }

    @Override
    public void regUIEvent() {
        clickView(R.id.tv_btn_signup_send_code, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendSms();
            }
        });
        clickView(R.id.fb_signup_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception thrown during validation is printed, and the tap does nothing
                    // more.
                    form.validation(SignupActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_signup;
    }

    @Override
    public void updateUI(Message msg) {
    }

    @Override
    public void onError(String msg, FormEditText formEditText) {
        toastShort(msg);
    }

    @Override
    public void onSucess(HashMap<String, Object> params) {
        // The password match check runs here, after the form's field rules have passed, because it
        // compares two fields.
        if (!etString(fet_signup_passwords_input_again).equals(etString(fet_signup_passwords))) {
            toastShort("两次输入的密码不一致!");
            // Focus moves to the repeat field so the user can retype it.
            fet_signup_passwords_input_again.requestFocus();
        } else {
            // The map built by the form is posted as-is to MyUrl.Reg().
            di.getBackstageData(params, getProgessDialog("正在加载...", true), MyUrl.Reg(),new CallBackJSON() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    toastShort("注册成功");
                    activityFinish(LoginActivity.class);
                }

@Override
public void onFailure(JSONObject jsonObject) {
    toastShort(jsonObject
            .optString("msg"));
}
});
        }
    }

    /**
     * 发送验证码
     */
    private void SendSms() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // The mobile is read from the user name field with no format check here, so the server
        // decides whether it is valid.
        hashMap.put("mobile", getEditTextString(fet_signup_username));
        aq.progress(getProgessDialog("正在发送...", true)).ajax(
                MyUrl.SendSms(), hashMap, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object,
                                         AjaxStatus status) {
                        // Connectivity is checked inside the callback, after the request has
                        // returned, so with no network the reply is ignored and a network error is
                        // shown.
                        if (!NetUtil.CheckNetworkAvailable(SignupActivity.this))
                            toastShort("网络异常!请检查网络!");
                        else {
                            AppContext.LogInfo("url----->" + url,
                                    object + "");
                            // A null object means no JSON came back, and it is shown as a server
                            // error.
                            if (object != null) {
                                // Only code "0" counts as sent; it starts a countdown on the
                                // send-code button with 60 * 1000 = 60000 and a step of 500.
                                if ("0".equals(object.optString("code"))) {
                                    new CountDownUtils(60 * 1000, 500,
                                            tv_btn_signup_send_code, null, null).start();
                                    toastShort(object
                                            .optString("msg"));

                                } else {
                                    toastShort(object.optString("msg"));
                                }
                            } else {
                                toastShort("服务器异常!");
                            }
                        }
                    }
                });

    }
}
