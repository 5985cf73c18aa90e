/*
 * Loads one compensation request, chosen by the bond_id extra of the starting intent, and fills
 * the user name, phone and explanation fields from the answer; a failure only shows the server's
 * message.
 */
package com.lorlania.meifeng.activity;

import android.os.Message;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 赔付详情
 */
public class CompensationDetailsActivity extends MyBaseActivity {
    private DebugInterface di;
    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("赔付详情");
        di = new DebugInterface(aq, this);
        // The request runs once, when the screen is built.
        SeeBond();
    }

    @Override
    public void regUIEvent() {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_compensation_details;
    }

    private void SeeBond() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", aq.getString("token"));
        // bond_id must come from the caller's intent; it is sent together with the stored token.
        params.put("bond_id", getIntent().getStringExtra("bond_id"));

        di.getBackstageData(params, getProgessDialog("正在加载...", true), MyUrl.SeeBond(), new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // optString fills a field with an empty string when its key is missing.
                JSONObject msg = jsonObject.optJSONObject("msg");
                setText(R.id.tv_cd_user, msg.optString("nikename"));//用户名
                setText(R.id.tv_cd_phone, msg.optString("mobile"));//电话
                setText(R.id.tv_cd_explain, msg.optString("info"));//申请说明
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                toastShort(jsonObject.optString("msg"));
            }
        });
    }

}
