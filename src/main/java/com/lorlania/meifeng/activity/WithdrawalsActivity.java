/*
 * Lets the user withdraw money from their balance to a chosen bank account. initUI builds the
 * account picker around the shared arrayList and starts two requests. FinanceList reads the
 * balance into money and the total label, and BankList appends each returned account to arrayList.
 * Picking an account in the dialog fills the name and masked number labels and stores its id in
 * bank_id. The confirm button checks that an account was picked and an amount entered, then
 * Withdrawals posts token, account_id and price; on success the screen either closes with a result
 * or subtracts the amount from the stored balance.
 */
package com.lorlania.meifeng.activity;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.dialog.DialogPay;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.interfaces.CallBackThreeStr;
import com.lorlania.meifeng.utils.StringTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
     提现
 */
public class WithdrawalsActivity extends MyBaseActivity {
    private DialogPay dialogPay;
    private DebugInterface di;
    private TextView tv_withdrawals_bank_name, tv_withdrawals_bank_num;
    private EditText tv_withdrawals_amount;
    /**
     * Passed to DialogPay in initUI before BankList has added anything. Its entries are maps with
     * bank_id, name, bank_name, bank_number and an isChecked flag that starts at "0".
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * Stays "" until the dialog callback reports a choice. The confirm check tests the label text,
     * not this field.
     */
    private String bank_id = "";
    /**
     * Null until FinanceList succeeds; Withdrawals updates the balance locally only once it is
     * set.
     */
    Double money;


    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("提现");
        tv_withdrawals_amount = viewId(R.id.tv_withdrawals_amount);
        tv_withdrawals_bank_name = viewId(R.id.tv_withdrawals_bank_name);
        tv_withdrawals_bank_num = viewId(R.id.tv_withdrawals_bank_num);
        di = new DebugInterface(aq, this);
        dialogPay = new DialogPay(this, arrayList, new CallBackThreeStr() {
            @Override
            public void backThreeStr(String account_id, String bank_name, String bank_num) {
                setText(R.id.tv_withdrawals_bank_name, bank_name);
                tv_withdrawals_bank_num.setVisibility(View.VISIBLE);
                // The number from the dialog is appended after fixed tab-separated asterisk
                // groups, and the label becomes visible only at this point.
                setText(R.id.tv_withdrawals_bank_num, "****\t****\t****\t***\t" + bank_num);
                bank_id = account_id;
            }
        });
        FinanceList();
        BankList();
    }

    @Override
    public void regUIEvent() {
        clickView(R.id.rl_withdrawals_choose_bank, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPay.show(Gravity.BOTTOM);
            }
        });
        clickView(R.id.tv_withdrawals_sure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the bank label still reads 请选择账户, no account counts as picked; only the
                // dialog callback rewrites that label.
                if ("请选择账户".equals(tv_withdrawals_bank_name.getText().toString())) {
                    toastShort("请选择账户!");
                    return;
                }
                // Only emptiness is checked; the entered text is sent as price without change.
                if ("".equals(etString(tv_withdrawals_amount))) {
                    toastShort("请输入提现金额!");
                    return;
                }
                Withdrawals();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_withdrawals;
    }

    //银行卡列表
    private void BankList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", aq.getString("token"));
        di.getBackstageData(map, getProgessDialog("正在加载...", true), MyUrl.BankList(), new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject jsondata) {
                JSONArray jsonArray = jsondata.optJSONArray("msg");
                // Appends without clearing, so arrayList holds every account from each successful
                // load.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("bank_id", json.optString("bank_id"));
                    hashMap.put("name", json.optString("name"));
                    hashMap.put("bank_name", json.optString("bank_name"));
                    hashMap.put("bank_number", json.optString("bank_number"));
                    hashMap.put("isChecked", "0");
                    arrayList.add(hashMap);
                }
            }

            @Override
            public void onFailure(JSONObject jsondata) {
                toastShort(jsondata.optString("msg"));
            }
        });
    }

    //提现
    private void Withdrawals() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", aq.getString("token"));
        map.put("account_id", bank_id);
        map.put("price", getEditTextString(tv_withdrawals_amount));
        di.getBackstageData(map, getProgessDialog("正在提现...", true), MyUrl.Withdrawals(), new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject jsondata) {
                toastShort(jsondata.optString("msg"));
                // With type "1" the screen closes and returns result code 1. Any other type stays
                // open and, once the balance has loaded, updates it locally instead of fetching it
                // again.
                if (getIntent().getStringExtra("type").equals("1")) {
                    setResult(StringTools.RESULT_CODE);
                    finish();
                } else if (money != null) {
                    // Example: a balance of 500.0 minus an input of 200.5 gives 299.5, shown as "总金额
                    // ¥299.5".
                    money = money - Double.valueOf(tv_withdrawals_amount.getText().toString());
                    tv_withdrawals_amount.setText("");
                    setText(R.id.total, "总金额 ¥" + money);
                }


            }

            @Override
            public void onFailure(JSONObject jsondata) {
                toastShort(jsondata.optString("msg"));
            }
        });
    }

    //财务流水明细
    private void FinanceList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", aq.getString("token"));
        // Only the first page is requested, and only its "banlance" field is used here.
        map.put("page", 1);
        di.getBackstageData(map, getProgessDialog("正在加载...", true), MyUrl.FinanceList(), new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject jsondata) {
                JSONObject json = jsondata.optJSONObject("msg");
                // The balance is kept as a double for later subtraction, while the label shows the
                // server's string as is. optDouble gives NaN rather than null when the key is
                // absent.
                money = json.optDouble("banlance");
                setText(R.id.total, "总金额 ¥" + json.optString("banlance"));

            }

            @Override
            public void onFailure(JSONObject jsondata) {
                toastShort(jsondata.optString("msg"));
            }
        });
    }
}
