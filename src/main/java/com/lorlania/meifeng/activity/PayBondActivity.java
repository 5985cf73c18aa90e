/*
 * Shows the deposit order fetched from the server and pays it in a way chosen in a payment dialog.
 * initUI loads the order and keeps its bond_id in a field. The pay button opens DialogPayment,
 * whose flag picks the pay type, and actionPays posts that type with the stored bond_id. For type
 * "2" the server reply goes to the WeChat SDK through wxPay, while type "1" only shows the server
 * message. Either success sets StringTools.RESULT_CODE and closes the page.
 */
package com.lorlania.meifeng.activity;

import android.os.Message;
import android.view.View;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.dialog.DialogPayment;
import com.lorlania.meifeng.interfaces.CallBackFlag;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.utils.StringTools;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 功能: 支付保证金页面
 */
public class PayBondActivity extends MyBaseActivity {

    private DebugInterface di;
    private DialogPayment payment;
    private IWXAPI api;
    /**
     * Empty until BondOrder succeeds; actionPays sends whatever value it holds at tap time, so a
     * tap before the order loads posts an empty id.
     */
    private String bond_id = "";

    @Override
    public void initUI() {        
        setMyTitle("保证金缴纳");

        // di must exist before BondOrder runs, since BondOrder sends its request through it.
        di = new DebugInterface(aq, this);
        BondOrder();
    }

    @Override
    public void regUIEvent() {
        clickView(R.id.fb_pay_bond_pay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payment = new DialogPayment(PayBondActivity.this, new CallBackFlag() {
                    @Override
                    public void flag(int flag) {
                        // Flag 0 maps to pay type "1"; any other flag, not only 1, maps to "2".
                        if (flag== 0)
                        {
                            actionPays("1");
                        }else
                        {
                            actionPays("2");
                        }

                    }
                });

                payment.show();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_pay_bond;
    }

    @Override
    public void updateUI(Message msg) {
    }

    /**
     * 保证金订单
     */
    private void BondOrder() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("token", aq.getString("token"));
        di.getBackstageData(hashMap, getProgessDialog("正在加载...", true), MyUrl.BondOrder(),
                new CallBackJSON() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The order's sn, price and bond_id all come from the nested "msg" object;
                        // price is shown with a ¥ prefix, so "100" becomes "¥100".
                        JSONObject msg = jsonObject.optJSONObject("msg");
                        setText(R.id.tv_pay_bond_order_num, msg.optString("sn"));
                        setText(R.id.tv_pb_bond_cost, "¥"+msg.optString("price"));
                        bond_id=msg.optString("bond_id");
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        toastShort(jsonObject.optString("msg"));
                        // Without an order there is nothing to pay.
                        viewId(R.id.fb_pay_bond_pay).setEnabled(false);
                    }
                });
    }

    /**
     * 保证金订单支付
     */
    private void actionPays(final String type) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("token", aq.getString("token"));
        // "id" is the bond_id captured from the order request.
        hashMap.put("id", bond_id);
        hashMap.put("type", type);
        di.getBackstageData(hashMap, getProgessDialog("正在支付...", true), MyUrl.actionPays(),
                new CallBackJSON() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        // For type "1" the server call itself settles the payment, so only its
                        // message is shown.
                        if ("1".equals(type))
                        {
                            toastShort(jsonObject.optString("msg"));
                        }else
                        {
                            // For type "2" the reply's "msg" object carries the WeChat prepay
                            // fields.
                            wxPay(jsonObject.optJSONObject("msg"));
                        }
                        // The result and finish run for both types, so with WeChat the page closes
                        // as soon as the request is sent, not after the payment outcome is known.
                        setResult(StringTools.RESULT_CODE);
                        finish();
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                       // On failure the page stays open, so the user can pick a pay type again.
                       toastShort(jsonObject.optString("msg"));
                    }
                });
    }

    private void wxPay(JSONObject msg) {
        // The app id comes from the server reply, and the API is registered with that same id
        // before the request is sent.
        api = WXAPIFactory.createWXAPI(this, msg.optString("appid"));
        api.registerApp(msg.optString("appid"));
        PayReq payReq = new PayReq();
        payReq.appId = msg.optString("appid");
        // Each PayReq field is copied from the lower-case reply key of the same name, except that
        // "package" goes to packageValue.
        payReq.partnerId = msg.optString("partnerid");
        payReq.prepayId = msg.optString("prepayid");
        payReq.nonceStr = msg.optString("noncestr");
        payReq.timeStamp = msg.optString("timestamp");
        payReq.packageValue = msg.optString("package");
        payReq.sign = msg.optString("sign");
        api.sendReq(payReq);
    }
}
