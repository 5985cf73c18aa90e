package com.lorlania.meifeng.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.toolkit.NetUtil;
import com.lorlania.meifeng.interfaces.CallBackJSON;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends a request through aq (with pd shown while it runs) and hands a JSON answer to the
 * callback: onSuccess when its code is the success code, else onFailure. No network or no answer
 * only shows a toast.
 */
public class DebugInterface {
    private AQuery aq;
    private Activity activity;

    public DebugInterface(AQuery aq, Activity activity) {
        this.aq = aq;
        this.activity = activity;
    }

    /**
     * Success is code MyUrl.success ("200").
     */
    public void getBackstageData(HashMap<String, Object> params, ProgressDialog pd, String url, CallBackJSON callBack) {
        request(params, pd, url, MyUrl.success, callBack);
    }

    /**
     * Success is code "0" (SendSms).
     */
    public void getData(HashMap<String, Object> params, ProgressDialog pd, String url, CallBackJSON callBack) {
        request(params, pd, url, "0", callBack);
    }

    private void request(HashMap<String, Object> params, ProgressDialog pd, String url, final String success,
                         final CallBackJSON callBack) {
        aq.progress(pd).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (!NetUtil.CheckNetworkAvailable(activity)) {
                    toast("网络异常!请检查网络!");
                } else {
                    AppContext.LogInfo("url----->" + url, object + "");
                    if (object == null) {
                        toast(MyUrl.nullToast);
                    } else if (success.equals(object.optString("code"))) {
                        callBack.onSuccess(object);
                    } else {
                        callBack.onFailure(object);
                    }
                }
            }
        });
    }

    private void toast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
