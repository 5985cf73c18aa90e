/*
 * Shows one paged pull-to-refresh list that switches, through a radio group, between two record
 * feeds: income records and bond records. Both feeds share one row list (arrayList) and one page
 * counter. FinanceList and BondList send the token and page through DebugInterface, append the
 * parsed rows, notify their own adapter and end the refresh animation. Pull-down, a tab switch and
 * a returned withdrawal result set page back to 1 and clear the list before fetching; pull-up
 * raises page and appends. FinanceList also fills the header texts for balance and bank card
 * number.
 */
package com.lorlania.meifeng.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.adapter.BondListAdapter;
import com.lorlania.meifeng.adapter.TodayIncomeAdapter;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.utils.StringTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodayIncomeActivity    extends MyBaseActivity{
    private PullToRefreshListView ptrlv_today_income_reminder;
    /**
     * Page number sent with each request, starting at 1. Example: after a reset, two pull-ups send
     * page 2 and then page 3.
     */
    private int page=1;
    private DebugInterface di;
    /**
     * One list shared by both adapters: clearing or appending here changes whichever adapter is
     * attached, once that adapter is notified.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    private TodayIncomeAdapter incomeAdapter;
    private RadioGroup rg_ti;
    private RadioButton rb_ti_transaction_record;
    /**
     * Created only in the bond branch of the tab listener, so it stays null until the bond tab has
     * been checked once.
     */
    private BondListAdapter bondListAdapter;

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        ptrlv_today_income_reminder = viewId(R.id.ptrlv_today_income_reminder);
        rg_ti= viewId(R.id.rg_ti);
        rb_ti_transaction_record= viewId(R.id.rb_ti_transaction_record);
        // Must exist before FinanceList runs, because each fetch goes through it.
        di = new DebugInterface(aq, this);
        // Loads page 1 of the records feed on start; the records callback notifies incomeAdapter,
        // which is assigned on the next line.
        FinanceList();
        incomeAdapter=new TodayIncomeAdapter(context,arrayList);
        ptrlv_today_income_reminder.setAdapter(incomeAdapter);
        // The ListView takes the divider height in pixels.
        ptrlv_today_income_reminder.getRefreshableView().setDividerHeight(10);
        // BOTH turns on pull-down and pull-up, which drive onPullDownToRefresh and
        // onPullUpToRefresh in regUIEvent.
        ptrlv_today_income_reminder.setMode(PullToRefreshBase.Mode.BOTH);
        // 上拉加载更多
        ptrlv_today_income_reminder.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载");
        // Each getLoadingLayoutProxy(false, true) call targets only the end (pull-up) layout, so
        // the pull-down header keeps the library's default labels.
        ptrlv_today_income_reminder.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("加载中");
        ptrlv_today_income_reminder.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开加载更多数据");
    }

    @Override
    public void regUIEvent() {
        // Opens the withdrawal screen for a result with type "1"; onActivityResult reloads the
        // records when it returns the expected codes.
        clickView(R.id.fb_today_income_withdrawals, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(TodayIncomeActivity.this, WithdrawalsActivity.class)
                        .putExtra("type", "1");
                startActivityForResult(it, StringTools.REQUEST_CODE);
            }
        });
        ptrlv_today_income_reminder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page is reset to 1 and the list cleared (and the shown tab's adapter told) before
                // reloading, so page 1 replaces the old rows instead of being appended after them.
                page=1;
                arrayList.clear();
                if(rb_ti_transaction_record.isChecked()){
                    incomeAdapter.notifyDataSetChanged();
                    FinanceList();
                }else {
                    bondListAdapter.notifyDataSetChanged();
                    BondList();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raises page before fetching, so the next page's rows are added after the ones
                // already shown.
                page++;
                if(rb_ti_transaction_record.isChecked()){
                    FinanceList();
                }else {
                    BondList();
                }

            }
        });
        // Both branches set page to 1 and clear the list before fetching. The records branch
        // reattaches the existing incomeAdapter. The bond branch builds a new BondListAdapter over
        // the same list each time it is chosen.
        rg_ti.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(rb_ti_transaction_record.isChecked()){
                    page=1;
                    arrayList.clear();
                    FinanceList();
                    ptrlv_today_income_reminder.setAdapter(incomeAdapter);
                }else {
                    page=1;
                    arrayList.clear();
                    BondList();
                    bondListAdapter = new BondListAdapter(context,arrayList);
                    ptrlv_today_income_reminder.setAdapter(bondListAdapter);
                }

            }
        });
        clickView(R.id.ll_my_bank_cards, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity(BankCardsActivity.class);
            }
        });


    }

    @Override
    public int getLayout() {
        return R.layout.activity_today_income;
    }

    /**
     * Expects "msg" to be an object that holds a "data" array, and maps each entry to a row with
     * content, time, price, type and title. If "data" is missing, only a toast is shown, but the
     * header texts are still set and the refresh still ends.
     */
    private void FinanceList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", aq.getString("token"));
        params.put("page", page);
        di.getBackstageData(params,this.getProgessDialog("正在加载...", true), MyUrl.FinanceList(),  new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject msg= jsonObject.optJSONObject("msg");
                JSONArray data= msg.optJSONArray("data");
                if(data!=null){
                    for (int i = 0; i <data.length() ; i++) {
                        JSONObject json= data.optJSONObject(i);
                        HashMap<String,String> hashMap = new HashMap<>();
                        hashMap.put("content",json.optString("content"));
                        hashMap.put("time",json.optString("time"));
                        hashMap.put("price",json.optString("price"));
                        hashMap.put("type",json.optString("type"));
                        hashMap.put("title",json.optString("title"));
                        arrayList.add(hashMap);
                    }
                    // Notifies only when the list holds rows. Example: a cleared list with an
                    // empty "data" array adds nothing, skips the notify and shows no toast,
                    // because the toast appears only when "data" is missing.
                    if (arrayList.size()>0){
                        incomeAdapter.notifyDataSetChanged();
                    }

                }else {
                    toastShort("暂无更多的交易记录!");
                }
                // Header amounts get a ¥ prefix; the balance is read from the key "banlance" as it
                // stands.
                setText(R.id.tv_ti_income_today,"¥" +msg.optString("today_balance"));
                setText(R.id.tv_today_income,"¥" +msg.optString("banlance"));
                setText(R.id.tv_ti_bank_card_num,msg.optString("bank_num"));
                // Called on both success and failure so the list never stays stuck in its
                // refreshing state.
                ptrlv_today_income_reminder.onRefreshComplete();
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                toastShort(jsonObject.optString("msg"));
                ptrlv_today_income_reminder.onRefreshComplete();
            }
        });
    }

    /**
     * Here "msg" is itself the array. Each entry maps to a row with bond_id, uid, sn, price, type,
     * time and status, and an empty array gives a toast.
     */
    private void BondList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", aq.getString("token"));
        params.put("page", page);
        di.getBackstageData(params,getProgessDialog("正在加载...", true), MyUrl.BondList(),  new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONArray msg= jsonObject.optJSONArray("msg");
                if(msg.length()!=0){
                    for (int i = 0; i < msg.length(); i++) {
                        HashMap<String,String> hashMap = new HashMap<>();
                        JSONObject json= msg.optJSONObject(i);
                        hashMap.put("bond_id", json.optString("bond_id"));
                        hashMap.put("uid", json.optString("uid"));
                        hashMap.put("sn", json.optString("sn"));
                        hashMap.put("price", json.optString("price"));
                        hashMap.put("type", json.optString("type"));
                        hashMap.put("time", json.optString("time"));
                        hashMap.put("status", json.optString("status"));
                        arrayList.add(hashMap);
                    }
                }else {
                    toastShort("暂无更多的保证金记录!");
                }
                // Notifies even when nothing was appended, so a list cleared just before the fetch
                // is redrawn empty.
                bondListAdapter.notifyDataSetChanged();
                ptrlv_today_income_reminder.onRefreshComplete();
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                toastShort(jsonObject.optString("msg"));
                ptrlv_today_income_reminder.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result of 1 from request 0 triggers a reload of the records from page 1. On the
        // bond tab, checking the records tab does that reload and attaches incomeAdapter.
        if (requestCode==StringTools.REQUEST_CODE&&resultCode==StringTools.RESULT_CODE){
            // Checking the records tab fires onCheckedChanged, which resets the list and reloads
            // it; the return stops a second load.
            if (!rb_ti_transaction_record.isChecked()){
                rb_ti_transaction_record.setChecked(true);
                return;
            }
            page=1;
            arrayList.clear();
            incomeAdapter.notifyDataSetChanged();
            FinanceList();
        }
    }
}
