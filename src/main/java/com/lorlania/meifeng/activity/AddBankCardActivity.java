/*
 * Collects a cardholder name, bank and card number and submits them, with the stored token, to the
 * bank-add endpoint through DebugInterface. initUI binds the fields and creates di, so it has to
 * run before the button can trigger BankAdd. On success the server message is shown,
 * StringTools.RESULT_CODE is set as the result for whichever activity started this screen, and the
 * screen closes. On failure only the message is shown and the form stays open for another try.
 */
package com.lorlania.meifeng.activity;

import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.utils.BankCardFormat;
import com.lorlania.meifeng.utils.StringTools;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加银行卡
 * 
 */
public class AddBankCardActivity extends MyBaseActivity{

	private EditText name;
	private EditText bank_name;//开户行
	private EditText bank_number;
	private DebugInterface di;
	@Override
	public void updateUI(Message msg) {
		
	}
	
	public int getLayout() {
		return R.layout.activity_add_bank_card;
	}
	
	public void initUI() {
		setMyTitle("添加银行卡");
		name = viewId(R.id.et_add_bank_name);
		bank_name = viewId(R.id.et_add_bank_bank_name);
		bank_number = viewId(R.id.et_add_bank_bank_number);
		// BankCardFormat gives the number field its space formatting, and BankAdd sends whatever
		// etString reads back from it.
		BankCardFormat.bankCardNumAddSpace(bank_number);//银行卡添加空格
		di = new DebugInterface(aq,this);
	}

	public void regUIEvent() {
		clickView(R.id.tv_btn_add_bank_card_next, new OnClickListener() {
			@Override
			public void onClick(View v) {
				BankAdd();
			}
		});
		
	}
    /**
     * 添加银行卡
     */
	private void BankAdd(){
		HashMap<String, Object> map = new HashMap<String, Object>();
    	map.put("token", aq.getString("token"));
    	map.put("name", etString(name));
    	map.put("bank_name", etString(bank_name));
    	map.put("bank_number", etString(bank_number));
		ProgressDialog pd = getProgessDialog("正在添加...", true);
		di.getBackstageData(map, pd, MyUrl.BankAdd(), new CallBackJSON() {
			@Override
			public void onSuccess(JSONObject response) {
				toastShort(response.optString("msg"));
				setResult(StringTools.RESULT_CODE);
				finish();
			}

			@Override
			public void onFailure(JSONObject response) {
				toastShort(response.optString("msg"));
			}
		});
	}
}
