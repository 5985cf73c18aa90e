/*
 * Shows the user's bond balance and lets the user pay it, view its bill list or apply to unfreeze
 * it. The balance is fetched by BondMoney when the screen starts. Unfreezing takes two steps:
 * BankCardsActivity is opened in card-choosing mode with request code 1, and the account_id it
 * returns is passed to ThawBond. A successful payment reported by PayBondActivity is passed on to
 * this screen's caller, and this screen then closes.
 */
package com.lorlania.meifeng.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.utils.StringTools;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 保证金
 */
public class BondActivity extends MyBaseActivity {

    private DebugInterface di;

    @Override
    public void updateUI(Message msg) {
    }

    @Override
    public void initUI() {
        setMyTitle("保证金");
        di = new DebugInterface(aq, this);
        BondMoney();
    }

    @Override
    public void regUIEvent() {
        clickView(R.id.btn_bd_pay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(BondActivity.this, PayBondActivity.class), StringTools.REQUEST_CODE);
            }
        });
        clickView(R.id.tv_bond_bill, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity(BondListActivity.class);
            }
        });
        clickView(R.id.btn_bd_thaw, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "1" makes BankCardsActivity return the tapped card instead of offering to
                // delete it; request code 1 is what onActivityResult matches to start ThawBond.
                startActivityForResult(new Intent(BondActivity.this, BankCardsActivity.class).putExtra("type", "1"), 1);
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bond_details;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //选择银行卡 监听
        if (null != data && 1 == requestCode && RESULT_OK == resultCode) {
            ThawBond(data.getStringExtra("account_id"));
        }
        //保证金支付 监听
        if (StringTools.REQUEST_CODE == requestCode && StringTools.RESULT_CODE == resultCode) {
            // The payment result is forwarded with the same RESULT_CODE so the screen that opened
            // this one learns of it after this one closes.
            setResult(StringTools.RESULT_CODE);
            finish();
        }
    }

    /**
     * Sends the chosen account_id with the token; the server's msg is shown on success and on
     * failure, and nothing on screen is reloaded.
     */
    private void ThawBond(String account_id) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", aq.getString("token"));
        map.put("account_id", account_id);
        di.getBackstageData(map, getProgessDialog("正在申请解冻...", true), MyUrl.ThawBond(), new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject object) {
                toastShort(object.optString("msg"));
            }

            @Override
            public void onFailure(JSONObject object) {
                toastShort(object.optString("msg"));
            }
        });
    }

    /**
     * The server's msg field holds the balance itself, shown with a 元 suffix: msg "500" displays
     * as "500元".
     */
    private void BondMoney() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", aq.getString("token"));
        di.getBackstageData(map, getProgessDialog("正在加载...", true), MyUrl.BondMoney(), new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject object) {
                setText(R.id.tv_bond, object.optString("msg") + "元");
            }

            @Override
            public void onFailure(JSONObject object) {
                toastShort(object.optString("msg"));
            }
        });
    }
}
